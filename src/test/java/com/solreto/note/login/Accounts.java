package com.solreto.note.login;

import android.view.ViewGroup;
import android.widget.EditText;

import com.solreto.note.AppHost;
import com.solreto.note.core.ResultCallback;
import com.solreto.note.core.model.BaseModel;
import com.solreto.note.login.model.LoginModel;
import com.solreto.note.login.presenter.impl.NewRegisterPresenterImp;
import com.solreto.note.user.presenter.presenterImp.UserPresenterImp;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.util.PrefsHelper;

/**
 * Steps the account tests share: a new account made through the app's presenters (code, verify,
 * register), the saved login, and typing a code into the code boxes.
 */
final class Accounts implements ResultCallback {
    private final List<Object> replies = new ArrayList<>();

    private Accounts() {
    }

    /** A fresh email address for this test. */
    static String email(String name) {
        return name + System.nanoTime() + "@example.com";
    }

    /** Registers the email with the code the server mails, and returns the account's login. */
    static LoginModel register(String email, String password) {
        Accounts accounts = new Accounts();
        AppHost.server.settings().emailVerify = true;
        new NewRegisterPresenterImp(accounts).getEmailCode(1, email, "0");
        accounts.next();
        new NewRegisterPresenterImp(accounts).verifyEmailCode(2, email, AppHost.server.lastCode(email));
        accounts.next();
        new UserPresenterImp(accounts).registerByEmail("1", email, password, 3);
        return (LoginModel) ((BaseModel) accounts.next()).getData();
    }

    /** Registers the email and saves its login as the app does after logging in. */
    static LoginModel logIn(String email, String password) {
        LoginModel login = register(email, password);
        PrefsHelper.putObject(RuntimeEnvironment.getApplication(), "askSpName", "askLoginModel", login);
        return login;
    }

    static LoginModel savedLogin() {
        return PrefsHelper.getObject(RuntimeEnvironment.getApplication(), "askSpName", "askLoginModel");
    }

    /**
     * Types the code into the boxes of the screen's verificationCodeInput, one digit each, after
     * emptying them as the user's backspace would.
     */
    static void typeCode(AppHost host, String code) {
        ViewGroup boxes = (ViewGroup) host.find("verificationCodeInput");
        for (int i = 0; i < boxes.getChildCount(); i++) {
            ((EditText) boxes.getChildAt(i)).setText("");
        }
        for (int i = 0; i < code.length(); i++) {
            ((EditText) boxes.getChildAt(i)).setText(code.substring(i, i + 1));
        }
        host.settle(300);
    }

    /** Waits for the app to open the given screen. */
    static void reach(AppHost host, Class<?> screen) {
        AppHost.await(() -> host.follow().current.getClass() == screen);
    }

    private Object next() {
        AppHost.await(() -> !replies.isEmpty());
        Object reply = replies.remove(0);
        if (!(reply instanceof BaseModel)) {
            throw new AssertionError(reply);
        }
        return reply;
    }

    @Override
    public void onSuccess2(BaseModel response, int requestId) {
        replies.add(response);
    }

    @Override
    public void onFailure2(int errorCode, String msg, int requestId) {
        replies.add("failure " + msg);
    }

    @Override
    public void onError(int requestId) {
        replies.add("error " + requestId);
    }

    @Override
    public void onFinish2() {
    }

    @Override
    public String getErrorMessage(int errorType) {
        return "";
    }
}
