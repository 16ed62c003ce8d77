/*
 * Describes a purchasable resource package: a status, an end time and an account balance, one
 * ConfigInfoBean and a list of ResourceInfoBean entries. Both nested beans pair a url with a size
 * and an afterDecompressionSize, so a download can be judged by both its compressed and unpacked
 * sizes. The outer class and both beans implement Serializable, and ResourceInfoBean's
 * two-argument constructor builds a new entry under a different code from an existing one.
 */
package com.solreto.note.recordPen.model;

import java.io.Serializable;
import java.util.List;

/**
 * 资源包
 */
public class PurchaseDownloadMode implements Serializable {

    private int status;
    private long endTime;
    /**
     * Stored as a double, so the balance is a binary fraction; 0.1, for example, is not held
     * exactly.
     */
    private double accountBalance;
    private ConfigInfoBean configInfo;
    private List<ResourceInfoBean> resourceInfo;

    public double getAccountBalance() {
        return accountBalance;
    }

    public ConfigInfoBean getConfigInfo() {
        return configInfo;
    }

    public long getEndTime() {
        return endTime;
    }

    public List<ResourceInfoBean> getResourceInfo() {
        return resourceInfo;
    }

    public int getStatus() {
        return status;
    }

    public void setAccountBalance(double accountBalance) {
        this.accountBalance = accountBalance;
    }

    public void setConfigInfo(ConfigInfoBean configInfo) {
        this.configInfo = configInfo;
    }


    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setResourceInfo(List<ResourceInfoBean> resourceInfo) {
        this.resourceInfo = resourceInfo;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public static class ConfigInfoBean implements Serializable {

        private long afterDecompressionSize;
        private long size;
        private String url;

        public long getAfterDecompressionSize() {
            return afterDecompressionSize;
        }

        public long getSize() {
            return size;
        }

        public String getUrl() {
            return url;
        }

        public void setAfterDecompressionSize(long afterDecompressionSize) {
            this.afterDecompressionSize = afterDecompressionSize;
        }

        public void setSize(long size) {
            this.size = size;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    /**
     * isExchange and isCanDownload are ints with no range check.
     */
    public static class ResourceInfoBean implements Serializable {

        private int code;
        private long size;
        private long afterDecompressionSize;
        private String url;
        private int isExchange;
        private int isCanDownload;

        /**
         * Declaring the two-argument constructor removes the implicit default one, so new
         * ResourceInfoBean() compiles only because of this declaration.
         */
        public ResourceInfoBean() {
        }

        public long getAfterDecompressionSize() {
            return afterDecompressionSize;
        }

        public int getCode() {
            return code;
        }

        public int getIsCanDownload() {
            return isCanDownload;
        }

        public int getIsExchange() {
            return isExchange;
        }

        public long getSize() {
            return size;
        }

        public String getUrl() {
            return url;
        }

        public void setAfterDecompressionSize(long afterDecompressionSize) {
            this.afterDecompressionSize = afterDecompressionSize;
        }

        public void setCode(int code) {
            this.code = code;
        }

        /**
         * Takes a boxed Integer that is unboxed on assignment, so passing null throws
         * NullPointerException instead of storing 0.
         */
        public void setIsCanDownload(Integer isCanDownload) {
            this.isCanDownload = isCanDownload;
        }

        public void setIsExchange(int isExchange) {
            this.isExchange = isExchange;
        }

        public void setSize(long size) {
            this.size = size;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        /**
         * Copies url, both sizes and both flags from info but takes code from the parameter, e.g.
         * (7, an entry with code 3) yields an entry with code 7 and that entry's url; info must be
         * non-null.
         */
        public ResourceInfoBean(int code, ResourceInfoBean info) {
            this.code = code;
            this.url = info.getUrl();
            this.size = info.getSize();
            this.afterDecompressionSize = info.getAfterDecompressionSize();
            this.isExchange = info.getIsExchange();
            this.isCanDownload = info.getIsCanDownload();
        }
    }
}
