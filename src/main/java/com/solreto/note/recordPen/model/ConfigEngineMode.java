/*
 * Describes a response that names which engine code to use for ASR, TTS and MT, with a result flag
 * and message wrapped around a DataBean. The int constants give those codes, and the same numbers
 * appear in the per-region settings held by OtherBean and ZhBean, which have identical fields.
 * defaultJson is a ready-made response text with this same shape, and both of its regions carry
 * the same values. Getters and setters only move values, and nothing checks that a code falls
 * inside the constant ranges.
 */
package com.solreto.note.recordPen.model;

import java.io.Serializable;

public class ConfigEngineMode implements Serializable {

    /**
     * The three families share numbers (ASR_BAIDU, TTS_BAIDU and MT_BAIDU are all 3), so a bare
     * int does not say which family it belongs to; the field it came from (asr, tts or mt) decides
     * that.
     */
    public static final int ASR_GOOGLE=1;
    public static final int ASR_MICROSOFT=2;
    public static final int ASR_BAIDU=3;
    public static final int ASR_IFLYTEK=4;
    public static final int ASR_ALI=5;

    public static final int TTS_GOOGLE=1;
    public static final int TTS_MICROSOFT=2;
    public static final int TTS_BAIDU=3;
    public static final int TTS_IFLYTEK=4;


    public static final int MT_GOOGLE=1;
    public static final int MT_MICROSOFT=2;
    public static final int MT_BAIDU=3;
    public static final int MT_IFLYTEK=4;


    /**
     * The other and zh blocks quote every number as a JSON string ("2") while OtherBean and ZhBean
     * declare int fields, so a parser reading this text into the class must accept numeric
     * strings; for example other.asr "2" equals ASR_MICROSOFT and other.tts "1" equals TTS_GOOGLE.
     */
    public static final String defaultJson ="{\n" +
            "    \"data\": {\n" +
            "        \"china\": false,\n" +
            "        \"descs\": \"1：谷歌 2：微软 3：百度 4：科大讯飞 5：IOS自带TTS\",\n" +
            "        \"ip\": \"203.0.113.66\",\n" +
            "        \"other\": {\n" +
            "            \"asr\": \"2\",\n" +
            "            \"freeModel\": \"2\",\n" +
            "            \"microUrl\": \"3\",\n" +
            "            \"mt\": \"2\",\n" +
            "            \"tts\": \"1\"\n" +
            "        },\n" +
            "        \"zh\": {\n" +
            "            \"asr\": \"2\",\n" +
            "            \"freeModel\": \"2\",\n" +
            "            \"microUrl\": \"3\",\n" +
            "            \"mt\": \"2\",\n" +
            "            \"tts\": \"1\"\n" +
            "        }\n" +
            "    },\n" +
            "    \"message\": \"success\",\n" +
            "    \"result\": 1\n" +
            "}";

    /**
     * data stays null until set, so check getData() before reaching into other or zh.
     */
    private DataBean data;
    private String message;
    /**
     * result reads 0 when never set, which differs from the 1 carried by defaultJson.
     */
    private int result;

    public DataBean getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public int getResult() {
        return result;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setResult(int result) {
        this.result = result;
    }

    /**
     * Groups the china flag, descs text, ip string and the two setting blocks other and zh;
     * nothing here chooses between the blocks by china.
     */
    public static class DataBean {
        /**
         * china : false
         * descs : 1：谷歌 2：微软 3：百度 4：科大讯飞 5：IOS自带TTS
         * other : {"asr":"2","freeModel":"2","microUrl":"3","mt":"2","tts":"1"}
         * zh : {"asr":"2","freeModel":"2","microUrl":"3","mt":"2","tts":"1"}
         */

        private boolean china;
        /**
         * descs is free text, and the code never parses it into the constants.
         */
        private String descs;
        private String ip;
        private OtherBean other;
        private ZhBean zh;

        public String getDescs() {
            return descs;
        }

        public String getIp() {
            return ip;
        }

        public OtherBean getOther() {
            return other;
        }

        public ZhBean getZh() {
            return zh;
        }

        public boolean isChina() {
            return china;
        }

        public void setChina(boolean china) {
            this.china = china;
        }

        public void setDescs(String descs) {
            this.descs = descs;
        }

        public void setIp(String ip) {
            this.ip = ip;
        }

        public void setOther(OtherBean other) {
            this.other = other;
        }

        public void setZh(ZhBean zh) {
            this.zh = zh;
        }

        /**
         * Its asr, mt and tts ints compare directly with the matching constant family, so with the
         * default values getAsr() == ASR_MICROSOFT; freeModel and microUrl have no constants here.
         */
        public static class OtherBean {
            /**
             * asr : 2
             * freeModel : 2
             * microUrl : 3
             * mt : 2
             * tts : 1
             */

            private int asr;
            private int freeModel;
            private int microUrl;
            private int mt;
            private int tts;

            public int getAsr() {
                return asr;
            }

            public int getFreeModel() {
                return freeModel;
            }

            public int getMicroUrl() {
                return microUrl;
            }

            public int getMt() {
                return mt;
            }

            public int getTts() {
                return tts;
            }

            public void setAsr(int asr) {
                this.asr = asr;
            }

            public void setFreeModel(int freeModel) {
                this.freeModel = freeModel;
            }

            public void setMicroUrl(int microUrl) {
                this.microUrl = microUrl;
            }

            public void setMt(int mt) {
                this.mt = mt;
            }

            public void setTts(int tts) {
                this.tts = tts;
            }
        }

        /**
         * Has the same five int fields as OtherBean but is a separate type, so code that handles
         * both needs two branches; an unset field reads 0, which matches no constant.
         */
        public static class ZhBean {
            /**
             * asr : 2
             * freeModel : 2
             * microUrl : 3
             * mt : 2
             * tts : 1
             */

            private int asr;
            private int freeModel;
            private int microUrl;
            private int mt;
            private int tts;

            public int getAsr() {
                return asr;
            }

            public int getFreeModel() {
                return freeModel;
            }

            public int getMicroUrl() {
                return microUrl;
            }

            public int getMt() {
                return mt;
            }

            public int getTts() {
                return tts;
            }

            public void setAsr(int asr) {
                this.asr = asr;
            }

            public void setFreeModel(int freeModel) {
                this.freeModel = freeModel;
            }

            public void setMicroUrl(int microUrl) {
                this.microUrl = microUrl;
            }

            public void setMt(int mt) {
                this.mt = mt;
            }

            public void setTts(int tts) {
                this.tts = tts;
            }
        }
    }
}
