/*
 * Passes a WeChat payment result from the SDK on to the app's screens. The SDK starts this
 * activity with an intent that handleIntent decodes and hands back to onReq or onResp. onResp
 * copies the response fields into a WXResp, sends it as a local broadcast and closes the activity.
 */
package com.solreto.note.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.solreto.note.pay.wxpay.WXResp;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import config.AppConstants;

/**
 * WeChat hands the answer to a WXPayEntryActivity in the app's wxapi package. The answer is sent
 * on as the "action_weixin_pay_result" local broadcast with a WXResp in "WXPayResult", which
 * RechargeNewActivity and RechargeMemberActivity listen for.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The api is created here and reused by onNewIntent; handleIntent calls back onReq or
        // onResp on this activity.
        api = WXAPIFactory.createWXAPI(this, AppConstants.wxAppId);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent keeps getIntent returning the latest result rather than the
        // one that first started the activity.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only the listed fields are copied into the WXResp that goes into the broadcast extra.
        WXResp wxResp = new WXResp();
        wxResp.type = resp.getType();
        wxResp.errCode = resp.errCode;
        wxResp.errStr = resp.errStr;
        wxResp.transaction = resp.transaction;
        wxResp.openId = resp.openId;
        Intent intent = new Intent("action_weixin_pay_result");
        intent.putExtra("WXPayResult", wxResp);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        // The activity closes once the single result has been sent on.
        finish();
    }
}
