package com.solreto.note.core.model;

import java.util.ArrayList;

/** The reply envelope {result, status, message, data} whose data is a list. */
public class BaseListModel<T> {

    private int result;
    private int status;
    private String message;
    private ArrayList<T> data;

    public int getResult() {
        return result;
    }

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public ArrayList<T> getData() {
        return data;
    }
}
