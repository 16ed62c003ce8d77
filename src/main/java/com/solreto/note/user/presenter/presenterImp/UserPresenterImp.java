package com.solreto.note.user.presenter.presenterImp;

import com.google.gson.reflect.TypeToken;
import com.solreto.note.core.AppRequest;
import com.solreto.note.core.ResultCallback;
import com.solreto.note.core.model.BaseModel;
import com.solreto.note.login.model.LoginModel;

import java.lang.reflect.Type;
import java.util.HashMap;

import api.ApiConfig;
import app.util.PrefsHelper;

/**
 * Account requests: register, the registered-account check, profile update and account
 * cancellation. The saved login, user and time-length data come from AppRequest. Results go to
 * the callback given here under each call's requestCode.
 */
public class UserPresenterImp extends AppRequest {
    private final ResultCallback baseView;

    public UserPresenterImp(ResultCallback baseView) {
        super(baseView);
        this.baseView = baseView;
    }

    /**
     * Registers a phone account; the reply carries the new LoginModel.
     */
    public void register(String countryCode, String phone, String password, int requestCode) {
        Type type = new TypeToken<BaseModel<LoginModel>>() {
        }.getType();
        HashMap<String, Object> params = new HashMap<>();
        params.put("countryCode", countryCode);
        params.put("phone", phone);
        params.put("password", password);
        doPostParams(type, ApiConfig.REGISTER, params, baseView, requestCode);
    }

    /**
     * Registers an email account; the reply carries the new LoginModel.
     */
    public void registerByEmail(String countryCode, String email, String password, int requestCode) {
        Type type = new TypeToken<BaseModel<LoginModel>>() {
        }.getType();
        HashMap<String, Object> params = new HashMap<>();
        params.put("countryCode", countryCode);
        params.put("email", email);
        params.put("password", password);
        doPostParams(type, ApiConfig.REGISTER_BY_EMAIL, params, baseView, requestCode);
    }

    /**
     * Success means the account exists; an account not yet registered comes back as a failure.
     */
    public void checkUserIsRegister(int requestCode, String email) {
        Type type = new TypeToken<BaseModel>() {
        }.getType();
        HashMap<String, Object> params = new HashMap<>();
        params.put("email", email);
        doPostParams(type, ApiConfig.CHECK_USER_REGISTER, params, baseView, requestCode);
    }

    /**
     * Saves the nickname; photo is a local image path sent as the avatar, or null to keep the
     * current one.
     */
    public void postUserInfo(String photo, String nickname, int requestCode) {
        Type type = new TypeToken<BaseModel>() {
        }.getType();
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", getLoginModel().getToken());
        params.put("uid", getLoginModel().getUid());
        params.put("lang", PrefsHelper.getString("askSpName", "defaultLanguage"));
        params.put("nickname", nickname);
        doPostFile(type, ApiConfig.UPDATE_USER_INFO, photo, params, baseView, requestCode);
    }

    /**
     * Deletes the signed-in account on the server. Local data is left to the caller.
     */
    public void cancellation(int requestCode) {
        Type type = new TypeToken<BaseModel>() {
        }.getType();
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", getLoginModel().getToken());
        params.put("uid", getLoginModel().getUid());
        params.put("lang", PrefsHelper.getString("askSpName", "defaultLanguage"));
        doPostParamsNoLang(type, ApiConfig.USER_CANCELLATION, params, baseView, requestCode);
    }
}
