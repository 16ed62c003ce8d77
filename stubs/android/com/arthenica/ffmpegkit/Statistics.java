/*
 * Replaces Statistics of ffmpeg-kit (com.arthenica:ffmpeg-kit, not served here): the progress
 * that ffmpeg prints while it runs.
 */
package com.arthenica.ffmpegkit;

/**
 * Progress of a running session: the frame reached and the media time in milliseconds.
 */
public class Statistics {

    private final long sessionId;
    private final int videoFrameNumber;
    private final double time;

    public Statistics(long sessionId, int videoFrameNumber, double time) {
        this.sessionId = sessionId;
        this.videoFrameNumber = videoFrameNumber;
        this.time = time;
    }

    public long getSessionId() {
        return sessionId;
    }

    public int getVideoFrameNumber() {
        return videoFrameNumber;
    }

    public double getTime() {
        return time;
    }
}
