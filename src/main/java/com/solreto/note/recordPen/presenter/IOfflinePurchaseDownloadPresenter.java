/*
 * Contract for purchases and offline language packs. It lists packages and memberships, pays
 * through WeChat, Alipay, Google Play and Braintree, and fetches, lists and exchanges offline
 * languages by invitation code. It also uploads download data. Every call is tagged with a
 * requestCode. The Google methods pass the Play Billing Purchase object through whole.
 */
package com.solreto.note.recordPen.presenter;

import com.android.billingclient.api.Purchase;

public interface IOfflinePurchaseDownloadPresenter {

    void getPackageAndMembershipList(int requestCode, String language);

    void getRechargePackage(int requestCode);

    void getRechargePackageV2(int requestCode, String language);

    /**
     * Hands the full Play Billing Purchase to the presenter for both subscription and in-app
     * payment.
     */
    void googleSubscribeAndInAppPay(int requestCode, Purchase purchase);

    void wxOfflinePay(int requestCode, String serialNo, String language, String payType);

    void aliOfflinePay(int requestCode, String serialNo,  String language, String payType);

    void googleOfflinePay(int requestCode, String language, String packageId, String virtualCode, Purchase purchase);

    void wxOnlinePay(int requestCode, String serialNo, String language, String payType);

    void aliOnlinePay(int requestCode, String serialNo, String language, String payType);

    void googleOnlinePay(int requestCode, String productId, String orderId, String type, Purchase purchase);

    void getDownloadLangInfo(int requestCode, String version);

    void loadOfflineLangList(int requestCode);

    void offlineLangExchange(int requestCode, String languageId, String invitationCode);

    void tansExchange(int requestCode, String invitationCode);

    void getBraintreeToken(int requestCode);

    void braintreePay(int requestCode, String nonce, String productId, String orderId, String price, String deviceData);

    void exchangeInvitationCode(int requestCode, String invitationCode);

    void uploadDownloadData(int requestCode, String data);

}
