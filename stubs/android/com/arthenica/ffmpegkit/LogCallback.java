/*
 * Replaces LogCallback of ffmpeg-kit (com.arthenica:ffmpeg-kit, not served here).
 */
package com.arthenica.ffmpegkit;

/**
 * Receives every output line of every session, on the session's thread.
 */
public interface LogCallback {
    void apply(Log log);
}
