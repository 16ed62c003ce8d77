/*
 * Serializable data holder for a record's details, set and read through one getter and one setter
 * per field, with no checks or derived values. It carries all fifteen fields of
 * RecordDetailService under the same names and types. It adds eight more: audioFrameDatas,
 * audioType, isUploadOss, languages, place, segmentsContent, taskId and taskStatus. Four of the
 * added fields are typed as Object, so their content is whatever the code that fills them stores.
 */
package com.solreto.note.recordPen.model;

import java.io.Serializable;

public class RecordSummarizeDetail implements Serializable {

    /**
     * audioFrameDatas is typed as Object, so readers must check its runtime type before casting.
     * Java serialization of this class succeeds only if the stored value is itself Serializable.
     * isUploadOss, place and taskStatus follow the same rule.
     */
    private Object audioFrameDatas;
    /**
     * audioType and the three is- flags are plain ints; nothing here limits their range.
     */
    private int audioType;
    private String conspectus;
    private String content;
    /**
     * createTime is an int, as in RecordDetailService, but a String in RecordMessage, so moving it
     * into RecordMessage needs a conversion.
     */
    private int createTime;
    private int dirId;
    private String fileId;
    private int fileSize;
    private int isConspectus;
    private int isSummary;
    private int isTranscription;
    private Object isUploadOss;
    /**
     * languages is held as a single String; this class neither splits nor parses it.
     */
    private String languages;
    private int modifyTime;
    private Object place;
    private String segmentsContent;
    private String summary;
    /**
     * taskId is a String, the same type RecordMessage uses for its taskId, so it copies across
     * without conversion.
     */
    private String taskId;
    private Object taskStatus;
    private int timeLength;
    private String title;
    private int uid;
    private String voice;

    /**
     * Returns the reference held in the field, not a copy. If that object is mutable, changes made
     * through it show up in this instance.
     */
    public Object getAudioFrameDatas() {
        return this.audioFrameDatas;
    }

    public int getAudioType() {
        return this.audioType;
    }

    public String getConspectus() {
        return this.conspectus;
    }

    public String getContent() {
        return this.content;
    }

    public int getCreateTime() {
        return this.createTime;
    }

    public int getDirId() {
        return this.dirId;
    }

    public String getFileId() {
        return this.fileId;
    }

    public int getFileSize() {
        return this.fileSize;
    }

    public int getIsConspectus() {
        return this.isConspectus;
    }

    public int getIsSummary() {
        return this.isSummary;
    }

    public int getIsTranscription() {
        return this.isTranscription;
    }

    public Object getIsUploadOss() {
        return this.isUploadOss;
    }

    public String getLanguages() {
        return this.languages;
    }

    public int getModifyTime() {
        return this.modifyTime;
    }

    public Object getPlace() {
        return this.place;
    }

    public String getSegmentsContent() {
        return this.segmentsContent;
    }

    public String getSummary() {
        return this.summary;
    }

    public String getTaskId() {
        return this.taskId;
    }

    /**
     * Returns the stored Object as is. With its concrete type unknown here, callers compare it
     * with equals after an instanceof check, not by casting blindly.
     */
    public Object getTaskStatus() {
        return this.taskStatus;
    }

    public int getTimeLength() {
        return this.timeLength;
    }

    public String getTitle() {
        return this.title;
    }

    public int getUid() {
        return this.uid;
    }

    public String getVoice() {
        return this.voice;
    }

    public void setAudioFrameDatas(Object audioFrameDatas) {
        this.audioFrameDatas = audioFrameDatas;
    }

    public void setAudioType(int audioType) {
        this.audioType = audioType;
    }

    public void setConspectus(String conspectus) {
        this.conspectus = conspectus;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreateTime(int createTime) {
        this.createTime = createTime;
    }

    public void setDirId(int dirId) {
        this.dirId = dirId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public void setIsConspectus(int isConspectus) {
        this.isConspectus = isConspectus;
    }

    public void setIsSummary(int isSummary) {
        this.isSummary = isSummary;
    }

    public void setIsTranscription(int isTranscription) {
        this.isTranscription = isTranscription;
    }

    public void setIsUploadOss(Object isUploadOss) {
        this.isUploadOss = isUploadOss;
    }

    public void setLanguages(String languages) {
        this.languages = languages;
    }

    public void setModifyTime(int modifyTime) {
        this.modifyTime = modifyTime;
    }

    public void setPlace(Object place) {
        this.place = place;
    }

    public void setSegmentsContent(String segmentsContent) {
        this.segmentsContent = segmentsContent;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public void setTaskStatus(Object taskStatus) {
        this.taskStatus = taskStatus;
    }

    public void setTimeLength(int timeLength) {
        this.timeLength = timeLength;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setVoice(String voice) {
        this.voice = voice;
    }
}
