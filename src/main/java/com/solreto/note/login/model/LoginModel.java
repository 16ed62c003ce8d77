package com.solreto.note.login.model;

import java.io.Serializable;

/**
 * The signed-in account as the server returns it on login or register; saved as "askLoginModel".
 * status 1 means the login succeeded.
 */
public class LoginModel implements Serializable {
    private int uid;
    private String token;
    private int status;

    public int getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public int getStatus() {
        return status;
    }
}
