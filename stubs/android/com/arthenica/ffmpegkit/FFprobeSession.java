/*
 * Replaces FFprobeSession of ffmpeg-kit (com.arthenica:ffmpeg-kit, not served here): one run of
 * Debian's ffprobe.
 */
package com.arthenica.ffmpegkit;

/**
 * One run of ffprobe; a media-information run also holds what it found.
 */
public class FFprobeSession extends AbstractSession {

    private MediaInformation mediaInformation;

    FFprobeSession(String[] arguments) {
        super("ffprobe", arguments);
    }

    /** What the run found, or null when it failed. */
    public MediaInformation getMediaInformation() {
        return mediaInformation;
    }

    void setMediaInformation(MediaInformation mediaInformation) {
        this.mediaInformation = mediaInformation;
    }
}
