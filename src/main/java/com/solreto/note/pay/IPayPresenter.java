/*
 * Declares the payment and card-query calls of the pay flow. Amounts, package ids and units are
 * passed as strings. Each call takes a requestCode, which the implementation hands to its request
 * together with the callback, so a single callback can tell the responses apart.
 */
package com.solreto.note.pay;

import com.android.billingclient.api.Purchase;

public interface IPayPresenter {

    // 查询当前的会员卡
    void queryVipCard(int requestCode);

    // 查询我的所有预付费卡（包含会员卡和时间礼包）
    void queryMyAllPrepaidCard(int requestCode);

    // 查询免费卡
    void queryMyFreeCard(int requestCode);

    // 支付宝支付
    void aliPay(int requestCode, String amount, String setmealId, String unit);

    // 获取时间充值菜单
    void rechargeMenu(int requestCode);

    // 微信支付
    void wxPay(int requestCode, String amount, String setmealId, String unit);

    // 获取Braintree令牌
    void getBraintreeToken(int requestCode);
    //Braintree支付
    void BraintreePay(int requestCode, String nonce, String amount, String deviceData,String setmealId,String unit);
    //google
    void googlePay(int requestCode, String amount, String setmealId, String unit,Purchase purchase);
}
