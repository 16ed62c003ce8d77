/*
 * Shows the about-us screen: app version, links to the user agreement and privacy policy, and a
 * new-version row. Once the presenter exists, the screen asks it whether an update exists, tagging
 * the call with request code 3940. onSuccess2 stores the returned AppUpdateMode and reveals the
 * new-version row unless the status is "0". Tapping that row opens the stored download URL in an
 * external viewer, so the tap does nothing until that reply has arrived.
 */
package com.solreto.note.recordPen.newUI.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.solreto.note.R;
import com.solreto.note.core.BaseActivity;
import com.solreto.note.core.model.BaseModel;
import com.solreto.note.recordPen.model.AppUpdateMode;
import com.solreto.note.recordPen.presenter.imp.RecordPenHomePresenter;
import com.solreto.note.weight.dialog.AcUserAgreement;

import titlebar.TitleBarConfig;

import api.ApiConfig;

import app.util.PrefsHelper;

/**
 * @desc 关于我们
 */

public class Ac_AboutUs extends BaseActivity implements View.OnClickListener {

    public TextView versionText;

    public TextView userAgreementText;

    public View newVersionLayout;

    public RecordPenHomePresenter presenter;

    public AppUpdateMode updateInfo;

    //当前语言
    public String language = PrefsHelper.getString("askSpName", "defaultLanguage");

    /**
     * Returns the installed versionName, or "" when the package cannot be found, so the label then
     * shows with no number after it.
     */
    public static String getVersionName(Context context) {
        try {
            PackageManager packageManager = context.getApplicationContext().getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            String version = packageInfo.versionName;
            return version;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * On API 28 and later getLongVersionCode returns the full 64-bit code. Older releases only
     * have the int versionCode field.
     */
    private long getVersionCode(Context context) throws PackageManager.NameNotFoundException {
        PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return packageInfo.getLongVersionCode();
        } else {
            return packageInfo.versionCode;
        }
    }

    @Override
    public int getLayoutId(Bundle savedInstanceState) {
        return R.layout.ac_about_us;
    }

    @Override
    public void initViews() {
        super.initViews();

        //初始化成员变量
        versionText = findViewById(R.id.tv_version);
        userAgreementText = findViewById(R.id.tvUserAgreement);
        newVersionLayout = findViewById(R.id.llNewVersion);

        //设置点击事件
        findViewById(R.id.tvUserAgreement).setOnClickListener(this);
        findViewById(R.id.tvPrivacyPolicy).setOnClickListener(this);
        findViewById(R.id.llNewVersion).setOnClickListener(this);
    }

    @Override
    public void initData() {
        setupToolbar(new TitleBarConfig(getString(R.string.aboutUs)));

        // Shows the version label followed directly by the name, with no separator added here.
        versionText.setText(getString(R.string.str_abount_us_version_code) + getVersionName(activity));

        // Created here because bindEvents uses it to check for updates.
        presenter = new RecordPenHomePresenter(this);
    }

    @Override
    public void bindEvents() {
        // If the version code cannot be read, the exception is printed and no update check is
        // sent, so the new-version row stays hidden.
        try {
            long versionCode = getVersionCode(this);
            // 3940 is the request code that onSuccess2 matches to recognise this reply.
            presenter.checkAppUpdate(3940, versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public final void openDownloadUrl() {
        // Does nothing before the update reply arrives, or when it carries no URL.
        if (updateInfo != null && !TextUtils.isEmpty(updateInfo.getDownloadUrl())) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(updateInfo.getDownloadUrl()));
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tvUserAgreement) {
            Intent intent = new Intent(this, AcUserAgreement.class);
            // The stored language string is appended to the base URL.
            intent.putExtra("url", ApiConfig.USER_AGREEMENT_URL + language);
            intent.putExtra("isUserAgreement", true);
            startActivity(intent);
        } else if (id == R.id.tvPrivacyPolicy) {
            Intent intent = new Intent(this, AcUserAgreement.class);
            intent.putExtra("url", ApiConfig.PRIVACY_POLICY_URL + language);
            // The false flag is all that separates this from the user-agreement link apart from
            // the URL.
            intent.putExtra("isUserAgreement", false);
            startActivity(intent);
        } else if (id == R.id.llNewVersion) {
            openDownloadUrl();
        }
    }

    @Override
    public void onSuccess2(BaseModel model, int code) {
        super.onSuccess2(model, code);

        // Only the reply tagged 3940 is handled. Other request codes just go to the superclass.
        if (code == 3940) {
            AppUpdateMode data = (AppUpdateMode) model.getData();
            updateInfo = data;
            //无需更新-0
            if (updateInfo != null && !TextUtils.equals(updateInfo.getVersionStatus(), "0")) {
                // Nothing ever hides the row again, so once shown it stays visible for the life of
                // the screen.
                newVersionLayout.setVisibility(View.VISIBLE);
            }
        }
    }
}
