package com.solreto.note.recordPen.model;

import java.io.Serializable;

/**
 * serialVersionUID is fixed at 1, so compatible field changes keep older serialized instances
 * readable. The result payload sits in data.
 */
public class TxWxAsrCallbackJosn implements Serializable, Cloneable {

    /**
     *
     * 注释:腾讯离线包语音识别，结果回调
     */
    private static final long serialVersionUID = 1L;

    /**
     * data
     */
    private ResultData data;

    /**
     * msg
     */
    private String msg;

    /**
     * ret
     */
    private int ret;


    /**
     * 方法：获取 data
     * @return data
     */
    public ResultData getData() {
        // Returns the stored instance, not a copy. It may be null when no data was set, so check
        // before reading its fields.
        return data;
    }

    /**
     * 方法：设置 data
     * @param data data
     */
    public void setData(ResultData data) {
        this.data = data;
    }

    /**
     * 方法：获取 msg
     * @return msg
     */
    public String getMsg() {
        return msg;
    }

    /**
     * 方法：设置 msg
     * @param msg msg
     */
    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * 方法：获取 ret
     * @return ret
     */
    public int getRet() {
        // ret is a primitive int, so a missing value reads as 0.
        return ret;
    }

    /**
     * 方法：设置 ret
     * @param ret ret
     */
    public void setRet(int ret) {
        this.ret = ret;
    }

    /**
     * ResultData is a non-static inner class, so creating one needs an enclosing
     * TxWxAsrCallbackJosn instance, as in outer.new ResultData().
     */
    public class ResultData implements Serializable
    {

        /**
         * ack
         */
        private int ack;

        /**
         * end
         */
        private int end;

        /**
         * format
         */
        private int format;

        /**
         * is_final_res
         */
        private int is_final_res;

        /**
         * rate
         */
        private int rate;

        /**
         * speech_id
         */
        private String speech_id;

        /**
         * speech_text
         */
        private String speech_text;

        /**
         *  方法：获取 ack
         *  @return ack
         */
        public int getAck() {
            return ack;
        }

        /**
         * 方法：设置 ack
         * @param ack ack
         */
        public void setAck(int ack) {
            this.ack = ack;
        }

        /**
         * 方法：获取 end
         * @return end
         */
        public int getEnd() {
            return end;
        }

        /**
         * 方法：设置 end
         * @param end end
         */
        public void setEnd(int end) {
            this.end = end;
        }

        /**
         * 方法：获取 format
         * @return format
         */
        public int getFormat() {
            return format;
        }

        /**
         * 方法：设置 format
         * @param format format
         */
        public void setFormat(int format) {
            this.format = format;
        }

        /**
         * 方法：获取 is_final_res
         * @return is_final_res
         */
        public int getIs_final_res() {
            // is_final_res is an int flag, not a boolean. Like ack, end, format and rate, it reads
            // 0 when unset.
            return is_final_res;
        }

        /**
         * 方法：设置 is_final_res
         * @param is_final_res is_final_res
         */
        public void setIs_final_res(int is_final_res) {
            this.is_final_res = is_final_res;
        }

        /**
         * 方法：获取 rate
         * @return rate
         */
        public int getRate() {
            return rate;
        }

        /**
         * 方法：设置 rate
         * @param rate rate
         */
        public void setRate(int rate) {
            this.rate = rate;
        }

        /**
         * 方法：获取 speech_id
         * @return speech_id
         */
        public String getSpeech_id() {
            // Field names keep their underscores, so the accessors are getSpeech_id,
            // getIs_final_res and so on. Renaming a field means renaming its accessors too.
            return speech_id;
        }

        /**
         * 方法：设置 speech_id
         * @param speech_id speech_id
         */
        public void setSpeech_id(String speech_id) {
            this.speech_id = speech_id;
        }

        /**
         * 方法：获取 speech_text
         * @return speech_text
         */
        public String getSpeech_text() {
            return speech_text;
        }

        /**
         * 方法：设置 speech_text 
         * @param speech_text speech_text
         */
        public void setSpeech_text(String speech_text) {
            this.speech_text = speech_text;
        }


    }

}
