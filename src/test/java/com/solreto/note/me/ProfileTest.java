/*
 * Works the Me tab's own screens against LocalServer: feedback, the nickname and the about page.
 * Each test signs in a fresh user, opens one screen directly through open, types and taps. It then
 * reads what reached the server: feedback entries filtered by the user's uid, or the account's
 * nickname. It also checks the toast and whether the screen closed. The update offer depends on
 * the server setting latestVersionCode, which the last test raises and then resets to 0 in a
 * finally block.
 */
package com.solreto.note.me;

import com.solreto.note.SignIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.solreto.note.AppHost;
import com.solreto.note.recordPen.MyInformationActivity;
import com.solreto.note.recordPen.newUI.ui.Ac_AboutUs;
import com.solreto.note.recordPen.newUI.ui.RecordPenFeedbackActivity;
import com.solreto.note.recordPen.newUI.ui.RecordSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import localserver.LocalServer;

/**
 * The Me tab's own screens: feedback, the nickname, and settings with the about page.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    private final LocalServer server = AppHost.server;

    @Test
    public void feedbackIsSentWithItsCategory() {
        SignIn user = SignIn.fresh();
        AppHost host = open(RecordPenFeedbackActivity.class)
                .type("etFeed", "The pen does not connect").type("etPhone", user.email)
                .click("rlThree").click("rlComplete");
        // Feedback is filtered by uid, so entries sent by other tests are not counted.
        AppHost.await(() -> !feedbackOf(user).isEmpty());
        LocalServer.Feedback sent = feedbackOf(user).get(0);
        assertEquals("The pen does not connect", sent.content);
        assertEquals(user.email, sent.contact);
        assertEquals("3", sent.type);
        // The screen closes only after the server accepted the feedback.
        AppHost.await(host.current::isFinishing);
        assertEquals("Thank you! Your feedback has been submitted.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void feedbackWithoutTextOrContactIsRefused() {
        SignIn user = SignIn.fresh();
        // The first tap has a contact but no text. The second has text but an empty contact, and
        // each gets its own toast.
        AppHost host = open(RecordPenFeedbackActivity.class).type("etPhone", user.email).click("rlComplete");
        assertEquals("Please describe your feedback", ShadowToast.getTextOfLatestToast());
        // The 500 ms settle gives any request time to run, so the empty list that follows shows
        // nothing was sent.
        host.type("etFeed", "Too quiet").type("etPhone", "").click("rlComplete").settle(500);
        assertEquals("Please enter your contact details", ShadowToast.getTextOfLatestToast());
        assertTrue(feedbackOf(user).isEmpty());
        assertFalse(host.current.isFinishing());
    }

    @Test
    public void nicknameIsChanged() {
        SignIn user = SignIn.fresh();
        AppHost host = open(MyInformationActivity.class).type("etUsername", "Alice").click("rlSave");
        AppHost.await(() -> "Alice".equals(server.account(user.email).nickname));
        AppHost.await(host.current::isFinishing);
    }

    @Test
    public void blankNicknameIsRefused() {
        SignIn user = SignIn.fresh();
        // Read before the attempt, to show the nickname was left unchanged.
        String before = server.account(user.email).nickname;
        // A nickname of spaces only counts as blank.
        AppHost host = open(MyInformationActivity.class).type("etUsername", "   ").click("rlSave").settle(500);
        assertEquals("Please enter a nickname", ShadowToast.getTextOfLatestToast());
        assertEquals(before, server.account(user.email).nickname);
        assertFalse(host.current.isFinishing());
    }

    @Test
    public void aboutShowsTheVersionAndTheUpdateCheck() {
        SignIn.fresh();
        AppHost host = open(RecordSettingActivity.class).click("llAbout");
        Ac_AboutUs about = (Ac_AboutUs) host.current;
        // updateInfo is set once the server's version reply is in, and only then is the
        // llNewVersion state final.
        AppHost.await(() -> about.updateInfo != null);
        assertTrue(host.screenText().contains("Version 1.0.0"));
        assertEquals(View.GONE, host.find("llNewVersion").getVisibility());
        // With no newer version the hidden row does nothing, and the about page stays current.
        host.click("llNewVersion");
        assertEquals(about, host.current);

        host.click("tvUserAgreement");
        WebView page = host.current.findViewById(com.solreto.note.R.id.webView);
        // startsWith allows anything the app appends after the page path.
        assertTrue(Shadows.shadowOf(page).getLastLoadedUrl().startsWith(server.baseUrl() + "/page/agreement"));

        // With latestVersionCode at 1000 the about page offers an update.
        server.settings().latestVersionCode = 1000;
        try {
            host = open(RecordSettingActivity.class).click("llAbout");
            Ac_AboutUs offered = (Ac_AboutUs) host.current;
            AppHost.await(() -> offered.updateInfo != null);
            host.find("llNewVersion").performClick();
            Intent download = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, download.getAction());
            // The update opens the server's download address with a view intent.
            assertEquals(server.baseUrl() + "/app/download", download.getDataString());
        } finally {
            server.settings().latestVersionCode = 0;
        }
    }

    private static AppHost open(Class<?> screen) {
        return new AppHost().start(new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    /**
     * Keeps the server's feedback entries whose uid matches the signed-in user's.
     */
    private List<LocalServer.Feedback> feedbackOf(SignIn user) {
        List<LocalServer.Feedback> mine = new ArrayList<>();
        for (LocalServer.Feedback feedback : server.feedback()) {
            if (feedback.uid == user.login.getUid()) {
                mine.add(feedback);
            }
        }
        return mine;
    }
}
