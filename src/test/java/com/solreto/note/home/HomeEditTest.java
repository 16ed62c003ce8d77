/*
 * Robolectric tests that drive the home screen and the recycle bin through AppHost and then check
 * two places: the shared local server's file list and the app's MessageDatabaseHelper store. Each
 * test registers its own account in logIn and creates a RecordPenService. Steps reach the screens
 * through HomeSetup helpers and AppHost clicks, and the tests wait on server replies with
 * AppHost.await rather than fixed sleeps. reset undoes the static and server-wide settings a test
 * may change, because the server and RecordPenService.recording outlive a single test.
 */
package com.solreto.note.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.solreto.note.AppHost;
import com.solreto.note.R;
import com.solreto.note.login.model.LoginModel;
import com.solreto.note.recordPen.model.RecordMessage;
import com.solreto.note.recordPen.newUI.ui.RecordRecoverActivity;
import com.solreto.note.recordPen.service.RecordPenService;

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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import app.storage.MessageDatabaseHelper;
import app.util.FileUtils;
import config.AppConstants;
import ble.PenProtocol;
import localpen.Pen;
import localserver.LocalServer;

/**
 * Changing the recordings: rename, delete one or several (refused while the pen records), the
 * recycle bin, and importing an audio file.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeEditTest {
    /**
     * Holds the generated audio files; JUnit gives each test a fresh directory and removes it
     * afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * This is the static server AppHost starts once for the whole run, so files and accounts from
     * earlier tests are still on it.
     */
    private final LocalServer server = AppHost.server;
    private final AppHost host = new AppHost();
    private ServiceController<RecordPenService> service;
    /**
     * nanoTime keeps each test's account apart on that long-lived server, so one test's files
     * never show up in another's lists.
     */
    private final String email = "edit" + System.nanoTime() + "@example.com";
    private LoginModel login;
    private MessageDatabaseHelper store;

    @Before
    public void logIn() {
        // The returned login supplies the uid that addFile, files and loadMessages are keyed by.
        login = HomeSetup.logIn(email);
        // Created but not started; only the pen test uses it, calling connect on it directly.
        service = Robolectric.buildService(RecordPenService.class).create();
        store = new MessageDatabaseHelper(RuntimeEnvironment.getApplication());
    }

    @After
    public void reset() {
        // recording is static, so a test that set it and then failed would leave deleting refused
        // in every later test.
        RecordPenService.recording = false;
        service.destroy();
        // theRecycleBinRestoresAndDeletesForGood lowers the page size to 2, and it is set back to
        // 20 here.
        server.settings().filePageSize = 20;
    }

    /**
     * Answers null once the server no longer lists the file, which the tests read as deleted for
     * good; a listed file with deleted set is one in the recycle bin.
     */
    private LocalServer.ServerFile onServer(String fileId) {
        return server.files(login.getUid()).stream().filter(f -> f.fileId.equals(fileId)).findFirst().orElse(null);
    }

    /** Imports a generated audio file by sharing it into the app; returns its client id. */
    private String imported(String name) throws Exception {
        // The import is started by sharing the file into the app, and its row is looked up by the
        // file name.
        HomeSetup.share(host, HomeSetup.sineWav(folder.getRoot(), name));
        HomeSetup.awaitRow(host, name);
        // Takes the first adapter row carrying that name; get() throws if none does.
        return HomeSetup.list(host.current).recordAdapter.getData().stream()
                .filter(m -> name.equals(m.getName())).findFirst().get().getCliendId();
    }

    @Test
    public void aSharedAudioFileBecomesALocalMp3Recording() throws Exception {
        String id = imported("Interview");
        // The store is read only after the import's progress dialog has closed.
        AppHost.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        RecordMessage saved = store.findByClientId(id);
        assertEquals(0, saved.getFromCloud());
        assertEquals(3, saved.getFromBle());
        assertEquals(2, saved.getSeconds());
        // The stored voice path must be exactly the app's local file path for this client id, and
        // that file must be non-empty.
        File mp3 = new File(FileUtils.getLocalFile(id, RuntimeEnvironment.getApplication()));
        assertEquals(mp3.getAbsolutePath(), saved.getVoicePath());
        assertTrue(mp3.length() > 0);
    }

    @Test
    public void aSharedFileThatIsNoAudioSavesNoRecording() throws Exception {
        File broken = folder.newFile("Broken memo.wav");
        Files.write(broken.toPath(), "no audio".getBytes());
        HomeSetup.share(host, broken);
        // Both conditions are needed: the import flag is cleared and no dialog is showing, so the
        // import has ended before the store is checked.
        AppHost.await(() -> !AppConstants.isImporting && !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(store.loadMessages("" + login.getUid(), 0).stream().noneMatch(m -> "Broken memo".equals(m.getName())));
    }

    @Test
    public void theStartButtonImportsAPickedFile() throws Exception {
        File wav = HomeSetup.sineWav(folder.getRoot(), "Picked talk");
        HomeSetup.openHome(host);
        // Start, then import, then file import asks the system for a file with ACTION_GET_CONTENT.
        host.click("layStart").click("llImport").click("ll_file_import");
        Activity home = host.current;
        Intent pick = Shadows.shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Answers the recorded request as a picker would, with the wav's file Uri, which the app
        // then imports.
        Shadows.shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(wav)));
        HomeSetup.awaitRow(host, "Picked talk");
    }

    @Test
    public void renamingGoesToTheServerForCloudRowsAndToTheStoreForLocalOnes() throws Exception {
        server.addFile(login.getUid(), "20240201090000", "Old title");
        String local = imported("Voice memo");
        HomeSetup.awaitRow(host, "Old title");

        HomeSetup.swipeMenu(host, "Old title", R.string.text_record_all_edit);
        // A name of a single space is refused: a toast appears and the rename dialog stays open.
        host.type("etTip", " ").click("tvOk");
        assertEquals(host.current.getString(R.string.text_please_enter_the_recording_name), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        host.type("etTip", "Board meeting").type("etAddress", "Room 4").click("tvOk");
        HomeSetup.awaitRow(host, "Board meeting");
        // A cloud row's new title is stored on the server.
        assertEquals("Board meeting", onServer("20240201090000").title);

        // A local row is renamed from edit mode: a long press, then llRename.
        HomeSetup.row(host.current, "Voice memo").performLongClick();
        host.settle(300).click("llRename");
        host.type("etTip", "Shopping list").type("etAddress", "Home").click("tvOk");
        HomeSetup.awaitRow(host, "Shopping list");
        assertEquals("Shopping list", store.findByClientId(local).getName());
        assertEquals("Home", store.findByClientId(local).getAddress());
        // A local-only recording is renamed in the store alone and never reaches the server.
        assertNull(onServer(local));
    }

    @Test
    public void deletingOneRecordingRemovesItEverywhere() throws Exception {
        server.addFile(login.getUid(), "20240202090000", "Old draft");
        String local = imported("Scratch");
        HomeSetup.awaitRow(host, "Old draft");

        HomeSetup.swipeMenu(host, "Old draft", R.string.text_record_all_delete);
        host.click("rlDelete");
        // The server marks the file deleted before the row leaves the list; the store then loses
        // it too.
        AppHost.await(() -> onServer("20240202090000").deleted);
        AppHost.await(() -> !HomeSetup.names(host.current).contains("Old draft"));
        assertNull(store.findByClientId("20240202090000"));

        HomeSetup.swipeMenu(host, "Scratch", R.string.text_record_all_delete);
        host.click("rlDelete");
        AppHost.await(() -> !HomeSetup.names(host.current).contains("Scratch"));
        assertNull(store.findByClientId(local));
        // Deleting a local recording also removes its audio file.
        assertFalse(new File(FileUtils.getLocalFile(local, RuntimeEnvironment.getApplication())).exists());
    }

    @Test
    public void theCloudPenAndStaleRowsDeleteWhereTheirTextSays() throws Exception {
        server.addFile(login.getUid(), "20240206090000", "Cloud talk");
        // A recording the pen holds, copied to the phone when the pen connects.
        Pen.bluetoothOn();
        Pen pen = new Pen("SN" + System.nanoTime(), PenProtocol.MODEL_C06).show();
        String onPen = pen.addRecording(HomeSetup.sineWav(folder.getRoot(), "Pen talk"));
        server.registerPen(pen.serial, pen.model);
        service.get().connect(pen.address, pen.name);
        // Waits until the pen's recording has been copied into the store and marked
        // MSG_STATE_SUCCESS.
        AppHost.await(() -> store.findByClientId(onPen) != null && store.findByClientId(onPen).getState() == RecordMessage.MSG_STATE_SUCCESS);
        // A recording still marked as on the pen, whose audio is gone.
        RecordMessage stale = new RecordMessage(1, RecordMessage.MSG_STATE_UNKNOWN, String.valueOf(login.getUid()), "20240206100000");
        // Without a client id, findByClientId could not find this row.
        stale.setCliendId("20240206100000");
        stale.setName("Stale talk");
        stale.setContent("Its transcript");
        store.insertMessage(stale);
        HomeSetup.openHome(host);
        HomeSetup.awaitRow(host, "Cloud talk");

        HomeSetup.swipeMenu(host, "Cloud talk", R.string.text_record_all_delete);
        // The cloud delete option marks the server file deleted and drops the row and its store
        // entry.
        host.click("rlLocalCloud");
        AppHost.await(() -> onServer("20240206090000").deleted);
        AppHost.await(() -> !HomeSetup.names(host.current).contains("Cloud talk"));
        assertNull(store.findByClientId("20240206090000"));

        HomeSetup.swipeMenu(host, "Stale talk", R.string.text_record_all_delete);
        // The stale row's option removes it from the list and the store.
        host.click("notInRecord");
        AppHost.await(() -> !HomeSetup.names(host.current).contains("Stale talk"));
        assertNull(store.findByClientId("20240206100000"));

        File audio = new File(FileUtils.getRawRecordPath(onPen));
        assertTrue(audio.exists());
        // The row is found by the name the store gave the copied recording.
        HomeSetup.swipeMenu(host, store.findByClientId(onPen).getName(), R.string.text_record_all_delete);
        host.click("rlLocalPen");
        AppHost.await(() -> !pen.recordings().contains(onPen));
        assertFalse(audio.exists());
    }

    @Test
    public void deletingIsRefusedWhileThePenRecordsOrWhenTheServerRefuses() {
        server.addFile(login.getUid(), "20240203090000", "Lecture");
        HomeSetup.openHome(host);
        HomeSetup.awaitRow(host, "Lecture");
        // With the flag set, the delete swipe shows a toast and opens no dialog, and nothing
        // changes on the server or in the list.
        RecordPenService.recording = true;
        HomeSetup.swipeMenu(host, "Lecture", R.string.text_record_all_delete);
        assertEquals(host.current.getString(R.string.text_record_cannot_delete_in_recording), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(onServer("20240203090000").deleted);
        assertTrue(HomeSetup.names(host.current).contains("Lecture"));

        RecordPenService.recording = false;
        // With an expired token the server refuses the delete; the app shows the network-error
        // toast and keeps the row and its store entry.
        server.account(email).token = "expired";
        HomeSetup.swipeMenu(host, "Lecture", R.string.text_record_all_delete);
        host.click("rlDelete");
        String refused = host.current.getString(R.string.smssdk_network_error);
        AppHost.await(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(onServer("20240203090000").deleted);
        assertTrue(HomeSetup.names(host.current).contains("Lecture"));
        assertTrue(store.findByClientId("20240203090000") != null);
    }

    @Test
    public void severalRecordingsAreDeletedInEditMode() {
        server.addFile(login.getUid(), "20240204090000", "First");
        server.addFile(login.getUid(), "20240204100000", "Second");
        server.addFile(login.getUid(), "20240204110000", "Third");
        HomeSetup.openHome(host);
        HomeSetup.awaitRow(host, "Third");
        HomeSetup.row(host.current, "First").performLongClick();
        host.settle(300);
        // A long press enters edit mode, which hides the normal bottom bar.
        assertEquals(View.GONE, host.current.findViewById(R.id.clBottomView).getVisibility());
        HomeSetup.row(host.current, "Second").performClick();
        host.settle(300).click("llRename");
        // With two rows selected, rename opens no dialog.
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        host.click("llDelete");
        // Only the two selected files are deleted; Third stays, and edit mode ends with the normal
        // bottom bar shown again.
        AppHost.await(() -> onServer("20240204090000").deleted && onServer("20240204100000").deleted);
        AppHost.await(() -> HomeSetup.names(host.current).size() == 1);
        assertFalse(onServer("20240204110000").deleted);
        assertNull(store.findByClientId("20240204090000"));
        assertEquals(View.GONE, host.current.findViewById(R.id.clBottomEdit).getVisibility());
        assertEquals(View.VISIBLE, host.current.findViewById(R.id.clBottomView).getVisibility());
    }

    @Test
    public void theRecycleBinRestoresAndDeletesForGood() {
        // A page size of 2 for three binned files means the bin reaches 3 rows only by loading a
        // second page.
        server.settings().filePageSize = 2;
        for (String id : new String[]{"20240205090000", "20240205100000", "20240205110000"}) {
            // Characters 8 and 9 of each id give the names Binned 09, Binned 10 and Binned 11;
            // setting deleted places each file in the bin.
            server.addFile(login.getUid(), id, "Binned " + id.substring(8, 10)).deleted = true;
        }
        HomeSetup.openHome(host).click("layMe").click("llPenRecover");
        RecordRecoverActivity bin = (RecordRecoverActivity) host.current;
        AppHost.await(() -> bin.adapter.getData().size() == 3);
        host.settle(300);

        // The icon followed by confirm restores the file: its deleted flag clears and it leaves
        // the bin.
        HomeSetup.row(bin, "Binned 09").findViewById(R.id.rlIcon).performClick();
        host.settle(300).click("tvOk");
        AppHost.await(() -> !onServer("20240205090000").deleted);
        AppHost.await(() -> bin.adapter.getData().size() == 2);

        // A long press followed by confirm deletes for good, so the server stops listing the file.
        HomeSetup.row(bin, "Binned 10").performLongClick();
        host.settle(300).click("tvOk");
        AppHost.await(() -> onServer("20240205100000") == null);
        AppHost.await(() -> bin.adapter.getData().size() == 1);

        // tv_right followed by confirm empties the bin and shows its empty view; the restored file
        // remains undeleted.
        host.click("tv_right").click("tvOk");
        AppHost.await(() -> onServer("20240205110000") == null);
        AppHost.await(() -> bin.adapter.getData().isEmpty());
        assertEquals(View.VISIBLE, bin.emptyView.getVisibility());
        assertFalse(onServer("20240205090000").deleted);
    }
}
