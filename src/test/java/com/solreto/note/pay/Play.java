package com.solreto.note.pay;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import java.lang.reflect.Constructor;

/**
 * What Google Play would hand the app, which cannot reach Play here: a product's details as a
 * details query answers them, a finished purchase and an OK result for onPurchasesUpdated.
 */
final class Play {
    private Play() {
    }

    /** Details of a subscription (subs) or a one-time product (inapp) at the given price. */
    static ProductDetails details(String productId, boolean subscription, String price, long micros) {
        String phase = "{\"priceAmountMicros\":" + micros + ",\"priceCurrencyCode\":\"USD\",\"formattedPrice\":\"" + price + "\"";
        String json = "{\"productId\":\"" + productId + "\",\"type\":\"" + (subscription ? "subs" : "inapp")
                + "\",\"title\":\"" + productId + "\",\"name\":\"" + productId + "\",\"description\":\"\",\"skuDetailsToken\":\"t\","
                + (subscription ? "\"subscriptionOfferDetails\":[{\"offerIdToken\":\"offer\",\"basePlanId\":\"base\",\"offerTags\":[],"
                + "\"pricingPhases\":[" + phase + ",\"billingPeriod\":\"P1Y\",\"recurrenceMode\":1,\"billingCycleCount\":0}]}]}"
                : "\"oneTimePurchaseOfferDetails\":" + phase + "}}");
        try {
            Constructor<ProductDetails> constructor = ProductDetails.class.getDeclaredConstructor(String.class);
            constructor.setAccessible(true);
            return constructor.newInstance(json);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A purchased product with its purchase token. */
    static Purchase purchase(String productId, String token) {
        try {
            return new Purchase("{\"orderId\":\"GPA." + token + "\",\"packageName\":\"com.solreto.note\",\"productId\":\""
                    + productId + "\",\"purchaseTime\":1,\"purchaseState\":0,\"purchaseToken\":\"" + token + "\"}", "sig");
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static BillingResult ok() {
        return BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();
    }
}
