/*
 * Holds a conversion response: asr text, a message, an int state and a nested FileBean describing
 * one file record, matching the field sketch in the class comment. Both classes override toString,
 * so the whole result, nested file included, prints on one line. Values are stored as given, and
 * fields such as timelength and createtime stay strings.
 */
package com.solreto.note.recordPen.model;

public class FileConvertResult {

    /**
     * asr : string
     * file : {"content":"string","createtime":"string","field1":"string","fileid":"string","isConvert":0,"place":"string","timelength":"string","title":"string","voice":"string"}
     * message : string
     * state : 0
     */

    private String asr;
    private FileBean file;
    private String message;
    /**
     * state reads 0 when never set, so an unset value cannot be told from an explicit 0.
     */
    private int state;

    public String getAsr() {
        return asr;
    }

    public FileBean getFile() {
        return file;
    }

    public String getMessage() {
        return message;
    }

    public int getState() {
        return state;
    }

    public void setAsr(String asr) {
        this.asr = asr;
    }

    public void setFile(FileBean file) {
        this.file = file;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setState(int state) {
        this.state = state;
    }

    @Override
    public String toString() {
        // Concatenating file calls FileBean.toString, or prints null when file is null; with only
        // state 3 set this gives FileConvertResult{asr='null', file=null, message='null',
        // state=3}.
        return "FileConvertResult{" +
                "asr='" + asr + '\'' +
                ", file=" + file +
                ", message='" + message + '\'' +
                ", state=" + state +
                '}';
    }

    /**
     * One file record whose fields are all Strings except the int isConvert; an unset String stays
     * null and isConvert stays 0.
     */
    public static class FileBean {

        private String content;
        private String createtime;
        private String field1;
        private String fileid;
        /**
         * isConvert is an int, not a boolean; the class comment shows 0 for it, and nothing here
         * restricts it to 0 or 1.
         */
        private int isConvert;
        private String place;
        private String timelength;
        private String title;
        private String voice;

        public String getContent() {
            return content;
        }

        public String getCreatetime() {
            return createtime;
        }

        public String getField1() {
            return field1;
        }

        public String getFileid() {
            return fileid;
        }

        public int getIsConvert() {
            return isConvert;
        }

        public String getPlace() {
            return place;
        }

        public String getTimelength() {
            return timelength;
        }

        public String getTitle() {
            return title;
        }

        public String getVoice() {
            return voice;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setCreatetime(String createtime) {
            this.createtime = createtime;
        }

        public void setField1(String field1) {
            this.field1 = field1;
        }

        public void setFileid(String fileid) {
            this.fileid = fileid;
        }

        public void setIsConvert(int isConvert) {
            this.isConvert = isConvert;
        }

        public void setPlace(String place) {
            this.place = place;
        }

        public void setTimelength(String timelength) {
            this.timelength = timelength;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setVoice(String voice) {
            this.voice = voice;
        }

        @Override
        public String toString() {
            // Quotes every string field but not isConvert, so a null field prints as 'null' and
            // cannot be told from the literal text null.
            return "FileBean{" +
                    "content='" + content + '\'' +
                    ", createtime='" + createtime + '\'' +
                    ", field1='" + field1 + '\'' +
                    ", fileid='" + fileid + '\'' +
                    ", isConvert=" + isConvert +
                    ", place='" + place + '\'' +
                    ", timelength='" + timelength + '\'' +
                    ", title='" + title + '\'' +
                    ", voice='" + voice + '\'' +
                    '}';
        }
    }
}
