/*
 * Provides the shared base for the app's screens, wiring a fixed start-up order and the
 * request-callback handling every subclass inherits. onCreate styles the status bar, closes a
 * duplicate launcher instance, then, only when getLayoutId returns non-zero, sets the content and
 * runs updateStatusCode, initViews, initData, bindEvents and the exit-receiver registration in
 * that order. The ResultCallback methods pair up: onFinish2 shows a non-cancelable loading dialog,
 * and onSuccess2, onError and onFailure2 close it through dismissDialogs. The static current field
 * tracks the most recently created or resumed instance, and onDestroy cancels HTTP requests tagged
 * with getCallback().
 */
package com.solreto.note.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.solreto.note.AskApplication;
import com.solreto.note.R;
import com.solreto.note.core.model.BaseModel;
import com.solreto.note.login.model.LoginModel;

import java.util.ArrayList;

import config.AppConstants;
import dialog.WaitingDialog;
import http.HttpClientHolder;
import language.LanguageUtils;
import titlebar.TitleBarConfig;
import app.util.PrefsHelper;
import app.util.StatusBarUtil;
import util.StatusUtil;
import app.util.ToastUtil;

public abstract class BaseActivity extends AppCompatActivity implements ResultCallback, ApiMarker {
    /**
     * Static, so one value is shared by every activity; it stays -1 until updateStatusCode runs,
     * and isStatusValid accepts only 0 or 1.
     */
    public static int stateCode = -1;
    /**
     * Static; onCreate and onPostResume both write the instance here, so it points at whichever
     * activity was last created or returned to the foreground.
     */
    public static ApiMarker current;
    /**
     * Self-reference assigned in onCreate only when the layout id is non-zero; it stays null
     * otherwise, and onPostResume copies it into current.
     */
    public BaseActivity activity;
    //输入法管理
    public InputMethodManager inputMethodManager;

    /**
     * Registered for local "action.exit" broadcasts at the end of onCreate and unregistered in
     * onDestroy.
     */
    public ExitReceiver exitReceiver = new ExitReceiver();
    public MaterialDialog tipDialog;
    public WaitingDialog waitingDialog;
    /**
     * Built lazily by showProgress or showDefaultLoading; dismissDialogs sets it back to null, so
     * the next show call builds a new one.
     */
    public MaterialDialog loadingDialog;
    public Toolbar toolbar;


    //    获取loginModel
    public LoginModel getLoginModel() {
        // Reads the saved login object from the "askSpName" preferences under key "askLoginModel",
        // using the application context rather than this activity.
        return ((LoginModel) PrefsHelper.getObject(AskApplication.getInstance(), "askSpName", "askLoginModel"));
    }

    public void hideKeyboard() {
        // Skips the call when the window is already set to keep the keyboard hidden;
        // inputMethodManager is only assigned in onCreate's layout branch, so call this after that
        // has run.
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getCurrentFocus() != null)
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public abstract void initData();

    /**
     * Returning 0 makes onCreate skip setContentView and every initialisation step below it.
     */
    public abstract int getLayoutId(Bundle bundle);

    public void initViews() {
    }

    public abstract void bindEvents();

    /**
     * The returned object is the tag onDestroy passes to cancelTag, so requests meant to be
     * cancelled with this screen must be tagged with it.
     */
    public ResultCallback getCallback() {
        return this;
    }

    public boolean updateStatusCode() {
        // Stores the device status in the shared static field, then reports whether it is 0 or 1.
        stateCode = StatusUtil.getStatusCode(this);
        return isStatusValid();
    }

    public boolean isStatusValid() {
        return (stateCode == 1 || stateCode == 0);
    }

    /**
     * A LocalBroadcastManager registration only receives intents sent through
     * LocalBroadcastManager, not through Context.sendBroadcast.
     */
    public void registerExitReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action.exit");
        LocalBroadcastManager.getInstance(this).registerReceiver(exitReceiver, intentFilter);
    }

    /**
     * Sends a system-wide broadcast through Context.sendBroadcast.
     */
    public void sendIntent(Intent intent) {
        sendBroadcast(intent);
    }

    public void sendAction(String action) {
        sendBroadcast(new Intent(action));
    }

    public void initSystem() {
        // Runs in onCreate before the launcher check, so the status bar is styled even for an
        // instance that finishes immediately.
        StatusBarUtil.setTransparentForImageView(this, null);
        StatusBarUtil.setLightStatusBar(this);
    }

    /**
     * Expects a layout with a toolbar holding tv_title, tv_right and img_back. A non-empty
     * config.title is applied after titleResId, so with both set the text wins: titleResId for
     * "Notes" plus title "Inbox" shows "Inbox". backgroundColor is read as a colour resource id,
     * with 0 meaning keep the layout's colour.
     */
    public void setupToolbar(TitleBarConfig config) {
        toolbar = findViewById(R.id.toolbar);
        // Blanks the toolbar's own title so that, once it becomes the action bar, only the
        // tv_title view shows text.
        toolbar.setTitle("");
        if (config.titleResId != 0) {
            TextView tv = toolbar.findViewById(R.id.tv_title);
            tv.setText(config.titleResId);
        }
        if (config.backgroundColor != 0) {
            toolbar.setBackgroundColor(getResources().getColor(config.backgroundColor));
        }
        if (!TextUtils.isEmpty(config.title)) {
            TextView tv = toolbar.findViewById(R.id.tv_title);
            tv.setText(config.title);
        }
        if (!TextUtils.isEmpty(config.rightText)) {
            TextView tv = toolbar.findViewById(R.id.tv_right);
            tv.setText(config.rightText);
        }

        if (config.logo != 0) {
            toolbar.setLogo(config.logo);
        }
        if (config.showBack) {
            ImageView iv = toolbar.findViewById(R.id.img_back);
            iv.setImageResource(config.backIconRes);
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        } else {
            ImageView iv = toolbar.findViewById(R.id.img_back);
            iv.setVisibility(View.GONE);
        }
        setSupportActionBar(toolbar);
    }

    /**
     * Creates the dialog once, so only the first call's cancel flag is applied; dismissDialogs
     * never clears this field, so later calls reshow the same dialog.
     */
    public void showWaitingDialog(boolean cancel) {
        if (waitingDialog == null) {
            waitingDialog = new WaitingDialog(this);
            waitingDialog.setCancelable(cancel);
        }
        if (!isFinishing()) {
            waitingDialog.show();
        }
    }

    /**
     * The message is only used when the dialog is first built; on later calls the existing dialog
     * is dismissed, made cancelable and shown again.
     */
    public void showProgress(String message) {
        if (loadingDialog == null) {
            if (!isFinishing()) {
                loadingDialog = new MaterialDialog.Builder(this)
                        .content(message)
                        .autoDismiss(true)
                        .progress(true, 0)
                        .show();
            }
        } else {
            if (!isFinishing()) {
                loadingDialog.dismiss();
                loadingDialog.setCancelable(true);
                loadingDialog.show();
            }
        }
    }

    /**
     * Reshows only when the dialog is not already visible, so repeated onFinish2 calls do not
     * stack dialogs; dismissDialogs clears the field, so the next call builds it again.
     */
    public void showDefaultLoading() {
        if (loadingDialog == null) {
            if (!isFinishing()) {
                loadingDialog = new MaterialDialog.Builder(this)
                        .cancelable(false)
                        .content(getErrorMessage(R.string.loading))
                        .autoDismiss(true)
                        .progress(true, 0)
                        .show();
            }
        } else {
            if (!isFinishing()) {
                if (!loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                    loadingDialog.setCancelable(false);
                    loadingDialog.show();
                }
            }
        }
    }

    /**
     * Posts to the UI thread so network callbacks on other threads can use it; showToast2 also
     * closes open dialogs before showing the text.
     */
    public void showMessage(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToast2(message, Toast.LENGTH_SHORT);
            }
        });
    }

    public void showToast2(String message, int duration) {
        dismissDialogs();
        ToastUtil.getInstance().show(AskApplication.getInstance(), message);
    }

    /**
     * Inner class, so finish() closes the activity that owns this receiver.
     */
    public class ExitReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }

    }

    /**
     * Does nothing while AppConstants.keepDialogs is true. Loading and tip dialogs are nulled so
     * they are rebuilt, while the waiting dialog is only hidden and kept for reuse.
     */
    public void dismissDialogs() {
        if (!AppConstants.keepDialogs) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            if (tipDialog != null) {
                tipDialog.dismiss();
                tipDialog = null;
            }
            if (waitingDialog != null) {
                waitingDialog.dismiss();
            }
        }
    }

    public void unregisterExitReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(exitReceiver);
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // Wraps the base context at attach time because the activity's resources, including every
        // getString call here, resolve through this context.
        super.attachBaseContext(LanguageUtils.wrapContext(newBase));
    }

    @Override
    public void onFinish2() {
        showDefaultLoading();
    }

    @Override
    public void onError(int code) {
        dismissDialogs();
        if (!isFinishing() && !isDestroyed()) {
            // Checked because the network error toast would otherwise be queued for an activity
            // that is already going away.
            showMessage(getErrorMessage(R.string.smssdk_network_error));
        }
    }

    @Override
    public void onFailure2(int code, String message, int what) {
        dismissDialogs();
        // A null or empty message still closes the dialogs but shows no toast.
        if (!TextUtils.isEmpty(message)) {
            showMessage(message);
        }
    }

    @Override
    public String getErrorMessage(int resId) {
        return getString(resId);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // With RESULT_OK and request 3941, reads the "permissionList" extra as permission names
        // and requests them under code 123; onRequestPermissionsResult here is empty, so
        // subclasses must override it to react.
        if (resultCode == RESULT_OK && requestCode == 3941) {
            ArrayList<String> permissions = (ArrayList<String>) (data.getSerializableExtra("permissionList"));
            ActivityCompat.requestPermissions(this, permissions.toArray(new String[permissions.size()]),
                    123);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initSystem();
        // A launcher MAIN intent arriving at an activity that is not the task root means the task
        // already runs, so this extra copy finishes before any layout or receiver is set up.
        if (!isTaskRoot()) {
            Intent mainIntent = getIntent();
            String action = mainIntent.getAction();
            if (mainIntent.hasCategory(Intent.CATEGORY_LAUNCHER) && action.equals(Intent.ACTION_MAIN)) {
                finish();
                return;
            }
        }

        // Order matters: initViews finds the views, initData and bindEvents then use them and the
        // input manager, and the receiver is registered last.
        int layoutId = getLayoutId(savedInstanceState);
        if (layoutId != 0) {
            setContentView(layoutId);
            activity = this;
            current = this;
            updateStatusCode();
            initViews();
            inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            initData();
            bindEvents();

            registerExitReceiver();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissDialogs();
        // Cancels pending HTTP requests tagged with this callback so their results do not reach a
        // destroyed activity.
        HttpClientHolder.getInstance().cancelTag(getCallback());
        unregisterExitReceiver();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
        // Restores current to this instance whenever it comes back to the foreground, for example
        // after a later screen closes.
        current = activity;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSuccess2(BaseModel model, int callCnt) {
        dismissDialogs();
    }
}
