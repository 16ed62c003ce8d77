package com.solreto.note.core.model;

/**
 * The server's reply envelope {result, status, message, data}. A POST succeeded when result or
 * status is 1. The tag is client-side only: AppRequest.doPost attaches the caller's tag to it.
 */
public class BaseModel<T> {

    private int result;
    private int status;
    private String message;
    private T data;
    private transient Object tag;

    public int getResult() {
        return result;
    }

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }
}
