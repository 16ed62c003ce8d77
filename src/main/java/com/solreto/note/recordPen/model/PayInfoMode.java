/*
 * Carries a payinfo string and a message string unchanged from setter to getter, with no parsing
 * or validation.
 */
package com.solreto.note.recordPen.model;

public class PayInfoMode {

    private String payinfo;
    private String message;

    public String getMessage() {
        return message;
    }

    public String getPayinfo() {
        return payinfo;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setPayinfo(String payinfo) {
        this.payinfo = payinfo;
    }
}
