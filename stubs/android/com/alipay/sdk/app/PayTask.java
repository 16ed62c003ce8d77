/*
 * Stand-in for Alipay's com.alipay.sdk.app.PayTask (Alipay's SDK is not served here). Only the
 * members the app calls. No Alipay app or service exists on this machine, so every payment ends
 * unpaid: payV2 answers resultStatus "6001" (the user left the payment), as the real SDK does when
 * nothing was paid.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /**
     * Answers the way Alipay reports a payment that was not made: resultStatus "6001", an empty
     * result and a memo. orderInfo is not sent anywhere.
     */
    public synchronized Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "The payment was not made.");
        return result;
    }
}
