/*
 * Serializable record of a firmware update check: status, message, an encrySerialNumber string and
 * an InfoBean with version, link, size, description and timestamps. InfoBean also implements
 * Serializable, which default Java serialization needs whenever info is non-null, since a
 * non-serializable field value makes it throw NotSerializableException.
 */
package com.solreto.note.recordPen.model;

import java.io.Serializable;

public class FirmwareUpdateMode implements Serializable {

    /**
     * Kept exactly as received; nothing here decodes or checks it.
     */
    private String encrySerialNumber;
    private InfoBean info;
    private String message;
    private int status;

    public String getEncrySerialNumber() {
        return encrySerialNumber;
    }

    public InfoBean getInfo() {
        return info;
    }

    public String getMessage() {
        return message;
    }

    public int getStatus() {
        return status;
    }

    public void setEncrySerialNumber(String encrySerialNumber) {
        this.encrySerialNumber = encrySerialNumber;
    }

    public void setInfo(InfoBean info) {
        this.info = info;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public static class InfoBean implements Serializable{

        /**
         * createTime, modifyTime and size are longs, so they can hold values beyond int range;
         * this class does not fix their units.
         */
        private long createTime;
        private String currentVersion;
        private String description;
        private String firmwareUrl;
        /**
         * isPromote is an int, and nothing here limits it to 0 or 1.
         */
        private int isPromote;
        private long modifyTime;
        /**
         * A float keeps about seven significant digits and drops trailing zeros, so a version
         * written as 1.10 is held as 1.1.
         */
        private float newVersion;
        private long size;

        public long getCreateTime() {
            return createTime;
        }

        public String getCurrentVersion() {
            return currentVersion;
        }

        public String getDescription() {
            return description;
        }

        public String getFirmwareUrl() {
            return firmwareUrl;
        }

        public int getIsPromote() {
            return isPromote;
        }

        public long getModifyTime() {
            return modifyTime;
        }

        // Returns the version string from currentVersion, not the float newVersion field
        public String getNewVersion() {
            return currentVersion;
        }

        public long getSize() {
            return size;
        }

        public void setCreateTime(long createTime) {
            this.createTime = createTime;
        }

        public void setCurrentVersion(String currentVersion) {
            this.currentVersion = currentVersion;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setFirmwareUrl(String firmwareUrl) {
            this.firmwareUrl = firmwareUrl;
        }

        public void setIsPromote(int isPromote) {
            this.isPromote = isPromote;
        }

        public void setModifyTime(long modifyTime) {
            this.modifyTime = modifyTime;
        }

        public void setNewVersion(float newVersion) {
            this.newVersion = newVersion;
        }

        public void setSize(long size) {
            this.size = size;
        }
    }
}
