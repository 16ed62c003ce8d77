package com.solreto.note.recordPen.model;

/**
 * The upload callback's answer, which OSS hands back as the body of the upload. data.status is 0
 * when the server refused the file, 1 when it was taken, 2 when the account's cloud space is full.
 */
public class UploadOssResult {
    private Data data;

    public Data getData() {
        return data;
    }

    /** The upload's outcome and, when taken, its time (epoch milliseconds). */
    public static class Data {
        private int status;
        private long uploadTime;

        public int getStatus() {
            return status;
        }

        public long getUploadTime() {
            return uploadTime;
        }
    }
}
