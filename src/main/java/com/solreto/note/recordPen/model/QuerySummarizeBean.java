package com.solreto.note.recordPen.model;

/**
 * One poll of a summary task (QUERY_SUMMARIZE): status 0 while it runs, 1 when done (then data
 * holds the results), 2 when it failed.
 */
public class QuerySummarizeBean {
    private int status;
    private Data data;

    public int getStatus() {
        return status;
    }

    public Data getData() {
        return data;
    }

    /** The results of a finished task: summary and overview as HTML, segments as JSON. */
    public static class Data {
        private String summary;
        private String conspectus;
        /** A JSON array of TranscriptionBean. */
        private String segmentsContent;

        public String getSummary() {
            return summary;
        }

        public String getConspectus() {
            return conspectus;
        }

        public String getSegmentsContent() {
            return segmentsContent;
        }
    }
}
