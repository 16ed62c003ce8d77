package com.solreto.note.recordPen.newUI.bean;

import java.util.List;

/**
 * One page of transcription (consumption) records. nextPage is the next page number, or 0 when
 * this is the last page.
 */
public class ResumeRecordBean {
    private int nextPage;
    private List<ConsumelistBean> recordList;

    public int getNextPage() {
        return nextPage;
    }

    public List<ConsumelistBean> getRecordList() {
        return recordList;
    }

    /**
     * One transcription: when (ms), of which file, status 1 finished / 2 failed, and the length of
     * the audio in seconds.
     */
    public static class ConsumelistBean {
        private long createTime;
        private String fileId;
        private int status;
        private long voiceLength;

        public long getCreateTime() {
            return createTime;
        }

        public String getFileId() {
            return fileId;
        }

        public int getStatus() {
            return status;
        }

        public long getVoiceLength() {
            return voiceLength;
        }
    }
}
