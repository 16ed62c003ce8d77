/*
 * Lists the five transcription states, each with a display description and an int code from 0 to
 * 4. Two static lookups scan values() and return null on a miss, and predicate methods group the
 * states for callers. toString combines description and code.
 */
package com.solreto.note.recordPen.model;

public enum TranscriptionStatus {
        // 未转写
        NOT_TRANSCRIBED("未转写", 0),
        // 上传中
        UPLOADING("转写中", 1),
        // 转写中
        TRANSCRIBING("转写中", 2),
        // 已转写
        TRANSCRIBED("转写完成", 3),
        // 转写失败
        FAILED("转写失败", 4);

        private final String description;
        private final int code;

        TranscriptionStatus(String description, int code) {
            this.description = description;
            this.code = code;
        }

        public String getDescription() {
            return description;
        }

        public int getCode() {
            return code;
        }

        /**
         * 根据状态码获取枚举
         * @param code 状态码
         * @return 对应的枚举值，找不到时返回 null
         */
        public static TranscriptionStatus fromCode(int code) {
            // A linear scan over five constants. The codes are distinct, so at most one matches.
            // An unknown code such as 7 returns null, so callers must check for it.
            for (TranscriptionStatus status : values()) {
                if (status.getCode() == code) {
                    return status;
                }
            }
            return null;
        }

        /**
         * 根据描述获取枚举
         * @param description 状态描述
         * @return 对应的枚举值，找不到时返回 null
         */
        public static TranscriptionStatus fromDescription(String description) {
            // UPLOADING and TRANSCRIBING share the same description, so this scan returns
            // UPLOADING for that text, because it comes first in values(); it never returns
            // TRANSCRIBING. A null argument matches nothing, because equals(null) is false, and
            // yields null.
            for (TranscriptionStatus status : values()) {
                if (status.getDescription().equals(description)) {
                    return status;
                }
            }
            return null;
        }

        /**
         * 检查是否可以开始转写
         * @return 如果可以开始转写返回 true，否则返回 false
         */
        public boolean canStartTranscription() {
            // FAILED counts as startable alongside NOT_TRANSCRIBED. A failed item can therefore be
            // started again, while UPLOADING, TRANSCRIBING and TRANSCRIBED cannot.
            return this == NOT_TRANSCRIBED || this == FAILED;
        }

        /**
         * 检查转写是否完成
         * @return 如果转写已完成返回 true，否则返回 false
         */
        public boolean isCompleted() {
            return this == TRANSCRIBED;
        }

        /**
         * 检查转写是否失败
         * @return 如果转写失败返回 true，否则返回 false
         */
        public boolean isFailed() {
            return this == FAILED;
        }

        /**
         * 检查是否正在转写中
         * @return 如果正在转写返回 true，否则返回 false
         */
        public boolean isTranscribing() {
            // True only for TRANSCRIBING, not for UPLOADING, even though both show the same
            // description.
            return this == TRANSCRIBING;
        }

        @Override
        public String toString() {
            // For example, FAILED prints as 转写失败(4).
            return description + "(" + code + ")";
        }
    }
