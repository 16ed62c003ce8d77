package app.util;

import android.util.Log;

/**
 * The app's log lines, under one tag.
 */
public class Logger {
    private static final String TAG = "SolretoNote";

    public static void debug(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void info(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void log(String message) {
        Log.v(TAG, String.valueOf(message));
    }
}
