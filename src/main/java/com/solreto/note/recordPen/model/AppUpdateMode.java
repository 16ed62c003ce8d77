/*
 * Mutable carrier for an app update check: download location, message, version code and status,
 * each a String set and read through plain accessors with no validation or defaults.
 */
package com.solreto.note.recordPen.model;

public class AppUpdateMode {
    private String downloadUrl;  //apk下载地址
    private String message;      //描述消息
    /**
     * versionCode is text, so String.compareTo puts "10" before "9"; parse it to a number before
     * ordering versions.
     */
    private String versionCode;  //版本号
    private String versionStatus;//状态

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getMessage() {
        return message;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public String getVersionStatus() {
        return versionStatus;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public void setVersionStatus(String versionStatus) {
        this.versionStatus = versionStatus;
    }
}
