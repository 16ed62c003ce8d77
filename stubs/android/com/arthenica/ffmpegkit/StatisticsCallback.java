/*
 * Replaces StatisticsCallback of ffmpeg-kit (com.arthenica:ffmpeg-kit, not served here).
 */
package com.arthenica.ffmpegkit;

/**
 * Receives the progress of every ffmpeg session, on the session's thread.
 */
public interface StatisticsCallback {
    void apply(Statistics statistics);
}
