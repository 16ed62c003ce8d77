/*
 * Robolectric tests that drive the home screen as a user would, through an AppHost that starts
 * screens, taps views by their id names, types and waits, against the local server that every
 * AppHost shares. Before each test a new account is logged in and the recording service is
 * created; after it the service is destroyed and the server settings the tests change are put
 * back. The tests cover the two-tab pager and the drawer, the update dialog for the latest and
 * minimum version codes, cloud rows loaded page by page, opening a recording in the player, and
 * search by title.
 */
package com.solreto.note.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.solreto.note.AppHost;
import com.solreto.note.R;
import com.solreto.note.login.model.LoginModel;
import com.solreto.note.recordPen.RecordPenRecordingPlayActivity5;
import com.solreto.note.recordPen.SearchRecordActivity;
import com.solreto.note.recordPen.model.RecordMessage;
import com.solreto.note.recordPen.record.PlayService;
import com.solreto.note.recordPen.service.RecordPenService;
import com.solreto.note.weight.IndexViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.Arrays;

import app.storage.MessageDatabaseHelper;
import app.util.FileUtils;
import localserver.LocalServer;

/**
 * The home screen and its recordings list: opening with a saved login, the app-update offer, the
 * local and cloud rows page by page, opening a recording and searching.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeListTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The server is a static field of AppHost, so a setting changed in one test stays for later
     * tests unless reset undoes it.
     */
    private final LocalServer server = AppHost.server;
    private final AppHost host = new AppHost();
    private ServiceController<RecordPenService> service;
    private LoginModel login;

    @Before
    public void logIn() {
        // The address carries System.nanoTime, so each test gets its own account and sees only the
        // recordings it adds itself.
        login = HomeSetup.logIn("list" + System.nanoTime() + "@example.com");
        // Robolectric does not create the service the home screen starts.
        service = Robolectric.buildService(RecordPenService.class).create();
    }

    @After
    public void reset() {
        service.destroy();
        // Undoes every server setting these tests change: the version codes that bring up the
        // update dialog and the page size of the cloud list.
        server.settings().latestVersionCode = 0;
        server.settings().minVersionCode = 0;
        server.settings().filePageSize = 20;
    }

    @Test
    public void homeOpensOnTheListAndSwitchesTabs() {
        // Settling lets the first load of the list finish before the checks below read it.
        HomeSetup.openHome(host).settle(500);
        IndexViewPager pager = host.current.findViewById(R.id.viewpager);
        // The pager has two pages, the list at 0 and the Me tab at 1, and layMe and layList switch
        // between them.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        // The header shows the file count in brackets, and a new account has no files, so it reads
        // "(0)" next to the empty view.
        assertTrue(host.screenText().contains(host.current.getString(R.string.text_c6_all_file) + "(0)"));
        assertTrue(host.current.findViewById(R.id.llEmptyView).isShown());
        assertTrue(host.current.findViewById(R.id.clBottomView).isShown());

        host.click("layMe");
        assertEquals(1, pager.getCurrentItem());
        assertTrue(host.current.findViewById(R.id.llPenRecover).isShown());
        host.click("layList");
        assertEquals(0, pager.getCurrentItem());

        DrawerLayout drawer = host.current.findViewById(R.id.drawerLayout);
        View menu = host.current.findViewById(R.id.clMenu);
        host.click("ivMenu");
        // The drawer slides only while frames are drawn, so the window is drawn for 500 ms before
        // the drawer's state is checked.
        HomeSetup.frames(host, 500);
        assertTrue(drawer.isDrawerOpen(menu));
        host.click("clMenu");
        HomeSetup.frames(host, 500);
        assertFalse(drawer.isDrawerOpen(menu));
        // Closing the drawer must not leave a dialog on screen; a null latest dialog also passes.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog == null || !dialog.isShowing());
    }

    @Test
    public void anUpdateIsOfferedOrForced() {
        // A latest version code of 5 makes home show the server's update message in a dialog whose
        // Cancel closes it.
        server.settings().latestVersionCode = 5;
        HomeSetup.openHome(host);
        AppHost.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(host.screenText().contains(server.settings().updateMessage));
        assertTrue(host.find("tvCancel").isShown());
        host.click("tvCancel");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // With the minimum also at 5, the update is forced: a second host opens home, the dialog
        // has no Cancel, and OK starts a view of the server's download address while the dialog
        // stays up.
        server.settings().minVersionCode = 5;
        AppHost again = HomeSetup.openHome(new AppHost());
        AppHost.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertFalse(again.find("tvCancel").isShown());
        again.find("tvOk").performClick();
        Intent download = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(server.baseUrl() + "/app/download", String.valueOf(download.getData()));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theListShowsLocalAndCloudRecordingsPageByPage() throws Exception {
        // Paging by 6 over 8 cloud files plus the shared local one gives 7 rows at first (6 cloud
        // and 1 local) and 9 after the next page brings Cloud 1 and Cloud 2.
        server.settings().filePageSize = 6;
        for (int i = 1; i <= 8; i++) {
            // The ids grow with i, from 20240101100001 to 20240101100008, and the first page
            // leaves out Cloud 1, so it is one of the last two rows.
            server.addFile(login.getUid(), "2024010110000" + i, "Cloud " + i);
        }
        HomeSetup.share(host, HomeSetup.sineWav(folder.getRoot(), "Shared memo"));
        HomeSetup.awaitRow(host, "Shared memo");
        AppHost.await(() -> HomeSetup.names(host.current).size() == 7);
        assertFalse(HomeSetup.names(host.current).contains("Cloud 1"));
        // Edit mode turns load-more off; leaving it turns it on again.
        HomeSetup.row(host.current, "Cloud 8").performLongClick();
        host.settle(300).click("clTopEditComplete");

        RecyclerView list = host.current.findViewById(R.id.rlData);
        // Scrolling to the last row is what asks for the next page, which only works once edit
        // mode has been left.
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        host.settle(500);
        AppHost.await(() -> HomeSetup.names(host.current).size() == 9);
        assertTrue(HomeSetup.names(host.current).containsAll(Arrays.asList("Cloud 1", "Cloud 2")));

        // A file added after both pages have loaded appears only after a pull-to-refresh from the
        // top of the list.
        server.addFile(login.getUid(), "20240101100009", "Cloud 9");
        list.scrollToPosition(0);
        HomeSetup.pull(host, host.current.findViewById(R.id.layRefresh));
        AppHost.await(() -> HomeSetup.names(host.current).contains("Cloud 9"));
    }

    @Test
    public void tappingARecordingOpensThePlayerAndClearsItsNewMark() throws Exception {
        // The player screen binds PlayService, and Robolectric binds nothing by itself, so a
        // created service's binder is registered under that component name.
        PlayService player = Robolectric.buildService(PlayService.class).create().get();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), PlayService.class), player.onBind(new Intent()));
        HomeSetup.share(host, HomeSetup.sineWav(folder.getRoot(), "Weekly call"));
        HomeSetup.awaitRow(host, "Weekly call");
        // The shared file is the only row, so it sits at index 0; its client id gives the local
        // file that the player reads.
        String id = HomeSetup.list(host.current).recordAdapter.getData().get(0).getCliendId();
        // Robolectric's media player plays what it is told the file holds.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(FileUtils.getLocalFile(id, host.current)),
                new ShadowMediaPlayer.MediaInfo(2000, 0));
        View row = HomeSetup.row(host.current, "Weekly call");
        // A shared recording starts marked as new; the tap hides the mark at once, before the
        // player screen opens.
        assertTrue(row.findViewById(R.id.ivNew).isShown());
        row.performClick();
        assertFalse(row.findViewById(R.id.ivNew).isShown());
        host.settle(500);
        assertEquals(RecordPenRecordingPlayActivity5.class, host.current.getClass());
        // The player gets the tapped recording as the "recordMessage" extra, matched here by
        // client id.
        RecordMessage opened = (RecordMessage) host.current.getIntent().getSerializableExtra("recordMessage");
        assertEquals(id, opened.getCliendId());
        // The stored row's isNew is now "0", so the mark stays cleared after the list reloads.
        assertEquals("0", new MessageDatabaseHelper(host.current).loadMessages("" + login.getUid(), 0).get(0).getIsNew());
    }

    @Test
    public void searchFindsRecordingsByTitleAndIgnoresABlankQuery() {
        server.addFile(login.getUid(), "20240103090000", "Budget review");
        server.addFile(login.getUid(), "20240103100000", "Team lunch");
        HomeSetup.openHome(host);
        HomeSetup.awaitRow(host, "Budget review");
        host.click("ivSearch");
        SearchRecordActivity search = (SearchRecordActivity) host.current;
        // The lowercase query matches "Budget review" and not "Team lunch", so the search ignores
        // letter case.
        host.click("etSearch").type("etSearch", "budget");
        AppHost.await(() -> search.records.size() == 1);
        assertEquals("Budget review", search.records.get(0).getName());
        host.settle(300);
        assertEquals(View.VISIBLE, search.resultList.getVisibility());

        // A query of spaces runs no search: the one earlier result stays and no dialog comes up.
        host.type("etSearch", "   ").settle(500);
        assertEquals(1, search.records.size());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog == null || !dialog.isShowing());
    }
}
