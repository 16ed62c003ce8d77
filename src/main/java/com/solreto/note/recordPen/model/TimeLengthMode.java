/*
 * Holds three time-length entries for a user, named offline, serialNumInfo and online. Each is a
 * nested TimeLengthDTO carrying an end time, a status, a bind flag, a key and a lifetime flag.
 * Both classes implement Serializable and override toString, so the outer string embeds each
 * entry's own rendering.
 */
package com.solreto.note.recordPen.model;

import java.io.Serializable;

public class TimeLengthMode implements Serializable  {

    /**
     * Any of the three entries may be null. The toString concatenation then prints the word null
     * instead of throwing.
     */
    private TimeLengthDTO offline;
    private TimeLengthDTO serialNumInfo;
    private TimeLengthDTO online;

    public TimeLengthDTO getOffline() {
        return offline;
    }

    public TimeLengthDTO getOnline() {
        return online;
    }

    public TimeLengthDTO getSerialNumInfo() {
        return serialNumInfo;
    }

    public void setOffline(TimeLengthDTO offline) {
        this.offline = offline;
    }

    public void setOnline(TimeLengthDTO online) {
        this.online = online;
    }

    public void setSerialNumInfo(TimeLengthDTO serialNumInfo) {
        this.serialNumInfo = serialNumInfo;
    }

    @Override
    public String toString() {
        return "TimeLengthMode{" +
                "offline=" + offline +
                ", serialNumInfo=" + serialNumInfo +
                ", online=" + online +
                '}';
    }

    /**
     * Static, so an entry can be created and serialized without an outer instance. Neither class
     * declares a serialVersionUID, so the runtime computes one from the class shape. Adding or
     * removing fields can then stop older serialized objects from being read.
     */
    public static class TimeLengthDTO implements Serializable {

        /**
         * A long value whose unit and epoch are not fixed by this class.
         */
        private long endTime; // 结束时间
        private int status;
        private int isBind; // 是否绑定
        private String key;
        private int isLifetime; // 是否终身

        public long getEndTime() {
            return endTime;
        }

        public int getIsBind() {
            return isBind;
        }

        public int getIsLifetime() {
            return isLifetime;
        }

        public String getKey() {
            return key;
        }

        public int getStatus() {
            return status;
        }

        public void setEndTime(long endTime) {
            this.endTime = endTime;
        }

        public void setIsBind(int isBind) {
            this.isBind = isBind;
        }

        public void setIsLifetime(int isLifetime) {
            this.isLifetime = isLifetime;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        @Override
        public String toString() {
            // Only key is wrapped in quotes. For example, key abc renders as key='abc', and a null
            // key renders as key='null'.
            return "TimeLengthDTO{" +
                    "endTime=" + endTime +
                    ", status=" + status +
                    ", isBind=" + isBind +
                    ", key='" + key + '\'' +
                    ", isLifetime=" + isLifetime +
                    '}';
        }
    }
}
