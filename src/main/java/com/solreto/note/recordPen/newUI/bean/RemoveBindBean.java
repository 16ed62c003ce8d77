/*
 * Holds the reply to an unbind request: a status code and the pen's serial number, with plain
 * getters and setters. It is Serializable, so instances can go through Java serialization.
 */
package com.solreto.note.recordPen.newUI.bean;

import java.io.Serializable;

/**
 * Reply of REMOVE_BINDING: status 1 means the pen was unbound.
 */
public class RemoveBindBean implements Serializable {

    private int status;
    private String serialNum;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getSerialNum() {
        return serialNum;
    }

    public void setSerialNum(String serialNum) {
        this.serialNum = serialNum;
    }
}
