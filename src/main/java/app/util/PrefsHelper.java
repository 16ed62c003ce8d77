package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Key-value settings kept in SharedPreferences, one preferences file per namespace ("askSpName").
 * Objects are stored as Base64 of their Java serialization, so they must be Serializable.
 */
public class PrefsHelper {
    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    private static SharedPreferences prefs(String namespace) {
        return context.getSharedPreferences(namespace, Context.MODE_PRIVATE);
    }

    /**
     * Returns the stored text, or null when nothing is stored.
     */
    public static String getString(String namespace, String key) {
        return prefs(namespace).getString(key, null);
    }

    public static String getStringOrDefault(String namespace, String key, String defaultValue) {
        return prefs(namespace).getString(key, defaultValue);
    }

    public static void putString(String namespace, String key, String value) {
        prefs(namespace).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String namespace, String key, boolean defaultValue) {
        return prefs(namespace).getBoolean(key, defaultValue);
    }

    public static void putBoolean(String namespace, String key, boolean value) {
        prefs(namespace).edit().putBoolean(key, value).apply();
    }

    /**
     * Returns the stored number, or 0 when nothing is stored.
     */
    public static long getLong(String namespace, String key) {
        return prefs(namespace).getLong(key, 0);
    }

    public static void putLong(String namespace, String key, long value) {
        prefs(namespace).edit().putLong(key, value).apply();
    }

    /**
     * Returns the stored object, or null when nothing (or nothing readable) is stored.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getObject(Context ctx, String namespace, String key) {
        String text = ctx.getSharedPreferences(namespace, Context.MODE_PRIVATE).getString(key, null);
        if (text == null || text.isEmpty()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.DEFAULT)))) {
            return (T) in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Stores the object; null removes the key.
     */
    public static void putObject(Context ctx, String namespace, String key, Object value) {
        SharedPreferences.Editor editor = ctx.getSharedPreferences(namespace, Context.MODE_PRIVATE).edit();
        if (value == null) {
            editor.remove(key).apply();
            return;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(value);
        } catch (Exception e) {
            throw new IllegalArgumentException("Not serializable: " + value.getClass().getName(), e);
        }
        editor.putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT)).apply();
    }
}
