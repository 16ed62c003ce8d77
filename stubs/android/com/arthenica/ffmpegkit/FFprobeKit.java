/*
 * Replaces FFprobeKit of ffmpeg-kit (com.arthenica:ffmpeg-kit, not served here): runs Debian's
 * ffprobe (package "ffmpeg").
 */
package com.arthenica.ffmpegkit;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads what a media file holds.
 */
public class FFprobeKit {

    private static final Pattern NUMBER = Pattern.compile("^\\s*(\\d+(?:\\.\\d+)?)\\s*$", Pattern.MULTILINE);

    private FFprobeKit() {
    }

    /** Probes a file and waits; the session's media information is null when ffprobe failed. */
    public static FFprobeSession getMediaInformation(String path) {
        FFprobeSession session = new FFprobeSession(new String[]{
                "-v", "error", "-show_entries", "format=duration",
                "-of", "default=noprint_wrappers=1:nokey=1", path});
        session.run();
        if (ReturnCode.isSuccess(session.getReturnCode())) {
            Matcher duration = NUMBER.matcher(session.getOutput());
            session.setMediaInformation(new MediaInformation(path, duration.find() ? duration.group(1) : null));
        }
        return session;
    }
}
