/*
 * Declares the registration and password operations a presenter offers: request or check an email
 * code, query the email-verification switch, register by phone or email, reset a password by phone
 * or email, and store a LoginModel.
 */
package com.solreto.note.login.presenter;

import com.solreto.note.login.model.LoginModel;

public interface INewRegisterPresenter {
    void getEmailCode(int requestCode, String email, String type);

    void getEmailVerifyOnOff(int requestCode);

    void register(int requestCode, String countryCode, String phone, String password);

    /**
     * Here the country code comes before the request code, which is the reverse of the order in
     * register.
     */
    void registerByEmail(String countryCode, int requestCode, String email, String password);

    void saveLoginModel(LoginModel loginModel);

    void updateEmailPassword(int requestCode, String email, String password);

    void updatePassword(String countryCode, int requestCode, String phone, String password);

    void verifyEmailCode(int requestCode, String email, String code);

}
