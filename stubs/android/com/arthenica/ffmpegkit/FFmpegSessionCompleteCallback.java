/*
 * Replaces FFmpegSessionCompleteCallback of ffmpeg-kit (com.arthenica:ffmpeg-kit, not served here).
 */
package com.arthenica.ffmpegkit;

/**
 * Called once an asynchronous ffmpeg session has ended, on the session's thread.
 */
public interface FFmpegSessionCompleteCallback {
    void apply(FFmpegSession session);
}
