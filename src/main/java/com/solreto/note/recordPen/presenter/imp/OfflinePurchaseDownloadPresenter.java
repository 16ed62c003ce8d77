/*
 * Builds the POST parameter maps for payment, recharge-package, offline-language, invitation-code
 * and card-exchange requests, and hands each one to an AppRequest posting helper. Each call also
 * passes the constructor's ResultCallback and the caller's requestId. Each posting method pairs a
 * Gson TypeToken for BaseModel<payload> with an endpoint from ApiConfig. Credentials come from
 * getLoginModel(), the UI language from PrefsHelper key "askSpName" (fallback "defaultLanguage"),
 * the pen serial from getBleSerialNum() and the phone id from CommonUtil.getDeviceId(). Google
 * Play purchases go through doPostParamsGooglePay, which also receives the Purchase. The only
 * state the methods share is the baseView field.
 */
package com.solreto.note.recordPen.presenter.imp;

import android.text.TextUtils;

import api.ApiConfig;
import app.util.CommonUtil;
import app.util.PrefsHelper;
import com.android.billingclient.api.Purchase;
import com.google.gson.reflect.TypeToken;
import com.solreto.note.core.AppRequest;
import com.solreto.note.core.ResultCallback;
import com.solreto.note.core.model.BaseModel;
import com.solreto.note.pay.wxpay.RechargeDto;
import com.solreto.note.recordPen.model.CardExchangeMode;
import com.solreto.note.recordPen.model.ExchangeInvitationCodeMode;
import com.solreto.note.recordPen.model.GoogleInAppSubscribeResult;
import com.solreto.note.recordPen.model.GooglePayResult;
import com.solreto.note.recordPen.model.PackageMembershipListMode;
import com.solreto.note.recordPen.model.PayInfoMode;
import com.solreto.note.recordPen.model.PurchaseDownloadMode;
import com.solreto.note.recordPen.model.PurchaseResultMode;
import com.solreto.note.recordPen.model.RechargePackageMode;
import com.solreto.note.recordPen.model.RechargePackageV2Mode;
import com.solreto.note.recordPen.presenter.IOfflinePurchaseDownloadPresenter;

import java.lang.reflect.Type;
import java.util.HashMap;

public class OfflinePurchaseDownloadPresenter extends AppRequest implements IOfflinePurchaseDownloadPresenter {
    /**
     * Callback used by every method here; the same object is also given to the AppRequest
     * constructor.
     */
    private final ResultCallback baseView;

    public OfflinePurchaseDownloadPresenter(ResultCallback baseView) {
        super(baseView);
        this.baseView = baseView;
    }

    @Override
    public void getBraintreeToken(int requestId) {
        // Posts an empty map, with no uid, token or lang, and expects a plain string payload.
        Type type = new TypeToken<BaseModel<String>>() {
        }.getType();
        HashMap<String, Object> map = new HashMap<>();
        doPostParamsNoLang(type, ApiConfig.BRAINTREE_TOKEN, map, baseView, requestId);
    }

    @Override
    public void braintreePay(int requestId, String nicsName, String money, String serialNum, String packageId, String currency) {
        Type type = new TypeToken<BaseModel<Object>>() {
        }.getType();
        HashMap<String, Object> map = new HashMap<>();
        // Without a login model the method returns having posted nothing, so baseView gets no
        // reply for this requestId; wxOfflinePay, aliOfflinePay, aliOnlinePay and wxOnlinePay
        // follow the same rule.
        if (getLoginModel() != null) {
            // Appending "" turns the id into text; a null token would go out as the text "null".
            map.put("uid", getLoginModel().getUid() + "");
            map.put("token", getLoginModel().getToken() + "");
            map.put("amount", String.valueOf(money));
            map.put("unit", currency);
            map.put("appType", "1");
            map.put("setmealId", packageId);
            // nicsName is sent as payment_method_nonce and serialNum as deviceDataFromTheClient;
            // String.valueOf on a null String gives "null" instead of throwing.
            map.put("payment_method_nonce", String.valueOf(nicsName));
            map.put("deviceDataFromTheClient", String.valueOf(serialNum));
            map.put("lang", PrefsHelper.getString("askSpName", "defaultLanguage"));
            doPostParamsNoLang(type, ApiConfig.BRAINTREE_PAY, map, baseView, requestId);
        }

    }

    @Override
    public void wxOfflinePay(int requestId, String money, String packageId, String currencyUnit) {
        String serialNum = getBleSerialNum();
        Type type = new TypeToken<BaseModel<RechargeDto>>() {
        }.getType();
        HashMap<String, Object> map = new HashMap<>();
        if (getLoginModel() != null) {
            map.put("uid", getLoginModel().getUid() + "");
            map.put("token", getLoginModel().getToken() + "");
            map.put("appType", "1");
            map.put("amount", String.valueOf(money));
            map.put("lang", PrefsHelper.getString("askSpName", "defaultLanguage"));
            map.put("setmealId", packageId);
            map.put("unit", currencyUnit);
            // The offline WeChat and Alipay calls send both the pen serial and the phone id, while
            // their online variants send neither.
            map.put("serialNum", String.valueOf(serialNum));
            map.put("deviceSerial", String.valueOf(CommonUtil.getDeviceId()));
            doPostParamsNoLang(type, ApiConfig.WX_OFFLINE_PAY, map, baseView, requestId);
        }
    }

    @Override
    public void aliOfflinePay(int requestId, String money, String packageId, String currencyUnit) {
        // Same fields as wxOfflinePay except appType, and the reply is typed as PayInfoMode rather
        // than RechargeDto.
        Type type = new TypeToken<BaseModel<PayInfoMode>>() {
        }.getType();
        HashMap<String, Object> map = new HashMap<>();
        String serialNum = getBleSerialNum();
        if (getLoginModel() != null) {
            map.put("uid", getLoginModel().getUid() + "");
            map.put("token", getLoginModel().getToken() + "");
            map.put("amount", String.valueOf(money));
            map.put("setmealId", packageId);
            map.put("unit", currencyUnit);
            map.put("lang", PrefsHelper.getString("askSpName", "defaultLanguage"));
            map.put("serialNum", String.valueOf(serialNum));
            map.put("deviceSerial", String.valueOf(CommonUtil.getDeviceId()));
            doPostParamsNoLang(type, ApiConfig.ALI_OFFLINE_PAY, map, baseView, requestId);
        }
    }

    @Override
    public void aliOnlinePay(int requestId, String money, String packageId, String currencyUnit) {
        Type type = new TypeToken<BaseModel<PayInfoMode>>() {
        }.getType();
        HashMap<String, Object> map = new HashMap<>();
        // Online Alipay variant: only credentials, amount, package, unit and lang are sent.
        if (getLoginModel() != null) {
            map.put("uid", getLoginModel().getUid() + "");
            map.put("token", getLoginModel().getToken() + "");
            map.put("amount", String.valueOf(money));
            map.put("setmealId", packageId);
            map.put("unit", currencyUnit);
            map.put("lang", PrefsHelper.getString("askSpName", "defaultLanguage"));
            doPostParamsNoLang(type, ApiConfig.ALI_ONLINE_PAY, map, baseView, requestId);
        }
    }

    /**
     * 离线谷歌充值
     *
     * @param requestId   请求id
     * @param money       金额
     * @param packageId   套餐id
     * @param currencyStr 货币单位
     * @param purchase    购买
     */
    @Override
    public void googleOfflinePay(int requestId, String money, String packageId, String currencyStr, Purchase purchase) {
        Type type = new TypeToken<BaseModel<GooglePayResult>>() {
        }.getType();
        HashMap<String, Object> map = new HashMap<>();
        String serialNum = getBleSerialNum();
        // Unlike the WeChat and Alipay calls, a missing login only drops uid and token; the
        // purchase is still posted.
        if (getLoginModel() != null) {
            map.put("uid", getLoginModel().getUid() + "");
            map.put("token", getLoginModel().getToken() + "");
        }
        map.put("appType", "1");
        map.put("amount", String.valueOf(money));
        map.put("lang", PrefsHelper.getString("askSpName", "defaultLanguage"));
        map.put("setmealId", packageId);
        map.put("unit", currencyStr);
        // Only the first SKU is sent; a purchase with an empty SKU list makes get(0) throw before
        // anything is posted.
        map.put("productId", purchase.getSkus().get(0) + "");
        map.put("googleToken", purchase.getPurchaseToken() + "");
        map.put("packageName", purchase.getPackageName());
        map.put("serialNum", String.valueOf(serialNum));
        map.put("deviceSerial", String.valueOf(CommonUtil.getDeviceId()));
        // The endpoint is BASE_URL plus a literal path, and the Purchase itself goes to
        // doPostParamsGooglePay along with the map.
        doPostParamsGooglePay(type, ApiConfig.BASE_URL + "/pay/google-offline", map, baseView, requestId, purchase);
    }

    /**
     * 在线谷歌充值
     *
     * @param requestId   请求id
     * @param money       金钱
     * @param packageId   套餐id
     * @param currencyStr 货币单位
     * @param purchase    购买
     */
    @Override
    public void googleOnlinePay(int requestId, String money, String packageId, String currencyStr, Purchase purchase) {
        Type type = new TypeToken<BaseModel<GooglePayResult>>() {
        }.getType();
        HashMap<String, Object> map = new HashMap<>();
        if (getLoginModel() != null) {
            map.put("uid", getLoginModel().getUid() + "");
            map.put("token", getLoginModel().getToken() + "");
        }
        // Same fields as googleOfflinePay minus appType, serialNum and deviceSerial, posted to the
        // online path.
        map.put("amount", String.valueOf(money));
        map.put("lang", PrefsHelper.getString("askSpName", "defaultLanguage"));
        map.put("setmealId", packageId);
        map.put("unit", currencyStr);
        map.put("productId", purchase.getSkus().get(0) + "");
        map.put("googleToken", purchase.getPurchaseToken() + "");
        map.put("packageName", purchase.getPackageName());
        doPostParamsGooglePay(type, ApiConfig.BASE_URL + "/pay/google-online", map, baseView, requestId, purchase);
    }

    /**
     * 谷歌订阅和谷歌内应用付费
     *
     * @param requestId 请求id
     * @param purchase  购买
     */
    @Override
    public void googleSubscribeAndInAppPay(int requestId, Purchase purchase) {
        Type type = new TypeToken<BaseModel<GoogleInAppSubscribeResult>>() {
        }.getType();
        HashMap<String, Object> map = new HashMap<>();
        String serialNum = getBleSerialNum();
        if (getLoginModel() != null) {
            map.put("uid", getLoginModel().getUid() + "");
            map.put("token", getLoginModel().getToken() + "");
        }
        // No amount, unit or setmealId here; the server gets only the purchase identifiers, the
        // pen serial and credentials.
        map.put("lang", PrefsHelper.getString("askSpName", "defaultLanguage"));
        // Reads getProducts() rather than getSkus(), and sends only the first product id.
        map.put("productId", purchase.getProducts().get(0) + "");
        map.put("googleToken", purchase.getPurchaseToken() + "");
        map.put("packageName", purchase.getPackageName());
        map.put("serialNum", String.valueOf(serialNum));
        doPostParamsGooglePay(type, ApiConfig.GOOGLE_SUBSCRIBE_IN_APP_PAY, map, baseView, requestId, purchase);
    }

    @Override
    public void getDownloadLangInfo(int requestId, String langCode) {
        // No request is made: onSuccess2 is called at once, on the calling thread, with a null
        // result.
        baseView.onSuccess2(null, requestId);
    }

    @Override
    public void getRechargePackage(int requestId) {
        String language = PrefsHelper.getString("askSpName", "defaultLanguage");
        Type type = new TypeToken<BaseModel<RechargePackageMode>>() {
        }.getType();
        HashMap<String, Object> map = new HashMap<>();
        // getLoginModel() is dereferenced without a null check, so a logged-in user is required;
        // uid goes in unconverted here, not as a string.
        map.put("token", getLoginModel().getToken());
        map.put("uid", getLoginModel().getUid());
        map.put("appType", "1");
        map.put("lang", language);
        doPostParamsNoLang(type, ApiConfig.RECHARGE_PACKAGE, map, baseView, requestId);
    }

    @Override
    public void getRechargePackageV2(int requestId, String currencyUnit) {
        String serialNum = getBleSerialNum();
        String language = PrefsHelper.getString("askSpName", "defaultLanguage");
        Type type = new TypeToken<BaseModel<RechargePackageV2Mode>>() {
        }.getType();
        HashMap<String, Object> map = new HashMap<>();
        map.put("token", getLoginModel().getToken());
        map.put("uid", getLoginModel().getUid());
        map.put("appType", "1");
        map.put("lang", language);
        // Adds the phone and pen identifiers to the getRechargePackage fields and expects
        // RechargePackageV2Mode.
        map.put("deviceSerial", String.valueOf(CommonUtil.getDeviceId()));
        map.put("serialNum", String.valueOf(serialNum));
        doPostParamsNoLang(type, ApiConfig.RECHARGE_PACKAGE_V2, map, baseView, requestId);
    }

    @Override
    public void loadOfflineLangList(int requestId) {
        String language = PrefsHelper.getString("askSpName", "defaultLanguage");
        Type type = new TypeToken<BaseModel<PurchaseDownloadMode>>() {
        }.getType();
        HashMap<String, Object> params = new HashMap<>();
        // When nobody is logged in, token and uid fall back to empty strings and the request is
        // still sent.
        params.put("token", getLoginModel() != null ? getLoginModel().getToken() : "");
        params.put("uid", getLoginModel() != null ? getLoginModel().getUid() : "");
        params.put("lang", language);
        params.put("appType", "1");
        params.put("deviceSerial", String.valueOf(CommonUtil.getDeviceId()));
        doPostParamsNoLang(type, ApiConfig.OFFLINE_LANG_LIST, params, baseView, requestId);
    }

    @Override
    public void offlineLangExchange(int requestId, String packageId, String currencyUnit) {
        String language = PrefsHelper.getString("askSpName", "defaultLanguage");
        Type type = new TypeToken<BaseModel<PurchaseResultMode>>() {
        }.getType();
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", getLoginModel() != null ? getLoginModel().getToken() : "");
        params.put("uid", getLoginModel() != null ? getLoginModel().getUid() : "");
        params.put("appType", "1");
        params.put("lang", language);
        // packageId is sent under langCode and currencyUnit under price.
        params.put("langCode", packageId);
        params.put("price", currencyUnit);
        params.put("deviceSerial", String.valueOf(CommonUtil.getDeviceId()));
        doPostParamsNoLang(type, ApiConfig.OFFLINE_LANG_EXCHANGE, params, baseView, requestId);
    }

    @Override
    public void getPackageAndMembershipList(int requestId, String unitCode) {
        String language = PrefsHelper.getString("askSpName", "defaultLanguage");
        Type type = new TypeToken<BaseModel<PackageMembershipListMode>>() {
        }.getType();
        HashMap<String, Object> params = new HashMap<>();
        // Requires a logged-in user; only token, uid and lang are posted.
        params.put("token", getLoginModel().getToken());
        params.put("uid", getLoginModel().getUid());
        params.put("lang", language);
        doPostParamsNoLang(type, ApiConfig.PACKAGE_MEMBERSHIP_LIST, params, baseView, requestId);
    }

    @Override
    public void exchangeInvitationCode(int requestId, String invitationCode) {
        String language = PrefsHelper.getString("askSpName", "defaultLanguage");
        Type type = new TypeToken<BaseModel<ExchangeInvitationCodeMode>>() {
        }.getType();
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", getLoginModel().getToken());
        params.put("uid", getLoginModel().getUid());
        params.put("appType", "1");
        params.put("lang", language);
        params.put("invitationCode", invitationCode);
        params.put("deviceSerial", String.valueOf(CommonUtil.getDeviceId()));
        doPostParamsNoLang(type, ApiConfig.EXCHANGE_INVITATION_CODE, params, baseView, requestId);
    }

    @Override
    public void uploadDownloadData(int requestId, String langCode) {
        String language = PrefsHelper.getString("askSpName", "defaultLanguage");
        String serialNum = getBleSerialNum();
        Type type = new TypeToken<BaseModel<PurchaseResultMode>>() {
        }.getType();
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", getLoginModel().getToken());
        params.put("uid", getLoginModel().getUid());
        params.put("appType", "1");
        params.put("lang", language);
        params.put("langCode", langCode);
        params.put("deviceSerial", String.valueOf(CommonUtil.getDeviceId()));
        // TextUtils.isEmpty treats null and "" alike, so serialNum is left out of the map entirely
        // when no pen serial is known.
        if (!TextUtils.isEmpty(serialNum)) {
            params.put("serialNum", serialNum);
        }
        doPostParamsNoLang(type, ApiConfig.UPLOAD_DOWNLOAD_DATA, params, baseView, requestId);
    }

    @Override
    public void tansExchange(int requestId, String pinNum) {
        String language = PrefsHelper.getString("askSpName", "defaultLanguage");
        Type type = new TypeToken<BaseModel<CardExchangeMode>>() {
        }.getType();
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", getLoginModel().getToken());
        params.put("uid", getLoginModel().getUid());
        params.put("appType", "1");
        params.put("lang", language);
        // The PIN is upper-cased before sending, e.g. "ab12cd" becomes "AB12CD"; a null pinNum
        // throws here.
        params.put("pinNum", pinNum.toUpperCase());
        params.put("deviceSerial", String.valueOf(CommonUtil.getDeviceId()));
        doPostParamsNoLang(type, ApiConfig.TANS_EXCHANGE, params, baseView, requestId);
    }

    @Override
    public void wxOnlinePay(int requestId, String money, String packageId, String currencyUnit) {
        Type type = new TypeToken<BaseModel<RechargeDto>>() {
        }.getType();
        HashMap<String, Object> map = new HashMap<>();
        // Online WeChat variant: no appType or device identifiers, and nothing is posted when
        // getLoginModel() returns null.
        if (getLoginModel() != null) {
            map.put("uid", getLoginModel().getUid() + "");
            map.put("token", getLoginModel().getToken() + "");
            map.put("amount", String.valueOf(money));
            map.put("lang", PrefsHelper.getString("askSpName", "defaultLanguage"));
            map.put("setmealId", packageId);
            map.put("unit", currencyUnit);
            doPostParamsNoLang(type, ApiConfig.WX_ONLINE_PAY, map, baseView, requestId);
        }
    }


}
