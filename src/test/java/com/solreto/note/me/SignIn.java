package com.solreto.note.me;

import com.solreto.note.AppHost;
import com.solreto.note.core.model.BaseModel;
import com.solreto.note.login.model.LoginModel;
import com.solreto.note.login.presenter.impl.LoginPresenterImp;
import com.solreto.note.login.presenter.impl.NewRegisterPresenterImp;

import view.LoginView;

/**
 * A fresh account, registered and logged in through the app's presenters; the login is kept as
 * the app keeps it after a login.
 */
final class SignIn implements LoginView {
    final String email = "me" + System.nanoTime() + "@example.com";
    LoginModel login;
    BaseModel reply;
    String failure;

    static SignIn fresh() {
        AppHost.server.settings().emailVerify = false;
        SignIn user = new SignIn();
        new NewRegisterPresenterImp(user).registerByEmail("1", 1, user.email, "secret1");
        user.next();
        LoginPresenterImp presenter = new LoginPresenterImp(user);
        presenter.login(2);
        user.login = (LoginModel) user.next().getData();
        presenter.saveLoginModel(user.login);
        return user;
    }

    BaseModel next() {
        reply = null;
        AppHost.await(() -> reply != null || failure != null);
        if (failure != null) {
            throw new AssertionError(failure);
        }
        return reply;
    }

    @Override
    public String getUsername() {
        return email;
    }

    @Override
    public String getPassword() {
        return "secret1";
    }

    @Override
    public void onSuccess2(BaseModel response, int requestId) {
        reply = response;
    }

    @Override
    public void onFailure2(int errorCode, String msg, int requestId) {
        failure = msg;
    }

    @Override
    public void onError(int requestId) {
        failure = "network error";
    }

    @Override
    public void onFinish2() {
    }

    @Override
    public String getErrorMessage(int resId) {
        return "";
    }
}
