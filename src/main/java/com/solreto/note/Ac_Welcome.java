/*
 * Acts as the launch screen: it draws under a transparent status bar, applies the saved language,
 * makes sure default left and right translation languages exist, and after two seconds routes to
 * the guide screen (no stored login) or to the record-pen home screen, forwarding any file shared
 * into the app. A background thread meanwhile refreshes the stored language selections against the
 * current translation list, but only when the app version code differs from the last one recorded.
 * All persistent state lives in the "askSpName" preference store through PrefsHelper.
 */
package com.solreto.note;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solreto.note.login.model.LoginModel;
import com.solreto.note.recordPen.GuideActivity;
import com.solreto.note.recordPen.RecordPenHomeActivity;
import com.solreto.note.recordPen.model.TranslateLanModel;
import com.solreto.note.translate.model.BltContant;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import app.service.ImeiChecker;

import app.util.AppConfig;
import app.util.PrefsHelper;

public class Ac_Welcome extends AppCompatActivity {
    public String className = Ac_Welcome.class.getSimpleName();

    /**
     * Forwards only the first shared URI, so extra files in a multi-share are dropped; an empty
     * list adds no extras at all. It writes the same three keys as singleExtra, so the home screen
     * reads single and multiple shares the same way.
     */
    public final void mutiExtra(ArrayList<Uri> shared, String type, Intent shareIntent) {
        if (!shared.isEmpty()) {
            Uri uri = shared.get(0);
            shareIntent.putExtra("shared_file_uri", uri);
            shareIntent.putExtra("shared_file_mime_type", type);
            shareIntent.putExtra("hasShareData", true);
        }
    }

    public final void singleExtra(Uri uri, String type, Intent shareIntent) {
        shareIntent.putExtra("shared_file_uri", uri);
        shareIntent.putExtra("shared_file_mime_type", type);
        shareIntent.putExtra("hasShareData", true);
    }

    /**
     * Reads the long version code on API 28 and above and the int versionCode below that. Any
     * lookup failure returns 0, which then takes part in the version comparison in
     * synchroSaveLanguageByNewCodeTask like any other code.
     */
    private long getVersionCode(Context ctx) {
        try {
            android.content.pm.PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            if (Build.VERSION.SDK_INT >= 28) {
                return packageInfo.getLongVersionCode();
            } else {
                return packageInfo.versionCode;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public void setStatusColor() {
        View decorView = this.getWindow().getDecorView();
        // Replaces the top system inset with 0 while keeping left, right and bottom, so content is
        // laid out under the status bar instead of being pushed below it.
        decorView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
                WindowInsets defaultInsets = view.onApplyWindowInsets(insets);
                return defaultInsets.replaceSystemWindowInsets(
                        defaultInsets.getSystemWindowInsetLeft(),
                        0,
                        defaultInsets.getSystemWindowInsetRight(),
                        defaultInsets.getSystemWindowInsetBottom());
            }
        });
        // Asks for insets to be dispatched again so the listener takes effect immediately rather
        // than on the next layout pass.
        ViewCompat.requestApplyInsets(decorView);
        Window window = this.getWindow();
        window.setStatusBarColor(ContextCompat.getColor(this, android.R.color.transparent));
    }

    /**
     * Seeds defaults only for a side that has no stored model, so a user's existing choice is
     * never overwritten. The asset default_language.json must hold at least two entries: index 0
     * becomes the left language and index 1 the right.
     */
    public final void initTranslateLanguage() {

        TranslateLanModel left = PrefsHelper.getObject(AskApplication.getContext(), "askSpName", "sp_translate_model_left");
        TranslateLanModel right = PrefsHelper.getObject(AskApplication.getContext(), "askSpName", "sp_translate_model_right");


        if (left == null || right == null) {
            String lan = BltContant.getAssetsJsonStr("default_language.json", getApplicationContext());
            Type type = new TypeToken<ArrayList<TranslateLanModel>>() {
            }.getType();
            List<TranslateLanModel> transcribes = new Gson().fromJson(lan, type);
            if (left == null) {
                left = transcribes.get(0);
                PrefsHelper.putObject(AskApplication.getContext(), "askSpName", "sp_translate_model_left", left);
            }
            if (right == null) {
                right = transcribes.get(1);
                PrefsHelper.putObject(AskApplication.getContext(), "askSpName", "sp_translate_model_right", right);
            }
        }

    }

    public void goHomeByNotifyTask() {
        PrefsHelper.init(getApplicationContext());
        PrefsHelper.getBoolean("askSpName", "sp_consent_to_privacy_agreement", false);
        int leyMillis = 2000;
        // The Handler is created on the main thread, so the routing below runs on the UI thread
        // after the 2000 ms delay.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                LoginModel loginModel = PrefsHelper.getObject(getApplicationContext(), "askSpName", "askLoginModel");
                // A missing stored login model is the only test for the first-run path; any stored
                // model goes to the home screen.
                if (loginModel == null) {
                    //未登录则进入引导页
                    Ac_Welcome.this.startActivity(new Intent(Ac_Welcome.this, GuideActivity.class));
                    Ac_Welcome.this.finish();
                } else {
                    openHomeByNotify();
                }
            }
        }, leyMillis);
    }

    /**
     * Always starts the home screen and finishes this activity, so Back does not return to the
     * splash. Share extras are attached only for ACTION_SEND or ACTION_SEND_MULTIPLE with a
     * non-null MIME type and a non-null stream; a plain launch opens home with no extras.
     */
    public final void openHomeByNotify() {
        Intent shareIntent = getIntent();
        String action = shareIntent.getAction();
        String type = shareIntent.getType();
        Intent intent = new Intent(this, RecordPenHomeActivity.class);
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            Uri sharedAudio = shareIntent.getParcelableExtra(Intent.EXTRA_STREAM);
            if (sharedAudio != null) {
                singleExtra(sharedAudio, shareIntent.getType(), intent);
            }
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
            ArrayList<Uri> sharedAudios = shareIntent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            if (sharedAudios != null && !sharedAudios.isEmpty()) {
                mutiExtra(sharedAudios, shareIntent.getType(), intent);
            }
        }
        startActivity(intent);
        finish();
    }

    public void initPreferences() {
        PrefsHelper.init(this.getApplicationContext());
    }

    public final void enterImmersionMode() {
        View decorView = getWindow().getDecorView();
        // Hides both the navigation and status bars; the sticky-immersive flag lets a swipe show
        // them briefly before they hide again.
        int uiFlags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_FULLSCREEN |
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        decorView.setSystemUiVisibility(uiFlags);
    }

    /**
     * Refreshes the stored left, right and history language entries from the current translation
     * list, so changed fields on a language reach users after an update. Example: the stored code
     * is 12 and the app is now 13, so the work runs and then 13 is saved; the next start finds 13
     * == 13 and skips it.
     */
    public final void synchroSaveLanguageByNewCodeTask() {
        //在工作线程保存
        long cacheversionCode = PrefsHelper.getLong("askSpName", "sp_synchro_save_lang_code");
        long appversionCode = getVersionCode(Ac_Welcome.this);
        if (cacheversionCode == appversionCode) {
            //版本一致无需重新保存语言
        } else {//版本不一致，不一致时再保存
            //先取左右框持久化保存的语言配置，持久化语言数据要同步在持久化列表中

            TranslateLanModel left = PrefsHelper.getObject(AskApplication.getContext(), "askSpName", "sp_translate_model_left");
            TranslateLanModel right = PrefsHelper.getObject(AskApplication.getContext(), "askSpName", "sp_translate_model_right");
            List<TranslateLanModel> historyoldTranslateLanModels = null;
            String historyold = PrefsHelper.getString("askSpName", "sp_history_chooses_language");
            List<TranslateLanModel> filterTranslateLanModels = new ArrayList<TranslateLanModel>();
            // A malformed history string is reset to "" and the history stays null, so no history
            // entries are kept on this pass.
            try {
                Type type = new TypeToken<ArrayList<TranslateLanModel>>() {
                }.getType();
                historyoldTranslateLanModels = new Gson().fromJson(historyold, type);
            } catch (Exception e) {
                e.printStackTrace();
                PrefsHelper.putString("askSpName", "sp_history_chooses_language", "");
            }
            String lanGroupStr = BltContant.JSON_TRANSLATION;
            if (!TextUtils.isEmpty(lanGroupStr)) {
                Type _type = new TypeToken<ArrayList<TranslateLanModel>>() {
                }.getType();
                List<TranslateLanModel> transcribes = new Gson().fromJson(lanGroupStr, _type);
                if (transcribes != null) {
                    for (int i = 0; i < transcribes.size(); i++) {
                        TranslateLanModel item = transcribes.get(i);
                        // Entries are matched by id: a stored side is replaced by the current item
                        // with the same id, and a side whose id no longer exists keeps its old
                        // stored value.
                        if (left != null && left.getId() == item.getId()) {
                            //左边持久化设置存在
                            PrefsHelper.putObject(AskApplication.getContext(), "askSpName", "sp_translate_model_left", item);
                        }
                        if (right != null && right.getId() == item.getId()) {
                            //右边持久化设置存在
                            PrefsHelper.putObject(AskApplication.getContext(), "askSpName", "sp_translate_model_right", item);
                        }
                        // Rebuilds the history from current items whose id appears in the old
                        // history, so it follows the order of the current list, not the old
                        // history, and ids that were removed are dropped. Null history entries are
                        // skipped.
                        if (historyoldTranslateLanModels != null && historyoldTranslateLanModels.size() > 0) {
                            for (int h = 0; h < historyoldTranslateLanModels.size(); h++) {
                                TranslateLanModel itemH = historyoldTranslateLanModels.get(h);
                                if (itemH == null) {
                                    continue;
                                }
                                if (itemH.getId() == item.getId()) {
                                    filterTranslateLanModels.add(item);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            // If nothing matched, the old history string is left as it was, or as "" if parsing
            // failed.
            if (filterTranslateLanModels.size() > 0) {
                String landsave = new Gson().toJson(filterTranslateLanModels);
                PrefsHelper.putString("askSpName", "sp_history_chooses_language", landsave);
            }
        }
        // Recorded on both branches, so the reconciliation runs at most once per version code.
        PrefsHelper.putLong("askSpName", "sp_synchro_save_lang_code", appversionCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusColor();
        String lang = AppConfig.getLanguage();
        language.LanguageUtils.applyLanguage(this, lang);
        // The translation list is loaded only if it has not been loaded yet; the background
        // reconciliation below reads it.
        if (BltContant.JSON_TRANSLATION == null) {
            BltContant.initLang(this);
        }
        ImeiChecker.getInstance().initRequestQueue();
        initTranslateLanguage();
        goHomeByNotifyTask();
        initPreferences();
        enterImmersionMode();
        // The reconciliation does preference reads, JSON parsing and writes, so it runs on its own
        // thread instead of blocking the UI during the splash delay.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                synchroSaveLanguageByNewCodeTask();
            }
        });
        thread.start();

    }
}
