/*
 * Robolectric tests that take each account job through its screens against the shared local
 * server, checking the login the app saved and the accounts the server holds through the Accounts
 * helpers. Registration and password reset read back the code the server recorded for the address
 * and type it in. The language test changes the default Locale and puts it back in a finally
 * block, so later tests are not run in another language.
 */
package com.solreto.note.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;
import android.widget.EditText;

import com.solreto.note.Ac_Welcome;
import com.solreto.note.AppHost;
import com.solreto.note.R;
import com.solreto.note.login.newLogin.ForgotEmailActivity;
import com.solreto.note.login.newLogin.ForgotThreeActivity;
import com.solreto.note.login.newLogin.ForgotTwoActivity;
import com.solreto.note.login.newLogin.RegisterByEmailActivity;
import com.solreto.note.login.newLogin.RegisterOneActivity;
import com.solreto.note.login.newLogin.RegisterTwoActivity;
import com.solreto.note.login.ui.Ac_ChooseLang;
import com.solreto.note.login.ui.Ac_Login;
import com.solreto.note.login.ui.Ac_LoginOrRegister;
import com.solreto.note.recordPen.RecordPenHomeActivity;
import com.solreto.note.recordPen.newUI.ui.RecordSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

import app.util.PrefsHelper;
import localserver.LocalServer;

/**
 * The account jobs through their screens and the local server: log in, register, reset the
 * password, choose the app's language, sign out and delete the account.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * The server is static on AppHost, so the emailVerify switch set below stays on for later
     * tests.
     */
    private final LocalServer server = AppHost.server;
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost();

    @Test
    public void logInByEmailOnceTheAgreementIsTicked() {
        String email = Accounts.email("login");
        // The account is made on the server first, so only the login screen is under test.
        int uid = Accounts.register(email, "secret1").getUid();
        host.start(new Intent(app, Ac_Login.class)).type("etUsername", email).type("etPassword", "secret1");

        // With the agreement unticked, logging in shows the agreement dialog instead; tvOk closes
        // it, and only the second try, after ticking, reaches home.
        host.click("rlLogin").settle(300);
        assertTrue(host.screenText().contains(app.getString(R.string.text_create_phone_user_agree_treaty_dialog_content)));
        host.click("tvOk");

        host.click("checkbox").click("rlLogin");
        Accounts.reach(host, RecordPenHomeActivity.class);
        // The saved login belongs to the account just registered.
        assertEquals(uid, Accounts.savedLogin().getUid());
    }

    @Test
    public void registerByEmailWithTheMailedCode() {
        String email = Accounts.email("register");
        // With emailVerify on, registration waits for a mailed code, which the test takes from
        // server.lastCode.
        server.settings().emailVerify = true;
        host.start(new Intent(app, RegisterByEmailActivity.class)).type("etAccount", email).click("checkbox").click("rlCreate");
        Accounts.reach(host, RegisterOneActivity.class);

        Accounts.typeCode(host, server.lastCode(email));
        Accounts.reach(host, RegisterTwoActivity.class);
        host.type("etPassword", "secret12").click("rlNext");
        AppHost.await(() -> host.screenText().contains(app.getString(R.string.text_register_success)));
        host.click("tvOk");

        Accounts.reach(host, RecordPenHomeActivity.class);
        // The uid the server gave the new address is the one saved as the login.
        assertEquals(server.account(email).uid, Accounts.savedLogin().getUid());
    }

    @Test
    public void resetThePasswordByEmailThenLogInWithIt() {
        String email = Accounts.email("reset");
        Accounts.register(email, "oldpass1");
        host.start(new Intent(app, Ac_Login.class)).click("tvForget");
        assertEquals(ForgotEmailActivity.class, host.current.getClass());
        host.type("etEmail", email).click("rlVerifyAccount");
        Accounts.reach(host, ForgotTwoActivity.class);

        // The code is sent as the forgot screens move on, so the test waits for it before reading
        // it.
        AppHost.await(() -> server.lastCode(email) != null);
        Accounts.typeCode(host, server.lastCode(email));
        Accounts.reach(host, ForgotThreeActivity.class);
        host.type("etPassword", "newpass1").click("rlReset");
        AppHost.await(() -> host.screenText().contains(app.getString(R.string.text_forget_password_success)));
        host.click("tvOk");

        // After the reset the login screen comes back with the address filled in, and the new
        // password logs in.
        Accounts.reach(host, Ac_Login.class);
        assertEquals(email, ((EditText) host.find("etUsername")).getText().toString());
        host.type("etPassword", "newpass1").click("checkbox").click("rlLogin");
        Accounts.reach(host, RecordPenHomeActivity.class);
    }

    @Test
    public void chooseTheAppsLanguageRestartsThroughTheWelcomeScreenInIt() {
        // Choosing a language changes the process default Locale, so the starting one is saved
        // here and put back at the end.
        Locale before = Locale.getDefault();
        try {
            Accounts.logIn(Accounts.email("lang"), "secret1");
            host.start(new Intent(app, RecordPenHomeActivity.class));
            // Row 3 is French: home's Me tab must then show "Paramètres" and the settings screen
            // "Déconnexion".
            choose(3, "(Français)", "Paramètres", "Déconnexion");
            // The choice is stored as "fr_FR" and the default Locale becomes France.
            assertEquals("fr_FR", PrefsHelper.getString("askSpName", "defaultLanguage"));
            assertEquals(Locale.FRANCE, Locale.getDefault());
            // The log shows the welcome screen started, the route the app takes to restart in the
            // new language.
            assertTrue(host.log.contains("== " + Ac_Welcome.class.getName()));
            choose(6, "(日本語)", "設定", "ログアウト");
            // The last choice is English, so the stored language ends as English.
            choose(2, "(English)", "Settings", "Log out");
        } finally {
            Locale.setDefault(before);
        }
    }

    /** Picks the language of a row; home (its Me tab) and the settings screen then show their texts in it. */
    private void choose(int row, String language, String meSettings, String logOut) {
        host.start(new Intent(app, Ac_ChooseLang.class));
        ((RecyclerView) host.find("rlData")).scrollToPosition(row);
        // The long settle covers the restart through the welcome screen to home.
        host.settle(300).clickText(language).click("sure").settle(2500);
        assertEquals(RecordPenHomeActivity.class, host.current.getClass());
        assertTrue(host.screenText().contains(meSettings));
        host.start(new Intent(app, RecordSettingActivity.class));
        assertTrue(host.screenText().contains(logOut));
        // The settings screen is closed before the next choice is made.
        host.current.finish();
    }

    @Test
    public void signOutClosesTheAppsScreensAndForgetsTheLogin() {
        String email = Accounts.email("signout");
        Accounts.logIn(email, "secret1");
        Activity home = host.start(new Intent(app, RecordPenHomeActivity.class)).current;
        // rlExit asks to sign out and tvOk confirms it.
        host.start(new Intent(app, RecordSettingActivity.class)).click("rlExit").click("tvOk");

        assertEquals(Ac_LoginOrRegister.class, host.current.getClass());
        // Signing out finishes the home screen opened earlier and forgets the saved login, but the
        // account stays on the server.
        assertTrue(home.isFinishing());
        assertNull(Accounts.savedLogin());
        assertNotNull(server.account(email));
    }

    @Test
    public void cancelTheAccountDeletesItOnTheServer() {
        String email = Accounts.email("cancel");
        Accounts.logIn(email, "secret1");
        // llCancellation asks to delete the account and tvOk confirms it.
        host.start(new Intent(app, RecordSettingActivity.class)).click("llCancellation").click("tvOk");

        Accounts.reach(host, Ac_LoginOrRegister.class);
        assertNull(server.account(email));
        assertNull(Accounts.savedLogin());
        // The success text is shown as a toast.
        assertEquals(app.getString(R.string.text_cancellation_of_account_success), ShadowToast.getTextOfLatestToast());
    }
}
