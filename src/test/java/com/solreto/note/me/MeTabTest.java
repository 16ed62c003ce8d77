/*
 * Signs in a fresh user through SignIn, opens RecordPenHomeActivity and switches to the Me tab by
 * tapping layMe. It waits for the server's reply to fill the tab, then taps each row and compares
 * the activity the app asked to start with the expected class name. A second test lowers the
 * account's rank on the server before the tab loads and checks that the membership block gives way
 * to the unlock row.
 */
package com.solreto.note.me;

import com.solreto.note.SignIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.solreto.note.AppHost;
import com.solreto.note.R;
import com.solreto.note.recordPen.RecordPenHomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/**
 * The Me tab of the home screen: the user's ID and membership from the server, and the screen
 * each of its rows opens.
 */
@RunWith(RobolectricTestRunner.class)
public class MeTabTest {

    @Test
    public void meTabShowsTheMembershipAndEachRowOpensItsScreen() {
        SignIn user = SignIn.fresh();
        AppHost host = openMeTab();
        TextView level = host.current.findViewById(R.id.tvMembershipLevel);
        // "Free" in tvMembershipLevel shows that the server's reply has been applied, so the
        // screen text read next is complete.
        AppHost.await(() -> level.getText().toString().equals("Free"));
        String text = host.screenText();
        assertTrue(text, text.contains("ID: " + user.login.getUid()));
        // A fresh account shows 30 of 30 minutes.
        assertTrue(text, text.contains("30/30 min"));

        String pkg = "com.solreto.note.recordPen.";
        // Each pair is the view id to tap and the full class name that tap must start.
        String[][] rows = {
                {"clMe", pkg + "MyInformationActivity"},
                {"llPenSetting", pkg + "MyDeviceActivity"},
                {"llLang", "com.solreto.note.login.ui.Ac_ChooseLang"},
                {"llConsumeRecord", pkg + "newUI.ui.ConsumeRecordActivity"},
                {"llPenRecover", pkg + "newUI.ui.RecordRecoverActivity"},
                {"llHelp", pkg + "newUI.ui.RecorderPenInstructions"},
                {"llFeed", pkg + "newUI.ui.RecordPenFeedbackActivity"},
                {"llSetting", pkg + "newUI.ui.RecordSettingActivity"},
                {"clCard", pkg + "newUI.ui.RechargeMemberActivity"},
                {"clMyMembership", pkg + "newUI.ui.RechargeMemberActivity"},
                {"rlRecharge", pkg + "newUI.ui.RechargeMemberActivity"},
                {"llTransferRecord", pkg + "TransferRecordActivity"},
                {"llOffline", pkg + "newUI.ui.OfflineManagerActivity"},
        };
        for (String[] row : rows) {
            host.find(row[0]).performClick();
            // Taking the next started intent removes it from the queue, so each row is checked
            // only against what its own tap started.
            Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // The row id is the assertion message. A tap that starts nothing is reported as null
            // rather than throwing.
            assertEquals(row[0], row[1], next == null ? null : next.getComponent().getClassName());
        }
        // The cloud help icon shows a dialog instead of opening a screen.
        host.find("ivCloudHelp").performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void withoutMembershipTheTabOffersTheUnlock() {
        SignIn user = SignIn.fresh();
        // The rank is changed on the server before the tab loads, so the first reply already
        // carries it.
        AppHost.server.account(user.email).rank = -1;
        AppHost host = openMeTab();
        View unlock = host.find("llUnlockMembership");
        AppHost.await(() -> unlock.getVisibility() == View.VISIBLE);
        // The membership block stays hidden while the unlock row is shown.
        assertEquals(View.GONE, host.find("llMembership").getVisibility());
        unlock.performClick();
        Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.solreto.note.recordPen.RecordPenDiscoverActivity", next.getComponent().getClassName());
    }

    /** The home screen a logged-in user gets, with the Me tab chosen. */
    private static AppHost openMeTab() {
        AppHost host = new AppHost().start(new Intent(RuntimeEnvironment.getApplication(), RecordPenHomeActivity.class));
        // The home screen opens on another tab, so the Me tab is chosen by tapping layMe.
        host.find("layMe").performClick();
        return host;
    }
}
