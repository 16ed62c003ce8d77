package util;

import android.content.Context;

import com.solreto.note.login.model.LoginModel;

import app.util.PrefsHelper;

/**
 * The account status of the saved login, or -1 when no one is logged in.
 */
public class StatusUtil {

    public static int getStatusCode(Context context) {
        LoginModel model = PrefsHelper.getObject(context, "askSpName", "askLoginModel");
        return model == null ? -1 : model.getStatus();
    }
}
