/*
 * Replaces SessionState of ffmpeg-kit (com.arthenica:ffmpeg-kit, not served here).
 */
package com.arthenica.ffmpegkit;

/**
 * Life of a session.
 */
public enum SessionState {
    CREATED, RUNNING, FAILED, COMPLETED
}
