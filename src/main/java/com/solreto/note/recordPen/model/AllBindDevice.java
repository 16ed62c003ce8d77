/*
 * Plain serializable holder for a device's serialNum and serialNumModel strings, read and written
 * only through its getters and setters.
 */
package com.solreto.note.recordPen.model;

import java.io.Serializable;

public class AllBindDevice implements Serializable {
    /**
     * Both fields stay null until a setter runs, and nothing checks their format or emptiness.
     */
    private String serialNum;
    private String serialNumModel;

    public String getSerialNum() {
        return serialNum;
    }

    public String getSerialNumModel() {
        return serialNumModel;
    }

    public void setSerialNum(String serialNum) {
        this.serialNum = serialNum;
    }

    public void setSerialNumModel(String serialNumModel) {
        this.serialNumModel = serialNumModel;
    }

}
