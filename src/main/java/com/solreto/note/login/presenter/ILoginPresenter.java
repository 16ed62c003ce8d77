/*
 * Declares what a login presenter offers: email or WeChat login, token-based follow-up calls, and
 * storing or reading a LoginModel.
 */
package com.solreto.note.login.presenter;

import com.solreto.note.login.model.LoginModel;

public interface ILoginPresenter {
    void login(int requestCode);
    void loginIm(String im_token);
    void weixinLogin(int requestCode,String openId,String nickName,String headimgurl,String sex,String terminalId);
    void thirdLoginIm(String im_token);
    void saveLoginModel(LoginModel loginModel);
    LoginModel getLoginModel();
}
