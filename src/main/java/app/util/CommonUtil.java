package app.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solreto.note.AskApplication;

import java.util.List;
import java.util.Locale;

/**
 * Device facts sent in request headers, and small formatting helpers.
 */
public class CommonUtil {

    public static String getAppVersionName() {
        try {
            Context context = AskApplication.getContext();
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The phone's id (Settings.Secure.ANDROID_ID), sent as deviceSerial.
     */
    public static String getDeviceId() {
        String id = Settings.Secure.getString(AskApplication.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static void copyToClipboard(String text) {
        ClipboardManager clipboard = (ClipboardManager) AskApplication.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    /**
     * Milliseconds as m:ss, or h:mm:ss from one hour on.
     */
    public static String formatDuration(long millis) {
        long seconds = Math.max(0, millis) / 1000;
        if (seconds >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    public static String formatDuration(int millis) {
        return formatDuration((long) millis);
    }

    /**
     * The pen reports its battery as a level from 0 to 10; the screens show percent.
     */
    public static int mapLevelToValue(int level) {
        return Math.max(0, Math.min(100, level * 10));
    }

    public static String toJson(Object value) {
        return new Gson().toJson(value);
    }

    /**
     * Reads a JSON array of integers, as toJson writes it.
     */
    public static List<Integer> parseIntegerList(String json) {
        return new Gson().fromJson(json, new TypeToken<List<Integer>>() {
        }.getType());
    }
}
