/*
 * Holds one recording's detail in flat form: identifiers, title, voice string, text content,
 * summary and conspectus, with size, time and length values as ints. Getters and setters pass
 * values through unchanged, and there is no toString override and no nested object. Every field is
 * a String or an int, so Java serialization covers the whole object.
 */
package com.solreto.note.recordPen.model;

import java.io.Serializable;

public class RecordDetailNew implements Serializable {

    private int uid;
    /**
     * fileSize, createTime, modifyTime and timeLength are ints and top out at 2147483647, while
     * OnlineRecordMessage.FilelistBean keeps the same-named values as long.
     */
    private int fileSize;
    private String content;
    private String summary;
    private String title;
    private String fileId;
    private int dirId;
    private int createTime;
    private int modifyTime;
    private int isTranscription;
    private int timeLength;
    private String conspectus;
    private String voice;
    /**
     * isConspectus and isSummary are set independently of the conspectus and summary strings;
     * nothing here keeps a flag in step with its text.
     */
    private int isConspectus;
    private int isSummary;

    public String getConspectus() {
        return conspectus;
    }

    public String getContent() {
        return content;
    }

    public int getCreateTime() {
        return createTime;
    }

    public int getDirId() {
        return dirId;
    }

    public String getFileId() {
        return fileId;
    }

    public int getFileSize() {
        return fileSize;
    }

    public int getIsConspectus() {
        return isConspectus;
    }

    public int getIsSummary() {
        return isSummary;
    }

    public int getIsTranscription() {
        return isTranscription;
    }

    public int getModifyTime() {
        return modifyTime;
    }

    public String getSummary() {
        return summary;
    }

    public int getTimeLength() {
        return timeLength;
    }

    public String getTitle() {
        return title;
    }

    public int getUid() {
        return uid;
    }

    public String getVoice() {
        return voice;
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
