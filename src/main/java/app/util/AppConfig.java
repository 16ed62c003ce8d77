package app.util;

import android.app.Activity;
import android.text.TextUtils;

import java.util.Locale;

import language.LanguageUtils;

/**
 * The app's language setting: the saved "defaultLanguage" code, else the system's.
 */
public class AppConfig {
    private final Activity activity;

    public AppConfig(Activity activity) {
        this.activity = activity;
    }

    /**
     * Applies the saved language to the activity it was made for.
     */
    public void apply() {
        LanguageUtils.applyLanguage(activity, getAppLocale());
    }

    public static String getLanguage() {
        String code = PrefsHelper.getString("askSpName", "defaultLanguage");
        if (TextUtils.isEmpty(code)) {
            Locale system = Locale.getDefault();
            code = TextUtils.isEmpty(system.getCountry()) ? system.getLanguage() : system.getLanguage() + "_" + system.getCountry();
        }
        return code;
    }

    public static Locale getAppLocale() {
        return LanguageUtils.toLocale(getLanguage());
    }
}
