/*
 * Replaces ReturnCode of ffmpeg-kit (com.arthenica:ffmpeg-kit, not served here): the exit value
 * of an ffmpeg or ffprobe run.
 */
package com.arthenica.ffmpegkit;

/**
 * Exit value of a session; 0 is success, 255 cancel.
 */
public class ReturnCode {

    public static final int SUCCESS = 0;
    public static final int CANCEL = 255;

    private final int value;

    public ReturnCode(int value) {
        this.value = value;
    }

    /** True when the code is not null and its value is 0. */
    public static boolean isSuccess(ReturnCode returnCode) {
        return returnCode != null && returnCode.getValue() == SUCCESS;
    }

    public int getValue() {
        return value;
    }

    public boolean isValueSuccess() {
        return value == SUCCESS;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
