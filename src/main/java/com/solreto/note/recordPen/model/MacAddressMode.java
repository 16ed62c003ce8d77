package com.solreto.note.recordPen.model;

import java.io.Serializable;

/**
 * Reply of MAC_ADDRESS_URL, the server's check of a pen: data is null when the server does not
 * know the pen.
 */
public class MacAddressMode implements Serializable {

    private int result;
    private int status;
    private String message;
    private DataBean data;

    public int getResult() {
        return result;
    }

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * The check: status 1 the pen is bound to this account, 2 it is bound to another account. key
     * is the pen's encrypted serial number the app shows and sends later.
     */
    public static class DataBean implements Serializable {

        private int status;
        private String key;
        private String serialNum;
        private String serialNumModel;
        /** The account the pen is bound to, partly hidden, when status is 2. */
        private String boundAccount;
        private String message;

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getSerialNum() {
            return serialNum;
        }

        public void setSerialNum(String serialNum) {
            this.serialNum = serialNum;
        }

        public String getSerialNumModel() {
            return serialNumModel;
        }

        public void setSerialNumModel(String serialNumModel) {
            this.serialNumModel = serialNumModel;
        }

        public String getBoundAccount() {
            return boundAccount;
        }

        public void setBoundAccount(String boundAccount) {
            this.boundAccount = boundAccount;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }
}
