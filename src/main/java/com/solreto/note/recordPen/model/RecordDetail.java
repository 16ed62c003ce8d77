/*
 * Wraps one record's detail response: a FileobjBean with the file's data, a message string and an
 * int status. Accessors store and return values unchanged, and toString delegates to
 * FileobjBean.toString for the nested object.
 */
package com.solreto.note.recordPen.model;

import java.io.Serializable;

/**
 * Java serialization also covers fileobj, because FileobjBean implements Serializable, provided
 * that its fromble value is serializable.
 */
public class RecordDetail implements Serializable {

    private FileobjBean fileobj;
    private String message;

    /**
     * Set and read through its accessors but left out of toString, which prints only fileobj and
     * message.
     */
    private int status;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public FileobjBean getFileobj() {
        return fileobj;
    }

    public String getMessage() {
        return message;
    }

    public void setFileobj(FileobjBean fileobj) {
        this.fileobj = fileobj;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "RecordDetail{" +
                "fileobj=" + fileobj +
                ", message='" + message + '\'' +
                '}';
    }

    /**
     * Most values, including createtime, timelength and fileSize, are kept as Strings, so any
     * arithmetic or comparison on them needs parsing first; isConvert is the only int.
     */
    public static class FileobjBean implements Serializable {
        private String fileid;
        private String title;
        private String createtime;
        private String place;
        private String timelength;
        private int isConvert;
        private String content;
        private String voice;
        private String fileSize;
        /**
         * Typed as Object, so any value can be stored, and code reading it must cast it before
         * use.
         */
        private Object fromble;
        private String taskId;
        private String translateContent;
        private String field2;

        public String getContent() {
            return content;
        }

        public String getCreatetime() {
            return createtime;
        }

        public String getField2() {
            return field2;
        }

        public String getFileSize() {
            return fileSize;
        }

        public String getFileid() {
            return fileid;
        }

        public Object getFromble() {
            return fromble;
        }

        public int getIsConvert() {
            return isConvert;
        }

        public String getPlace() {
            return place;
        }

        public String getTaskId() {
            return taskId;
        }

        public String getTimelength() {
            return timelength;
        }

        public String getTitle() {
            return title;
        }

        public String getTranslateContent() {
            return translateContent;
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

        public void setField2(String field2) {
            this.field2 = field2;
        }

        public void setFileSize(String fileSize) {
            this.fileSize = fileSize;
        }

        public void setFileid(String fileid) {
            this.fileid = fileid;
        }

        public void setFromble(Object fromble) {
            this.fromble = fromble;
        }

        public void setIsConvert(int isConvert) {
            this.isConvert = isConvert;
        }

        public void setPlace(String place) {
            this.place = place;
        }

        public void setTaskId(String taskId) {
            this.taskId = taskId;
        }

        public void setTimelength(String timelength) {
            this.timelength = timelength;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setTranslateContent(String translateContent) {
            this.translateContent = translateContent;
        }

        public void setVoice(String voice) {
            this.voice = voice;
        }

        @Override
        public String toString() {
            // Prints all thirteen fields; fromble appears through its own toString, and null
            // fields print as the text null.
            return "FileobjBean{" +
                    "fileid='" + fileid + '\'' +
                    ", title='" + title + '\'' +
                    ", createtime='" + createtime + '\'' +
                    ", place='" + place + '\'' +
                    ", timelength='" + timelength + '\'' +
                    ", isConvert=" + isConvert +
                    ", content='" + content + '\'' +
                    ", voice='" + voice + '\'' +
                    ", fileSize='" + fileSize + '\'' +
                    ", fromble=" + fromble +
                    ", taskId='" + taskId + '\'' +
                    ", translateContent='" + translateContent + '\'' +
                    ", field2='" + field2 + '\'' +
                    '}';
        }
    }
}
