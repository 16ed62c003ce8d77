package language;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Applies the app's language (the saved "defaultLanguage" code such as "en_US" or "zh_CN") to
 * contexts and resources.
 */
public class LanguageUtils {

    /**
     * The saved code read straight from the preferences, since the application context wraps
     * itself before the preference helper is set up.
     */
    static String savedCode(Context context) {
        return context.getSharedPreferences("askSpName", Context.MODE_PRIVATE).getString("defaultLanguage", null);
    }

    /**
     * "en_US" → Locale("en", "US"); an empty code gives the system default.
     */
    public static Locale toLocale(String code) {
        if (TextUtils.isEmpty(code)) {
            return Locale.getDefault();
        }
        String[] parts = code.split("[_-]");
        return parts.length > 1 ? new Locale(parts[0], parts[parts.length - 1]) : new Locale(parts[0]);
    }

    public static void init(Application application) {
        String code = savedCode(application);
        if (!TextUtils.isEmpty(code)) {
            update(application.getResources(), toLocale(code));
        }
    }

    public static Context wrapContext(Context base) {
        String code = savedCode(base);
        if (TextUtils.isEmpty(code)) {
            return base;
        }
        Configuration configuration = new Configuration(base.getResources().getConfiguration());
        configuration.setLocale(toLocale(code));
        return base.createConfigurationContext(configuration);
    }

    public static void applyLanguage(Activity activity, String code) {
        applyLanguage(activity, toLocale(code));
    }

    /**
     * Applies the locale to the activity's and the application's resources; false when there is
     * no locale to apply.
     */
    public static boolean applyLanguage(Activity activity, Locale locale) {
        if (locale == null) {
            return false;
        }
        Locale.setDefault(locale);
        update(activity.getResources(), locale);
        update(activity.getApplicationContext().getResources(), locale);
        return true;
    }

    private static void update(Resources resources, Locale locale) {
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
