/*
 * Plain serializable data holder for one record's details. It has fifteen private fields, each
 * with a getter that returns it unchanged and a setter that overwrites it; there is no validation,
 * no default beyond Java's zero and null, and no link between fields. Every field is a String or
 * an int, so an instance can go through Java serialization as is. RecordSummarizeDetail has the
 * same fields with the same types, so values copy across directly. RecordMessage holds createTime
 * and uid as String, so moving them there needs a conversion.
 */
package com.solreto.note.recordPen.model;

import java.io.Serializable;

public class RecordDetailService implements Serializable {

    private String conspectus;
    private String content;
    /**
     * createTime is held as an int, so it cannot go above 2,147,483,647; the same limit applies to
     * fileSize, modifyTime and timeLength, and a larger value cannot be stored here.
     */
    private int createTime;
    private int dirId;
    private String fileId;
    private int fileSize;
    /**
     * The three is- flags are ints, not booleans; nothing here limits them to particular values,
     * so any int that is set comes back as given.
     */
    private int isConspectus;
    private int isSummary;
    private int isTranscription;
    private int modifyTime;
    private String summary;
    private int timeLength;
    private String title;
    private int uid;
    private String voice;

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

    public int getModifyTime() {
        return this.modifyTime;
    }

    public String getSummary() {
        return this.summary;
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

    public void setModifyTime(int modifyTime) {
        this.modifyTime = modifyTime;
    }

    public void setSummary(String summary) {
        this.summary = summary;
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
