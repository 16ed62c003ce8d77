/*
 * Drives the login, registration and password screens through AppHost against the in-process
 * LocalServer, and checks each refusal by its toast, dialog or screen. It also checks that the
 * refusal left no trace on the server or in the saved login. Accounts that must already exist are
 * made through Accounts.register before the screen starts. The server settings are shared through
 * AppHost.server, so the test that lowers the code lifetime restores it in a finally block.
 */
package com.solreto.note.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.solreto.note.AppHost;
import com.solreto.note.R;
import com.solreto.note.login.newLogin.ForgotThreeActivity;
import com.solreto.note.login.newLogin.RegisterByEmailActivity;
import com.solreto.note.login.newLogin.RegisterOneActivity;
import com.solreto.note.login.newLogin.RegisterTwoActivity;
import com.solreto.note.login.ui.Ac_Login;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import localserver.LocalServer;

/**
 * What the account screens refuse: a wrong password, an account that exists already, a wrong or
 * expired code, a password shorter than six characters.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountRefusalsTest {
    /**
     * The same LocalServer instance the app talks to, so settings changed here and lookups made
     * here see what the screens sent.
     */
    private final LocalServer server = AppHost.server;
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost();

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        String email = Accounts.email("wrongpw");
        Accounts.register(email, "secret1");
        // The account is registered with secret1 and the login is typed with secret2, so the
        // password is the only wrong input.
        host.start(new Intent(app, Ac_Login.class)).type("etUsername", email).type("etPassword", "secret2");
        // The checkbox is ticked before rlLogin, so the refusal the test waits for comes from the
        // password and not from an unticked box.
        host.click("checkbox").click("rlLogin");

        AppHost.await(() -> "Wrong password.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Ac_Login.class, host.follow().current.getClass());
        // A refused login must not leave a LoginModel in the preferences.
        assertNull(Accounts.savedLogin());
    }

    @Test
    public void registeringAnExistingAccountLeadsToLogin() {
        String email = Accounts.email("exists");
        Accounts.register(email, "secret1");
        host.start(new Intent(app, RegisterByEmailActivity.class)).type("etAccount", email).click("checkbox").click("rlCreate");
        // The dialog text comes from the app's own string resource, so the check holds whatever
        // words the resource holds.
        AppHost.await(() -> host.screenText().contains(app.getString(R.string.text_account_already_dialog_emial_content)));

        // Confirming the dialog leads to Ac_Login with the refused email already filled into
        // etUsername.
        host.click("tvOk");
        assertEquals(Ac_Login.class, host.current.getClass());
        assertEquals(email, ((EditText) host.find("etUsername")).getText().toString());
    }

    @Test
    public void wrongAndExpiredCodesAreRefused() {
        String email = Accounts.email("code");
        // The old lifetime is kept so it can be put back. A lifetime of -1000 makes every code
        // expired the moment it is issued.
        long ttl = server.settings().codeTtlMillis;
        server.settings().emailVerify = true;
        server.settings().codeTtlMillis = -1000;
        try {
            host.start(new Intent(app, RegisterByEmailActivity.class)).type("etAccount", email).click("checkbox").click("rlCreate");
            Accounts.reach(host, RegisterOneActivity.class);
        } finally {
            server.settings().codeTtlMillis = ttl;
        }
        // The code the server mailed for this address, issued while the lifetime was negative.
        String code = server.lastCode(email);

        // A wrong code of the same length, made by changing only the first digit: "1234" becomes
        // "2234" and "5678" becomes "1678".
        Accounts.typeCode(host, code.charAt(0) == '1' ? "2" + code.substring(1) : "1" + code.substring(1));
        // The wrong code gets the verify error rather than the timeout, even though it is also
        // expired.
        AppHost.await(() -> app.getString(R.string.text_verify_error).equals(ShadowToast.getTextOfLatestToast()));
        Accounts.typeCode(host, code);
        // The real code is refused with the timeout message because its lifetime had already run
        // out.
        AppHost.await(() -> app.getString(R.string.text_verify_timeout).equals(ShadowToast.getTextOfLatestToast()));
        // Neither code moved the flow on, so the code screen is still the current one.
        assertEquals(RegisterOneActivity.class, host.follow().current.getClass());
    }

    @Test
    public void passwordsShorterThanSixAreRefused() {
        String email = Accounts.email("short");
        // The password step is started directly with the account extra, so no code is needed.
        host.start(new Intent(app, RegisterTwoActivity.class).putExtra("account", email));
        // "12345" is five characters, one short of the six the hint asks for.
        host.type("etPassword", "12345").click("rlNext");
        assertTrue(ShadowDialog.getLatestDialog().isShowing() && host.screenText().contains(app.getString(R.string.pwdHint)));
        host.click("tvOk");
        // The refused password created no account on the server.
        assertNull(server.account(email));

        Accounts.register(email, "secret1");
        // The same rule applies on the reset screen, which here works on an account that does
        // exist.
        host.start(new Intent(app, ForgotThreeActivity.class).putExtra("account", email).putExtra("fromEmail", true));
        host.type("etPassword", "12345").click("rlReset");
        assertTrue(ShadowDialog.getLatestDialog().isShowing() && host.screenText().contains(app.getString(R.string.pwdHint)));
        // The stored password is still the one given at registration.
        assertEquals("secret1", server.account(email).password);
    }
}
