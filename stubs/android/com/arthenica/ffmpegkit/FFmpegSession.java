/*
 * Replaces FFmpegSession of ffmpeg-kit (com.arthenica:ffmpeg-kit, not served here): one run of
 * Debian's ffmpeg.
 */
package com.arthenica.ffmpegkit;

/**
 * One run of ffmpeg with its arguments.
 */
public class FFmpegSession extends AbstractSession {

    FFmpegSession(String[] arguments) {
        super("ffmpeg", arguments);
    }
}
