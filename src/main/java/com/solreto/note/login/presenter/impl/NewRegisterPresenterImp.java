/*
 * Builds the registration, email-code and password-reset requests and posts them through
 * AppRequest, returning each reply to the one callback given to the constructor. Each call fills a
 * parameter map and picks a reply type: plain BaseModel when no data is read, or a typed BaseModel
 * for login, switch or verify data. The three email-code calls use doPostParamsNoLang, and the
 * rest use doPostParams. The two password resets add a sign field made by SignUtils from a fixed
 * prefix, the stored language value and the request fields.
 */
package com.solreto.note.login.presenter.impl;

import com.google.gson.reflect.TypeToken;
import com.solreto.note.core.AppRequest;
import com.solreto.note.core.ResultCallback;
import com.solreto.note.core.model.BaseModel;
import com.solreto.note.login.model.EmailStatusSwitch;
import com.solreto.note.login.model.EmailVerifyJosn;
import com.solreto.note.login.model.LoginModel;
import com.solreto.note.login.presenter.INewRegisterPresenter;

import java.lang.reflect.Type;
import java.util.HashMap;

import api.ApiConfig;
import app.util.PrefsHelper;
import app.util.SignUtils;

public class NewRegisterPresenterImp extends AppRequest implements INewRegisterPresenter {

    private ResultCallback baseView;

    public NewRegisterPresenterImp(ResultCallback baseView) {
        super(baseView);
        this.baseView = baseView;
    }

    @Override
    public void getEmailCode(int requestCode, String email, String type) {
        Type type1 = new TypeToken<BaseModel>() {
        }.getType();
        HashMap<String, Object> params_pwd = new HashMap<>();
        params_pwd.put("email", email);
        params_pwd.put("type", type);
        // Because this call uses the NoLang variant, the language is added to the map by hand,
        // read from PrefsHelper under askSpName and defaultLanguage.
        params_pwd.put("lang", PrefsHelper.getString("askSpName", "defaultLanguage"));
        doPostParamsNoLang(type1, ApiConfig.EMAIL_CODE, params_pwd, baseView, requestCode);
    }

    @Override
    public void getEmailVerifyOnOff(int requestCode) {
        Type type1 = new TypeToken<BaseModel<EmailStatusSwitch>>() {
        }.getType();
        HashMap<String, Object> params_pwd = new HashMap<>();
        // The map is left empty; the endpoint is called with no fields, and the reply is parsed as
        // an EmailStatusSwitch.
        doPostParamsNoLang(type1, ApiConfig.EMAIL_VERIFY_ON_OFF, params_pwd, baseView, requestCode);
    }

    @Override
    public void register(int requestCode, String countryCode, String phone, String password) {
        Type type = new TypeToken<BaseModel<LoginModel>>() {
        }.getType();
        HashMap<String, Object> params_pwd = new HashMap<>();
        params_pwd.put("countryCode", countryCode); //国家码
        params_pwd.put("phone", phone);  //电话
        params_pwd.put("password", password);
        doPostParams(type, ApiConfig.REGISTER, params_pwd, baseView, requestCode);
    }

    @Override
    public void registerByEmail(String registerType, int requestCode, String email, String password) {
        Type type = new TypeToken<BaseModel<LoginModel>>() {
        }.getType();
        HashMap<String, Object> params_pwd = new HashMap<>();
        params_pwd.put("countryCode", registerType); //国家码
        params_pwd.put("email", email);
        params_pwd.put("password", password);
        doPostParams(type, ApiConfig.REGISTER_BY_EMAIL, params_pwd, baseView, requestCode);
    }

    @Override
    public void updateEmailPassword(int requestCode, String email, String password) {
        Type type = new TypeToken<BaseModel>() {
        }.getType();
        HashMap<String, Object> params_pwd = new HashMap<>();
        params_pwd.put("email", email);
        params_pwd.put("pwd", password);
        params_pwd.put("sign", SignUtils.sign("langEmailPwd" + PrefsHelper.getString("askSpName", "defaultLanguage") + email + password));
        doPostParams(type, ApiConfig.UPDATE_EMAIL_PASSWORD, params_pwd, baseView, requestCode);
    }

    @Override
    public void updatePassword(String registerType, int requestCode, String phone, String password) {
        Type type = new TypeToken<BaseModel<LoginModel>>() {
        }.getType();
        HashMap<String, Object> params_pwd = new HashMap<>();
        params_pwd.put("countryCode", registerType); //国家码
        params_pwd.put("phone", phone);  //电话
        params_pwd.put("pwd",password);
        // Same scheme with a different prefix: the prefix, then language, country code, phone and
        // password. For example, en_US, 86, 123 and x give langcountryCodephonepwden_US86123x.
        params_pwd.put("sign", SignUtils.sign("langcountryCodephonepwd"+PrefsHelper.getString("askSpName","defaultLanguage")+registerType+phone+password));
        doPostParams(type, ApiConfig.UPDATE_PASSWORD, params_pwd, baseView, requestCode);
    }

    @Override
    public void verifyEmailCode(int requestCode, String email, String code) {
        // The reply is typed as EmailVerifyJosn, so a successful check carries that data back to
        // the callback.
        Type type1 = new TypeToken<BaseModel<EmailVerifyJosn>>() {
        }.getType();
        HashMap<String, Object> params_pwd = new HashMap<>();
        params_pwd.put("email", email);
        params_pwd.put("code", code);
        doPostParamsNoLang(type1, ApiConfig.VERIFY_EMAIL_CODE, params_pwd, baseView, requestCode);
    }
}
