/*
 * Turns payment and card-query requests into form-parameter POSTs. Each method builds a Gson
 * TypeToken for the BaseModel payload it expects and fills a HashMap with the logged-in uid and
 * token plus the defaultLanguage preference as lang. getBraintreeToken is the exception and sends
 * an empty map. The map, the URL, the ResultCallback held since construction and the caller's
 * requestCode then go to an inherited post helper. aliPay, wxPay, BraintreePay and rechargeMenu
 * send nothing without a login model, googlePay sends without uid and token, and the three card
 * queries add a BLE serial number when connected.
 */
package com.solreto.note.pay;

import com.android.billingclient.api.Purchase;
import com.google.gson.reflect.TypeToken;
import com.solreto.note.core.AppRequest;
import com.solreto.note.core.ResultCallback;
import com.solreto.note.core.model.BaseModel;
import com.solreto.note.pay.wxpay.RechargeDto;
import com.solreto.note.recordPen.model.AllPrepaidCardMode;
import com.solreto.note.recordPen.model.GooglePayResult;
import com.solreto.note.recordPen.model.PayInfoMode;
import com.solreto.note.recordPen.model.TimeRechargeMenuMode;
import com.solreto.note.recordPen.model.VipCardMode;
import com.solreto.note.recordPen.service.RecordPenService;

import java.lang.reflect.Type;
import java.util.HashMap;

import api.ApiConfig;
import app.util.PrefsHelper;

/**
 * Extends AppRequest so the inherited getLoginModel, getBleSerialNum and doPost helpers are
 * available; it implements every IPayPresenter method.
 */
public class ImplPayPresenter extends AppRequest implements IPayPresenter{
    /**
     * The same callback given to the superclass; every request passes it on so results go back to
     * whoever built the presenter.
     */
    ResultCallback baseView;


    public ImplPayPresenter(ResultCallback baseView) {
        super(baseView);
        this.baseView = baseView;
    }

    @Override
    public void BraintreePay(int requestcode, String nonce, String amount, String deviceData,String setmealId,String unit) {
        // An anonymous TypeToken subclass keeps the generic BaseModel<Object> type at runtime so
        // Gson can parse the reply; the payload itself is left untyped.
        Type type = new TypeToken<BaseModel<Object>>(){}.getType();
        HashMap<String, Object> params = new HashMap<>();
        // Without a login model this method posts nothing, so the callback gets no result from
        // this call.
        if(getLoginModel()!=null){
            params.put("uid", "" + getLoginModel().getUid());
            params.put("token", "" + getLoginModel().getToken());
            // String.valueOf on a String argument picks the Object overload, so a null amount is
            // sent as the text null; nonce and deviceData behave the same way.
            params.put("amount",String.valueOf(amount));
            params.put("unit",unit);
            params.put("setmealId",setmealId);
            params.put("payment_method_nonce",String.valueOf(nonce));
            params.put("deviceDataFromTheClient",String.valueOf(deviceData));
            // lang is put into the map by hand, read from the defaultLanguage preference in
            // askSpName.
            params.put("lang", PrefsHelper.getString("askSpName", "defaultLanguage"));
            doPostParamsNoLang(type, ApiConfig.BRAINTREE_PAY_URL, params,baseView, requestcode);
        }
    }

    @Override
    public void getBraintreeToken(int requestCode) {
        Type type = new TypeToken<BaseModel<String>>(){}.getType();
        HashMap<String, Object> params = new HashMap<>();
        // Posted with an empty map, so no uid, token or lang is sent; the reply payload is parsed
        // as a single String.
        doPostParamsNoLang(type, ApiConfig.BRAINTREE_TOKEN_URL, params,baseView, requestCode);
    }

    // 支付宝支付
    @Override
    public void aliPay(int requestCode, String amount, String setmealId, String unit) {
        // The reply is parsed as PayInfoMode; like the other payment calls, nothing is sent when
        // there is no login model.
        Type type = new TypeToken<BaseModel<PayInfoMode>>() {
        }.getType();
        HashMap<String, Object> params = new HashMap<>();
        if(getLoginModel()!=null){
            params.put("uid", "" + getLoginModel().getUid());
            params.put("token", "" + getLoginModel().getToken());
            params.put("amount", String.valueOf(amount));
            params.put("setmealId", setmealId);
            params.put("unit", unit);
            params.put("lang", PrefsHelper.getString("askSpName", "defaultLanguage"));
            doPostParamsNoLang(type, ApiConfig.ALI_PAY_URL, params,baseView, requestCode);
        }
    }

    //googlepay
    @Override
    public void googlePay(int requestCode, String amount, String setmealId, String unit, Purchase purchase) {
        Type type = new TypeToken<BaseModel<GooglePayResult>>(){}.getType();
        HashMap<String, Object> params = new HashMap<>();
        // Unlike the other payment calls, a missing login model only drops uid and token; the
        // request is still sent.
        if(getLoginModel()!=null){
            params.put("uid", "" + getLoginModel().getUid());
            params.put("token", "" + getLoginModel().getToken());
        }
        params.put("amount", String.valueOf(amount));
        params.put("lang", PrefsHelper.getString("askSpName", "defaultLanguage"));
        params.put("setmealId",setmealId);
        params.put("unit",unit);
        // Only the first product id in the purchase is sent, so a purchase listing several
        // products reports just that one.
        params.put("productId",""+purchase.getSkus().get(0));
        params.put("googleToken",""+purchase.getPurchaseToken());
        params.put("packageName",purchase.getPackageName());
        // The URL is built from BASE_URL plus a fixed path, and the Purchase object itself goes to
        // the Google-specific post helper along with the form fields.
        doPostParamsGooglePay(type, ApiConfig.BASE_URL + "/pay/google-online", params,baseView, requestCode,purchase);
    }

    // 查询我的所有预付费卡（包括会员卡,时间礼包）
    @Override
    public void queryMyAllPrepaidCard(int requestCode) {
        Type type = new TypeToken<BaseModel<AllPrepaidCardMode>>() {
        }.getType();
        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", "" + getLoginModel().getUid());
        params.put("token", "" + getLoginModel().getToken());
        params.put("lang", PrefsHelper.getString("askSpName", "defaultLanguage"));
        // 当蓝牙设备已连接，说明要从蓝牙设备上获取卡信息，这种情况要传入序列号
        if(RecordPenService.getInstance() != null && RecordPenService.getInstance().isBleConnected()) params.put("serialNum" , getBleSerialNum());
        doPostParamsNoLang(type, ApiConfig.QUERY_PREPAID_CARD_URL, params, baseView, requestCode);
    }

    @Override
    public void queryMyFreeCard(int requestCode) {
        Type type = new TypeToken<BaseModel<AllPrepaidCardMode>>() {
        }.getType();
        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", "" + getLoginModel().getUid());
        params.put("token", "" + getLoginModel().getToken());
        // Same URL and payload type as queryMyAllPrepaidCard; the extra cardType field with value
        // 0 is the only difference in what is sent.
        params.put("cardType", "0");
        params.put("lang", PrefsHelper.getString("askSpName", "defaultLanguage"));
        // 当蓝牙设备已连接，说明要从蓝牙设备上获取卡信息，这种情况要传入序列号
        if(RecordPenService.getInstance() != null && RecordPenService.getInstance().isBleConnected()) params.put("serialNum" , getBleSerialNum());
        doPostParamsNoLang(type, ApiConfig.QUERY_PREPAID_CARD_URL, params, baseView, requestCode);
    }

    // 查询VIP会员卡
    @Override
    public void queryVipCard(int requestCode) {
        // The reply is parsed as VipCardMode and posted to QUERY_VIP_CARD_URL; the parameters
        // match queryMyAllPrepaidCard, including the optional serialNum.
        Type type = new TypeToken<BaseModel<VipCardMode>>() {
        }.getType();
        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", "" + getLoginModel().getUid());
        params.put("token", "" + getLoginModel().getToken());
        params.put("lang", PrefsHelper.getString("askSpName", "defaultLanguage"));
        // 当蓝牙设备已连接，说明要从蓝牙设备上获取卡信息，这种情况要传入序列号
        if(RecordPenService.getInstance() != null && RecordPenService.getInstance().isBleConnected()) params.put("serialNum" , getBleSerialNum());
        doPostParamsNoLang(type, ApiConfig.QUERY_VIP_CARD_URL, params, baseView, requestCode);
    }

    @Override
    public void rechargeMenu(int requestCode) {
        Type type = new TypeToken<BaseModel<TimeRechargeMenuMode>>() {
        }.getType();
        HashMap<String, Object> params = new HashMap<>();
        // The menu request needs uid and token, so nothing is sent when there is no login model.
        if(getLoginModel() != null) {
            params.put("uid", "" + getLoginModel().getUid());
            params.put("token", "" + getLoginModel().getToken());
            params.put("lang", PrefsHelper.getString("askSpName", "defaultLanguage"));
            doPostParamsNoLang(type, ApiConfig.RECHARGE_MENU_URL, params, baseView, requestCode);
        }
    }

    @Override
    public void wxPay(int requestCode, String amount, String setmealId, String unit) {
        // The reply is parsed into RechargeDto; the fields sent match aliPay's, and only the URL
        // and payload type differ.
        Type type = new TypeToken<BaseModel<RechargeDto>>() {
        }.getType();
        HashMap<String, Object> params = new HashMap<>();
        if(getLoginModel() != null) {
            params.put("uid", "" + getLoginModel().getUid());
            params.put("token", "" + getLoginModel().getToken());
            params.put("amount", String.valueOf(amount));
            params.put("lang",PrefsHelper.getString("askSpName", "defaultLanguage"));
            params.put("setmealId",setmealId);
            params.put("unit",unit);
            doPostParamsNoLang(type, ApiConfig.WX_PAY_URL, params, baseView, requestCode);
        }
    }

}
