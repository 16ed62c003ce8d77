/*
 * Models one recognized speech segment: its full text, a confidence value, a speaker number,
 * millisecond offset and duration, a locale, and a list of Words. Each Words entry carries its own
 * text and millisecond timing. The class stores these as given and derives nothing, such as end
 * times or joined text.
 */
package com.solreto.note.recordPen.model;

import java.util.List;

public class TranscriptionBean {

        private String text; // 总的文本
        private double confidence; // 准确性
        /**
         * A primitive long, so an unset speaker reads as 0 and cannot be told apart from a speaker
         * numbered 0.
         */
        private long speaker; // 说话人
        /**
         * The segment end is not stored; it is offset plus duration. For example, an offset of
         * 1500 and a duration of 2300 end at 3800 ms.
         */
        private long offsetMilliseconds;
        private long durationMilliseconds;
        private String locale;
        /**
         * Null until set, and returned as the stored reference, so edits through getWords change
         * this segment.
         */
        private List<Words> words;

        public double getConfidence() {
            return confidence;
        }

        public long getDurationMilliseconds() {
            return durationMilliseconds;
        }

        public String getLocale() {
            return locale;
        }

        public long getOffsetMilliseconds() {
            return offsetMilliseconds;
        }

        public long getSpeaker() {
            return speaker;
        }

        public String getText() {
            return text;
        }

        public List<Words> getWords() {
            return words;
        }

        public void setConfidence(double confidence) {
            this.confidence = confidence;
        }

        public void setDurationMilliseconds(long durationMilliseconds) {
            this.durationMilliseconds = durationMilliseconds;
        }

        public void setLocale(String locale) {
            this.locale = locale;
        }

        public void setOffsetMilliseconds(long offsetMilliseconds) {
            this.offsetMilliseconds = offsetMilliseconds;
        }

        public void setSpeaker(long speaker) {
            this.speaker = speaker;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setWords(List<Words> words) {
            this.words = words;
        }

        /**
         * A static nested class, so word entries can be built on their own. Their timing uses the
         * same millisecond fields as the enclosing segment, and nothing here checks that a word
         * falls inside its segment.
         */
        public static class Words {
            private String text;
            private long offsetMilliseconds;
            private long durationMilliseconds;

            public long getDurationMilliseconds() {
                return durationMilliseconds;
            }

            public long getOffsetMilliseconds() {
                return offsetMilliseconds;
            }

            public String getText() {
                return text;
            }

            public void setDurationMilliseconds(long durationMilliseconds) {
                this.durationMilliseconds = durationMilliseconds;
            }

            public void setOffsetMilliseconds(long offsetMilliseconds) {
                this.offsetMilliseconds = offsetMilliseconds;
            }

            public void setText(String text) {
                this.text = text;
            }
        }

}
