/*
 * Replaces Log of ffmpeg-kit (com.arthenica:ffmpeg-kit, not served here): one line printed by
 * ffmpeg.
 */
package com.arthenica.ffmpegkit;

/**
 * One output line of a session.
 */
public class Log {

    private final long sessionId;
    private final String message;

    public Log(long sessionId, String message) {
        this.sessionId = sessionId;
        this.message = message;
    }

    public long getSessionId() {
        return sessionId;
    }

    public String getMessage() {
        return message;
    }
}
