/*
 * Holds one reply shaped like the sample JSON in the class comment: the errno and error strings
 * plus a nested DataBean, all set and read through plain accessors. Every value is a String,
 * including those the sample shows as numbers, so callers must parse them. Unlike the record
 * models, it does not implement Serializable.
 */
package com.solreto.note.recordPen.model;

public class SbcAsrResult {


    /**
     * data : {"bg":"0","ed":"8040","onebest":"喂 喂，喂！","sessionId":"cca559b4e810453bb9f6bffe11c87efc","speaker":"spk0"}
     * errno : 0
     * error :
     */

    private DataBean data;
    /**
     * Compare errno with String.equals rather than ==. == compares references, and text read from
     * a reply is generally a distinct String object, so == can be false even when the text
     * matches.
     */
    private String errno;
    private String error;

    public DataBean getData() {
        return data;
    }

    public String getErrno() {
        return errno;
    }

    public String getError() {
        return error;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public void setErrno(String errno) {
        this.errno = errno;
    }

    public void setError(String error) {
        this.error = error;
    }

    /**
     * DataBean is static, so it can be created without an enclosing SbcAsrResult. getData returns
     * null if no DataBean was set.
     */
    public static class DataBean {
        /**
         * bg : 0
         * ed : 8040
         * onebest : 喂 喂，喂！
         * sessionId : cca559b4e810453bb9f6bffe11c87efc
         * speaker : spk0
         */

        private String bg;
        private String ed;
        private String onebest;
        private String sessionId;
        private String speaker;

        public String getBg() {
            return bg;
        }

        public String getEd() {
            return ed;
        }

        public String getOnebest() {
            return onebest;
        }

        public String getSessionId() {
            return sessionId;
        }

        public String getSpeaker() {
            return speaker;
        }

        public void setBg(String bg) {
            this.bg = bg;
        }

        public void setEd(String ed) {
            this.ed = ed;
        }

        public void setOnebest(String onebest) {
            this.onebest = onebest;
        }

        public void setSessionId(String sessionId) {
            this.sessionId = sessionId;
        }

        public void setSpeaker(String speaker) {
            this.speaker = speaker;
        }
    }
}
