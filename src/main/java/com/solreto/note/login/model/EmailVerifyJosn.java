package com.solreto.note.login.model;

import java.io.Serializable;

/**
 * The reply to an email code check: code 1 verified, 3 expired, anything else wrong.
 */
public class EmailVerifyJosn implements Serializable {
    private int code;

    public int getCode() {
        return code;
    }
}
