/*
 * Builds the login requests for the login screen and sends them through AppRequest.doPostParams.
 * Each reply is expected as a BaseModel of LoginModel and is delivered to the same view, under the
 * request code the caller supplied. The email login reads its credentials from the view, while the
 * WeChat login takes every field as an argument. Both token calls only tell the view to show a
 * message.
 */
package com.solreto.note.login.presenter.impl;

import com.google.gson.reflect.TypeToken;
import com.solreto.note.core.AppRequest;
import com.solreto.note.core.ResultCallback;
import com.solreto.note.core.model.BaseModel;
import com.solreto.note.login.model.LoginModel;
import com.solreto.note.login.presenter.ILoginPresenter;

import java.lang.reflect.Type;
import java.util.HashMap;

import api.ApiConfig;
import view.LoginView;

public class LoginPresenterImp extends AppRequest implements ILoginPresenter {
    private LoginView loginView;

    /**
     * The callback must also be a LoginView, or the cast throws ClassCastException when the
     * presenter is built.
     */
    public LoginPresenterImp(ResultCallback baseView) {
        super(baseView);
        loginView = (LoginView) baseView;
    }

    @Override
    public void login(int requestCode) {
        // The view is notified first; only then are the username and password read from it and
        // posted.
        loginView.onFinish2();
        String email;
        String password;
        email = loginView.getUsername();
        password = loginView.getPassword();
        Type type = new TypeToken<BaseModel<LoginModel>>() {
        }.getType();
        HashMap<String, Object> params_pwd = new HashMap<>();
        // The username field is sent under the key email.
        params_pwd.put("email", email);
        params_pwd.put("password", password);
        doPostParams(type, ApiConfig.LOGIN, params_pwd, loginView, requestCode);
    }

    /**
     * Only calls showMessage on the view; no request is made.
     */
    @Override
    public void loginIm(String im_token) {
        loginView.showMessage();
    }

    @Override
    public void thirdLoginIm(String im_token) {
        loginView.showMessage();
    }

    /**
     * Posts the WeChat profile fields under the server keys openid, nickname, headimgurl, sex and
     * terminalId, without reading anything from the view.
     */
    @Override
    public void weixinLogin(int requestCode, String openId, String nickName,
                String headimgurl, String sex, String terminalId) {
        Type type = new TypeToken<BaseModel<LoginModel>>() {
        }.getType();
        HashMap<String, Object> params_pwd = new HashMap<>();
        params_pwd.put("openid", openId);
        params_pwd.put("nickname", nickName);
        params_pwd.put("headimgurl", headimgurl);
        params_pwd.put("sex", sex);
        params_pwd.put("terminalId", terminalId);
        doPostParams(type, ApiConfig.WEIXIN_LOGIN, params_pwd, loginView, requestCode);
    }
}
