/*
 * Replaces FFmpegKit of ffmpeg-kit (com.arthenica:ffmpeg-kit, not served here): runs Debian's
 * ffmpeg (package "ffmpeg") with the given arguments.
 */
package com.arthenica.ffmpegkit;

/**
 * Runs ffmpeg, waiting for it or in the background.
 */
public class FFmpegKit {

    private FFmpegKit() {
    }

    /** Runs a command line (arguments only, without "ffmpeg") and waits for its end. */
    public static FFmpegSession execute(String command) {
        FFmpegSession session = new FFmpegSession(FFmpegKitConfig.parseArguments(command));
        session.run();
        return session;
    }

    /** Runs a command line in the background; the callback gets the ended session. */
    public static FFmpegSession executeAsync(String command, FFmpegSessionCompleteCallback completeCallback) {
        return executeWithArgumentsAsync(FFmpegKitConfig.parseArguments(command), completeCallback);
    }

    /** Runs with these arguments in the background; the callback gets the ended session. */
    public static FFmpegSession executeWithArgumentsAsync(String[] arguments, FFmpegSessionCompleteCallback completeCallback) {
        FFmpegSession session = new FFmpegSession(arguments);
        FFmpegKitConfig.EXECUTOR.execute(() -> {
            session.run();
            if (completeCallback != null) {
                completeCallback.apply(session);
            }
        });
        return session;
    }
}
