/*
 * Records the result of submitting a summarize task: the recording file id, the task id and an int
 * uid. Each is stored and returned as set, with no checks.
 */
package com.solreto.note.recordPen.model;

public class SubmitSummarizeResultBean {

    private String fileId; // 录音文件 id
    private String taskId; // 任务 id
    private int uid;

    public String getFileId() {
        return fileId;
    }

    public String getTaskId() {
        return taskId;
    }

    public int getUid() {
        return uid;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }
}
