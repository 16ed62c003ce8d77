/*
 * Holds one reply shaped like the sample JSON in the class comment. It carries the echoed request
 * settings in RequestBean, the res and res_version strings, an _id, and a list of ResultBean
 * segments. Accessor names such as get_id and getRes_version keep the underscores of those keys.
 * Every field in all three classes is a String or a list of beans, so numbers and booleans arrive
 * as text and the caller must parse them. No class here checks, sorts or merges the segments.
 */
package com.solreto.note.recordPen.model;

import java.util.List;

public class SbcResult {

    /**
     * request : {"app_id":"","audio_channel":"1","audio_file_path":"","audio_id":"","audio_length":"","audio_type":"wav","channel":"0","debug":"false","duration":"","inversed_txt_smooth":"","lang":"cn","lm_id":"","phrase_file":"","rawrec":"","res":"","sample_bytes":"2","sample_rates":"16000","sensitive_words_lex_file":"","speaker_number":"","speaker_rates":"","task_type":"","use_aux":"false","use_fullstop":"true","use_inverse_txt":"false","use_metrics":"false","use_segment":"false","use_txt_smooth":"false","use_wpe":"false"}
     * res : accept
     * res_version : 0.2.2
     * result : [{"bg":"3.27","ed":"4.38","onebest":"喂 喂，喂！"},{"bg":"7.96","ed":"8.04","onebest":""},{"bg":"17.09","ed":"17.54","onebest":""},{"bg":"25.63","ed":"33.26","onebest":"十六进制你小孩对调饮不对缩朗的卡。"},{"bg":"41.47","ed":"54.88","onebest":"啊啊他传回什儿做的车不的等好的卯完鞠好弟兵不多要录的陆贾。"},{"bg":"59.57","ed":"63.15","onebest":"因仁同养人也不高显示士含人都。"},{"bg":"70.34","ed":"71.42","onebest":"而缩朗的调拣认为的。答案就是日料不"},{"bg":"73.23","ed":"76.46","onebest":"商共的电话勿好国家士电视说的等人慢慢的",""}]
     * _id : 159576835629127
     */

    private RequestBean request;
    /**
     * This top-level res is separate from RequestBean's own res field; each is set on its own.
     */
    private String res;
    private String res_version;
    /**
     * result is null until setResult is called. The sample has segments whose onebest is an empty
     * string, so code joining the texts must allow for blanks.
     */
    private List<ResultBean> result;
    /**
     * _id is kept as a String. The sample value has fifteen digits, more than an int can hold, so
     * parsing it would need Long.parseLong rather than Integer.parseInt.
     */
    private String _id;

    public RequestBean getRequest() {
        return request;
    }

    public String getRes() {
        return res;
    }

    public String getRes_version() {
        return res_version;
    }

    /**
     * Returns the stored list itself, so adding or removing entries through it changes this
     * object.
     */
    public List<ResultBean> getResult() {
        return result;
    }

    public String get_id() {
        return _id;
    }

    public void setRequest(RequestBean request) {
        this.request = request;
    }

    public void setRes(String res) {
        this.res = res;
    }

    public void setRes_version(String res_version) {
        this.res_version = res_version;
    }

    public void setResult(List<ResultBean> result) {
        this.result = result;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    /**
     * RequestBean is static, so it can be created without an SbcResult. Every setting is a String:
     * in the sample, flags read "true" or "false" and numbers such as sample_rates read "16000".
     * Testing or using them needs Boolean.parseBoolean or Integer.parseInt, and Integer.parseInt
     * throws NumberFormatException on the many empty values the sample shows.
     */
    public static class RequestBean {
        /**
         * app_id :
         * audio_channel : 1
         * audio_file_path :
         * audio_id :
         * audio_length :
         * audio_type : wav
         * channel : 0
         * debug : false
         * duration :
         * inversed_txt_smooth :
         * lang : cn
         * lm_id :
         * phrase_file :
         * rawrec :
         * res :
         * sample_bytes : 2
         * sample_rates : 16000
         * sensitive_words_lex_file :
         * speaker_number :
         * speaker_rates :
         * task_type :
         * use_aux : false
         * use_fullstop : true
         * use_inverse_txt : false
         * use_metrics : false
         * use_segment : false
         * use_txt_smooth : false
         * use_wpe : false
         */

        private String app_id;
        private String audio_channel;
        private String audio_file_path;
        private String audio_id;
        private String audio_length;
        private String audio_type;
        private String channel;
        private String debug;
        private String duration;
        private String inversed_txt_smooth;
        private String lang;
        private String lm_id;
        private String phrase_file;
        private String rawrec;
        private String res;
        /**
         * sample_bytes holds text such as "2". Integer.parseInt("2") gives 2, but an empty or null
         * value must be handled before parsing.
         */
        private String sample_bytes;
        private String sample_rates;
        private String sensitive_words_lex_file;
        private String speaker_number;
        private String speaker_rates;
        private String task_type;
        /**
         * All the use_ flags are Strings. Boolean.parseBoolean returns true only for "true",
         * ignoring case, so "false", "" and null all read as false.
         */
        private String use_aux;
        private String use_fullstop;
        private String use_inverse_txt;
        private String use_metrics;
        private String use_segment;
        private String use_txt_smooth;
        private String use_wpe;

        public String getApp_id() {
            return app_id;
        }

        public String getAudio_channel() {
            return audio_channel;
        }

        public String getAudio_file_path() {
            return audio_file_path;
        }

        public String getAudio_id() {
            return audio_id;
        }

        public String getAudio_length() {
            return audio_length;
        }

        public String getAudio_type() {
            return audio_type;
        }

        public String getChannel() {
            return channel;
        }

        /**
         * Returns the raw text, for example "false", not a boolean, so an if test needs
         * Boolean.parseBoolean around it.
         */
        public String getDebug() {
            return debug;
        }

        public String getDuration() {
            return duration;
        }

        public String getInversed_txt_smooth() {
            return inversed_txt_smooth;
        }

        public String getLang() {
            return lang;
        }

        public String getLm_id() {
            return lm_id;
        }

        public String getPhrase_file() {
            return phrase_file;
        }

        public String getRawrec() {
            return rawrec;
        }

        public String getRes() {
            return res;
        }

        public String getSample_bytes() {
            return sample_bytes;
        }

        /**
         * Returns the text unchanged. For the sample value "16000", Integer.parseInt yields 16000,
         * while "" would throw NumberFormatException.
         */
        public String getSample_rates() {
            return sample_rates;
        }

        public String getSensitive_words_lex_file() {
            return sensitive_words_lex_file;
        }

        public String getSpeaker_number() {
            return speaker_number;
        }

        public String getSpeaker_rates() {
            return speaker_rates;
        }

        public String getTask_type() {
            return task_type;
        }

        public String getUse_aux() {
            return use_aux;
        }

        public String getUse_fullstop() {
            return use_fullstop;
        }

        public String getUse_inverse_txt() {
            return use_inverse_txt;
        }

        public String getUse_metrics() {
            return use_metrics;
        }

        public String getUse_segment() {
            return use_segment;
        }

        public String getUse_txt_smooth() {
            return use_txt_smooth;
        }

        public String getUse_wpe() {
            return use_wpe;
        }

        /**
         * The setters store any text, including null or "", without checks, and the getters return
         * exactly what was stored.
         */
        public void setApp_id(String app_id) {
            this.app_id = app_id;
        }

        public void setAudio_channel(String audio_channel) {
            this.audio_channel = audio_channel;
        }

        public void setAudio_file_path(String audio_file_path) {
            this.audio_file_path = audio_file_path;
        }

        public void setAudio_id(String audio_id) {
            this.audio_id = audio_id;
        }

        public void setAudio_length(String audio_length) {
            this.audio_length = audio_length;
        }

        public void setAudio_type(String audio_type) {
            this.audio_type = audio_type;
        }

        public void setChannel(String channel) {
            this.channel = channel;
        }

        public void setDebug(String debug) {
            this.debug = debug;
        }

        public void setDuration(String duration) {
            this.duration = duration;
        }

        public void setInversed_txt_smooth(String inversed_txt_smooth) {
            this.inversed_txt_smooth = inversed_txt_smooth;
        }

        public void setLang(String lang) {
            this.lang = lang;
        }

        public void setLm_id(String lm_id) {
            this.lm_id = lm_id;
        }

        public void setPhrase_file(String phrase_file) {
            this.phrase_file = phrase_file;
        }

        public void setRawrec(String rawrec) {
            this.rawrec = rawrec;
        }

        public void setRes(String res) {
            this.res = res;
        }

        public void setSample_bytes(String sample_bytes) {
            this.sample_bytes = sample_bytes;
        }

        public void setSample_rates(String sample_rates) {
            this.sample_rates = sample_rates;
        }

        public void setSensitive_words_lex_file(String sensitive_words_lex_file) {
            this.sensitive_words_lex_file = sensitive_words_lex_file;
        }

        public void setSpeaker_number(String speaker_number) {
            this.speaker_number = speaker_number;
        }

        public void setSpeaker_rates(String speaker_rates) {
            this.speaker_rates = speaker_rates;
        }

        public void setTask_type(String task_type) {
            this.task_type = task_type;
        }

        public void setUse_aux(String use_aux) {
            this.use_aux = use_aux;
        }

        public void setUse_fullstop(String use_fullstop) {
            this.use_fullstop = use_fullstop;
        }

        public void setUse_inverse_txt(String use_inverse_txt) {
            this.use_inverse_txt = use_inverse_txt;
        }

        public void setUse_metrics(String use_metrics) {
            this.use_metrics = use_metrics;
        }

        public void setUse_segment(String use_segment) {
            this.use_segment = use_segment;
        }

        public void setUse_txt_smooth(String use_txt_smooth) {
            this.use_txt_smooth = use_txt_smooth;
        }

        public void setUse_wpe(String use_wpe) {
            this.use_wpe = use_wpe;
        }
    }

    /**
     * ResultBean is one static entry of the result list, with bg, ed and onebest held as Strings.
     * In the sample, bg and ed are written as decimals such as "3.27", so they must be compared
     * after Double.parseDouble. Compared as Strings they sort by character, which puts "17.09"
     * before "7.96".
     */
    public static class ResultBean {
        /**
         * bg : 3.27
         * ed : 4.38
         * onebest : 喂 喂，喂！
         */

        private String bg;
        private String ed;
        private String onebest;

        public String getBg() {
            return bg;
        }

        public String getEd() {
            return ed;
        }

        /**
         * onebest can be "" for a segment, as several sample entries show.
         */
        public String getOnebest() {
            return onebest;
        }

        /**
         * No check ties bg to ed; each is stored exactly as given, whatever their relative values.
         */
        public void setBg(String bg) {
            this.bg = bg;
        }

        public void setEd(String ed) {
            this.ed = ed;
        }

        public void setOnebest(String onebest) {
            this.onebest = onebest;
        }
    }
}
