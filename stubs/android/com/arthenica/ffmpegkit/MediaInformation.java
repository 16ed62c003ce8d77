/*
 * Replaces MediaInformation of ffmpeg-kit (com.arthenica:ffmpeg-kit, not served here).
 */
package com.arthenica.ffmpegkit;

/**
 * What ffprobe tells of a file: its path and its duration in seconds, as ffprobe prints it.
 */
public class MediaInformation {

    private final String filename;
    private final String duration;

    MediaInformation(String filename, String duration) {
        this.filename = filename;
        this.duration = duration;
    }

    public String getFilename() {
        return filename;
    }

    /** The duration in seconds, for example "12.345000", or null when ffprobe gave none. */
    public String getDuration() {
        return duration;
    }
}
