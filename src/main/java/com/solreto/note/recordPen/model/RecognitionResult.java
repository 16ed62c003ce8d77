/*
 * Holds a recognition result as a top-level sc string and a ws list of WsBean entries, each with
 * its own sc, label, pinyin, w and boundary strings. Every value is stored and returned as a
 * String without parsing, so any numeric reading happens outside this class.
 */
package com.solreto.note.recordPen.model;

import java.util.List;

/**
 * 识别后的数据UI展示类
 */
public class RecognitionResult {

    private String sc;
    /**
     * Returned by reference and null until set.
     */
    private List<WsBean> ws;

    public String getSc() {
        return sc;
    }

    public List<WsBean> getWs() {
        return ws;
    }

    public void setSc(String sc) {
        this.sc = sc;
    }

    public void setWs(List<WsBean> ws) {
        this.ws = ws;
    }

    /**
     * Each entry's fields are independent; nothing checks that label, pinyin or boundary is
     * present when w is set.
     */
    public static class WsBean {
        private String sc;
        private String label;
        private String pinyin;
        private String w;
        private String boundary;

        public String getBoundary() {
            return boundary;
        }

        public String getLabel() {
            return label;
        }

        public String getPinyin() {
            return pinyin;
        }

        public String getSc() {
            return sc;
        }

        public String getW() {
            return w;
        }

        public void setBoundary(String boundary) {
            this.boundary = boundary;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public void setPinyin(String pinyin) {
            this.pinyin = pinyin;
        }

        public void setSc(String sc) {
            this.sc = sc;
        }

        public void setW(String w) {
            this.w = w;
        }
    }
}
