package com.solreto.note;

import com.solreto.note.core.model.BaseModel;
import com.solreto.note.login.model.LoginModel;
import com.solreto.note.login.presenter.impl.LoginPresenterImp;
import com.solreto.note.login.presenter.impl.NewRegisterPresenterImp;
import com.solreto.note.recordPen.presenter.imp.OfflinePurchaseDownloadPresenter;

import view.LoginView;

/**
 * A fresh account, registered and logged in through the app's presenters; the login is kept as
 * the app keeps it after a login. paid() buys a package through the app's presenter, and the test
 * marks the order paid as the payment service's notice would.
 */
public final class SignIn implements LoginView {
    public final String email;
    public LoginModel login;
    public BaseModel reply;
    public String failure;

    private SignIn(String email) {
        this.email = email;
    }

    public static SignIn fresh() {
        return fresh("user" + System.nanoTime() + "@example.com");
    }

    public static SignIn fresh(String email) {
        AppHost.server.settings().emailVerify = false;
        SignIn user = new SignIn(email);
        new NewRegisterPresenterImp(user).registerByEmail("1", 1, user.email, "secret1");
        user.next();
        LoginPresenterImp presenter = new LoginPresenterImp(user);
        presenter.login(2);
        user.login = (LoginModel) user.next().getData();
        presenter.saveLoginModel(user.login);
        return user;
    }

    /** An Alipay order for the package, marked paid by the test; its order id. */
    public String paid(int setmealId) {
        new OfflinePurchaseDownloadPresenter(this).aliOnlinePay(1, "0", String.valueOf(setmealId), "CNY");
        next();
        String order = AppHost.server.lastOrder(email).id;
        AppHost.server.markOrderPaid(order);
        return order;
    }

    public BaseModel next() {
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
