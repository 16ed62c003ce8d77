/*
 * Carries an int status, msg text and a Play Billing Purchase for a subscription outcome; the
 * fields are independent, so purchase can be null whatever status holds.
 */
package com.solreto.note.recordPen.model;

import com.android.billingclient.api.Purchase;

public class GoogleInAppSubscribeResult {

    private String msg;
    private Purchase purchase;
    private int status;

    public String getMsg() {
        return msg;
    }

    public Purchase getPurchase() {
        return purchase;
    }

    public int getStatus() {
        return status;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setPurchase(Purchase purchase) {
        this.purchase = purchase;
    }

    public void setStatus(int status) {
        this.status = status;
    }


}
