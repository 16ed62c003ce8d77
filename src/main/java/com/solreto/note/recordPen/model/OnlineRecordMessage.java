/*
 * Holds one page of a server response listing online recordings: paging counters and a message at
 * the top level, plus a list of FilelistBean entries. Each entry mirrors one remote file, and its
 * convertLocal method builds a RecordMessage from an entry so that file can be handled through the
 * local record model. No field is checked or derived here; every value is whatever the setters or
 * a deserializer stored, and getFilelist returns null if nothing set the list.
 */
package com.solreto.note.recordPen.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 获取在线文件列表接口
 */
public class OnlineRecordMessage implements Serializable {

    /**
     * nextPage, pageNum, pageSize and counts are independent ints; nothing here computes one from
     * another or checks them against each other.
     */
    private int nextPage;
    private int counts;
    private int pageSize;
    private String message;
    private int pageNum;

    /**
     * Returned by reference from getFilelist, so a caller that adds or removes entries changes
     * this object's list.
     */
    private ArrayList<FilelistBean> filelist;

    public int getNextPage() {
        return nextPage;
    }

    public int getCounts() {
        return counts;
    }

    public int getPageSize() {
        return pageSize;
    }

    public String getMessage() {
        return message;
    }

    public int getPageNum() {
        return pageNum;
    }

    public ArrayList<FilelistBean> getFilelist() {
        return filelist;
    }

    public void setNextPage(int nextPage) {
        this.nextPage = nextPage;
    }

    public void setCounts(int counts) {
        this.counts = counts;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public void setFilelist(ArrayList<FilelistBean> filelist) {
        this.filelist = filelist;
    }

    @Override
    public String toString() {
        // The list prints through ArrayList.toString, and FilelistBean does not override toString,
        // so each entry appears as its class name and hash code rather than its fields.
        return "OnlineRecordMessage{" +
                "nextPage=" + nextPage +
                ", counts=" + counts +
                ", pageSize=" + pageSize +
                ", message='" + message + '\'' +
                ", pageNum=" + pageNum +
                ", filelist=" + filelist +
                '}';
    }

    /**
     * Times and sizes are kept as long, while isConvert, isTranscription, isConspectus and
     * isSummary are plain ints with no range check.
     */
    public static class FilelistBean {
        private int uid;
        private long fileSize;
        private int isConvert;
        private String title;
        private String fileId;
        private int dirId;
        private long createTime;
        private int audioType;
        private long modifyTime;
        private int isTranscription;
        private long uploadTime;
        private long timeLength;
        private String voice;
        private int isConspectus;
        private int isSummary;
        private List<Integer> audioFrameDatas;

        public int getUid() {
            return uid;
        }

        public long getFileSize() {
            return fileSize;
        }

        public int getIsConvert() {
            return isConvert;
        }

        public String getTitle() {
            return title;
        }

        public String getFileId() {
            return fileId;
        }

        public int getDirId() {
            return dirId;
        }

        public long getCreateTime() {
            return createTime;
        }

        public int getAudioType() {
            return audioType;
        }

        public long getModifyTime() {
            return modifyTime;
        }

        public int getIsTranscription() {
            return isTranscription;
        }

        public long getUploadTime() {
            return uploadTime;
        }

        public long getTimeLength() {
            return timeLength;
        }

        public String getVoice() {
            return voice;
        }

        public int getIsConspectus() {
            return isConspectus;
        }

        public int getIsSummary() {
            return isSummary;
        }

        public List<Integer> getAudioFrameDatas() {
            return audioFrameDatas;
        }

        public void setUid(int uid) {
            this.uid = uid;
        }

        public void setFileSize(long fileSize) {
            this.fileSize = fileSize;
        }

        public void setIsConvert(int isConvert) {
            this.isConvert = isConvert;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setFileId(String fileId) {
            this.fileId = fileId;
        }

        public void setDirId(int dirId) {
            this.dirId = dirId;
        }

        public void setCreateTime(long createTime) {
            this.createTime = createTime;
        }

        public void setAudioType(int audioType) {
            this.audioType = audioType;
        }

        public void setModifyTime(long modifyTime) {
            this.modifyTime = modifyTime;
        }

        public void setIsTranscription(int isTranscription) {
            this.isTranscription = isTranscription;
        }

        public void setUploadTime(long uploadTime) {
            this.uploadTime = uploadTime;
        }

        public void setTimeLength(long timeLength) {
            this.timeLength = timeLength;
        }

        public void setVoice(String voice) {
            this.voice = voice;
        }

        public void setIsConspectus(int isConspectus) {
            this.isConspectus = isConspectus;
        }

        public void setIsSummary(int isSummary) {
            this.isSummary = isSummary;
        }

        public void setAudioFrameDatas(List<Integer> audioFrameDatas) {
            this.audioFrameDatas = audioFrameDatas;
        }

        /**
         * Reads only from the item argument, never from the entry it is called on, so
         * a.convertLocal(b) converts b; passing null throws NullPointerException at the first
         * getter.
         */
        public RecordMessage convertLocal(FilelistBean item) {

            // uid, dirId, modifyTime, isTranscription, isConspectus and isSummary from the entry
            // are not carried into the record.
            RecordMessage record = new RecordMessage();

            // Marks the record as coming from the cloud and already in the success state, so it
            // starts as a finished remote file rather than a pending one.
            record.setFromCloud(1);
            record.setState(RecordMessage.MSG_STATE_SUCCESS);

            record.setCloudFileSize(item.getFileSize());
            record.setCliendId(item.getFileId());
            // Values with no remote counterpart get fixed placeholders: isNew "0", empty content,
            // address and taskId, and isTemporary 1.
            record.setIsNew("0");
            record.setContent("");
            record.setSeconds(item.getTimeLength());
            record.setAddress("");
            record.setName(item.getTitle());
            record.setDownloadUrl(item.getVoice());
            record.setTaskId("");
            record.setIsConvert(item.getIsConvert());
            record.setUploadTime(item.getUploadTime());
            record.setIsTemporary(1);
            record.setType(item.getAudioType());
            // The long timestamps become decimal strings, e.g. 12345L gives "12345"; the update
            // time is taken from uploadTime, not from modifyTime.
            record.setCreateTime(String.valueOf(item.getCreateTime()));
            record.setUpdateTime(String.valueOf(item.getUploadTime()));
            record.setAudioFrameDatas(item.getAudioFrameDatas());
            // A constant string literal, identical for every converted record rather than derived
            // from the entry.
            record.setOverdueTime("2543299587281");

            return record;
        }
    }
}
