/*
 * Entry screen that offers registration or login and holds the user at privacy consent until it is
 * given. bindEvents first checks the launching intent for a signOut flag and broadcasts
 * action.exit when it is set. It then shows a chain of non-cancelable privacy dialogs until
 * consent is stored in preferences or the user quits. The register and login buttons start other
 * activities. A result arriving in onSuccess2 with loginRequestCode is saved through the presenter
 * before moving to RecordPenHomeActivity and finishing this screen. onNewIntent repeats the
 * sign-out check for an instance that is already running.
 */
package com.solreto.note.login.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.solreto.note.AskApplication;
import com.solreto.note.R;
import com.solreto.note.core.BaseActivity;
import com.solreto.note.core.model.BaseModel;
import com.solreto.note.login.model.LoginModel;
import com.solreto.note.login.newLogin.RegisterByEmailActivity;
import com.solreto.note.login.presenter.impl.LoginPresenterImp;
import com.solreto.note.recordPen.RecordPenHomeActivity;
import com.solreto.note.weight.dialog.AcUserAgreement;

import api.ApiConfig;

import app.util.PrefsHelper;

import view.LoginView;

import app.dialog2.PrivacyDialog;

/**
 * 登录和注册界面
 */
public class Ac_LoginOrRegister extends BaseActivity implements LoginView, View.OnClickListener {
    public String tag = Ac_LoginOrRegister.class.getSimpleName(); // 类标签
    public LoginPresenterImp presenter; // 登录界面的展示器
    public PrivacyDialog privacyDialog; // 隐私协议对话框
    /**
     * Holds the value from the most recent intent passed to handleSignOutIntent, and is false when
     * that intent has no signOut extra.
     */
    public boolean signingOut; // 标志是否正在退出登录
    /**
     * Used as a case label in onSuccess2, so it must stay a compile-time constant; only results
     * tagged 101 reach the login branch.
     */
    public final int loginRequestCode = 101; // 登录请求代码

    // 清除注册时保存的缓存数据
    private void clearRegisterCache() {
        // Writes null under both registration keys in the askSpName preference file; onClick calls
        // this right after starting the email registration screen.
        PrefsHelper.putString("askSpName", "SP_REGISTER_SAVE_PHONE", null); // 清除手机号
        PrefsHelper.putString("askSpName", "SP_REGISTER_SAVE_EMAIL", null); // 清除邮箱
    }

    @Override
    public void bindEvents() {
        // Sign-out handling runs before the consent check, so the exit broadcast goes out even
        // while the privacy dialog is still pending.
        handleSignOutIntent(getIntent()); // 处理退出登录的意图
        showPrivacyDialogIfNeeded(); // 如果需要则显示隐私协议对话框
    }

    // 初始化展示器
    @Override
    public void initData() {
        presenter = new LoginPresenterImp(this);
    }


    @Override
    public void registerExitReceiver() {
        // Only the action Ac_LoginOrRegister_finish is matched, so exitReceiver gets local
        // broadcasts with that action and no others.
        IntentFilter intent = new IntentFilter();
        intent.addAction("Ac_LoginOrRegister_finish");
        LocalBroadcastManager.getInstance(this).registerReceiver(exitReceiver, intent);
    }

    // 如果没有同意隐私政策，则显示隐私对话框
    public final void showPrivacyDialogIfNeeded() {
        // Defaults to false, so a fresh install or cleared preferences shows the dialog; only the
        // agree button sets it to true.
        boolean consentToPrivacyAgreement = PrefsHelper.getBoolean("askSpName", "sp_consent_to_privacy_agreement", false);
        if (!consentToPrivacyAgreement) {
            showPrivacyDialog();
        }
    }

    // 显示隐私协议对话框
    public final void showPrivacyDialog() {
        // Kept in a field because both disagree dialogs call privacyDialog.show() to bring back
        // this same instance instead of building a new one.
        privacyDialog = new PrivacyDialog(this);
        // Not cancelable, so back presses and outside taps cannot close it; the user can only
        // leave through one of its buttons.
        privacyDialog.setCancelable(false);

        View view = LayoutInflater.from(this).inflate(R.layout.dialog_user_privacy, null);
        privacyDialog.setContentView(view);

        // 不同意
        privacyDialog.findViewById(R.id.tvCancel).setOnClickListener(v -> {
            // The follow-up dialog is shown before this one is dismissed; privacyDialog stays
            // alive so it can be shown again later.
            showDisagreeDialog();
            privacyDialog.dismiss();
        });

        // 同意协议
        privacyDialog.findViewById(R.id.tvOk).setOnClickListener(v -> {
            privacyDialog.dismiss();
            // Storing true is what stops showPrivacyDialogIfNeeded from showing the dialog on
            // later launches; dismissing the dialog alone would not.
            PrefsHelper.putBoolean("askSpName", "sp_consent_to_privacy_agreement", true);
        });

        // 打开用户协议
        privacyDialog.findViewById(R.id.tvUser).setOnClickListener(v -> {
            // These links start the document screen without dismissing the dialog, so the dialog
            // is still there when the user comes back.
            openUserAgreement(true);
        });
        // 打开隐私政策
        privacyDialog.findViewById(R.id.tvPrivacy).setOnClickListener(v -> {
            openUserAgreement(false);
        });

        privacyDialog.show();
    }

    // 显示再次不同意的对话框
    public final void showDisagreeAgainDialog() {
        PrivacyDialog disagreeAgainDialog = new PrivacyDialog(this);
        disagreeAgainDialog.setCancelable(false);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_user_privacy_disagree_again, null);
        disagreeAgainDialog.setContentView(view);

        // 关闭对话框并退出当前界面
        disagreeAgainDialog.findViewById(R.id.tvCancel).setOnClickListener(v -> {
            disagreeAgainDialog.dismiss();
            // A second refusal ends the flow without recording consent, so the whole dialog chain
            // starts again on the next launch.
            finish();
        });

        // 重新显示隐私协议对话框
        disagreeAgainDialog.findViewById(R.id.tvOk).setOnClickListener(v -> {
            disagreeAgainDialog.dismiss();
            privacyDialog.show();
        });

        disagreeAgainDialog.show();
    }

    // 显示不同意的对话框
    public final void showDisagreeDialog() {
        PrivacyDialog disagreeDialog = new PrivacyDialog(this);
        disagreeDialog.setCancelable(false);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_user_privacy_disagree, null);
        disagreeDialog.setContentView(view);

        // 显示再次不同意的对话框
        disagreeDialog.findViewById(R.id.tvCancel).setOnClickListener(v -> {
            disagreeDialog.dismiss();
            showDisagreeAgainDialog();
        });

        // 重新显示隐私协议对话框
        disagreeDialog.findViewById(R.id.tvOk).setOnClickListener(v -> {
            privacyDialog.show();
            disagreeDialog.dismiss();
        });

        disagreeDialog.show();
    }

    // 打开用户协议界面
    public final void openUserAgreement(boolean isUserAgreementPage) {
        // The language code is appended straight onto the base URL with no separator, so a stored
        // value en gives USER_AGREEMENT_URL followed directly by en.
        String lang = PrefsHelper.getString("askSpName", "defaultLanguage");
        Intent userAgreementIntent = new Intent(this, AcUserAgreement.class);

        // 根据参数打开用户协议或隐私政策，并附加当前语言
        if (isUserAgreementPage) {
            userAgreementIntent.putExtra("url", ApiConfig.USER_AGREEMENT_URL + lang);
        } else {
            userAgreementIntent.putExtra("url", ApiConfig.PRIVACY_POLICY_URL + lang);
        }
        // Sent with the URL so the receiving screen gets both the page address and which of the
        // two documents was requested.
        userAgreementIntent.putExtra("isUserAgreement", isUserAgreementPage);
        startActivity(userAgreementIntent);
    }

    // 处理退出登录的意图
    public final void handleSignOutIntent(Intent intent) {
        // Read again on every call, so an intent without the extra resets the flag to false.
        signingOut = intent.getBooleanExtra("signOut", false);
        if (signingOut) {
            // Goes through the application-context manager to every local receiver registered for
            // action.exit.
            LocalBroadcastManager.getInstance(AskApplication.getInstance()).sendBroadcast(new Intent("action.exit"));
        }
    }

    // 重写初始化视图的方法
    @Override
    public void initViews() {
        super.initViews();
        findViewById(R.id.rlRegister).setOnClickListener(this);
        findViewById(R.id.rlLogin).setOnClickListener(this);
        findViewById(R.id.layFackbook).setOnClickListener(this);
        findViewById(R.id.layWeChat).setOnClickListener(this);
    }

    // 重写获取布局ID的方法
    @Override
    public int getLayoutId(Bundle savedInstanceState) {
        return R.layout.ac_login_or_register;
    }

    // 跳转到登录状态的主页的方法
    @Override
    public void goToHome() {
        Intent intentHome = new Intent(this, RecordPenHomeActivity.class);
        startActivity(intentHome);
        finish(); // 结束当前登录或注册界面
    }

    // 以下是接口定义的方法，目前为空
    @Override
    public String getPassword() {
        return null;
    }

    // 以下是接口定义的方法，目前为空
    @Override
    public String getAccount() {
        return null;
    }

    // 处理点击事件的方法
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rlRegister) {
            startActivity(new Intent(this, RegisterByEmailActivity.class));
            // startActivity only queues the launch, so these keys are already cleared by the time
            // the registration screen is created.
            clearRegisterCache(); // 清除注册缓存
        } else if (id == R.id.rlLogin) {
            startActivity(new Intent(this, Ac_Login.class));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    // 重写处理新意图的方法
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // When an already running instance receives a new intent, the sign-out check is repeated
        // using that intent.
        handleSignOutIntent(intent);
    }

    @Override
    public void onSuccess2(BaseModel model, int requestCode) {
        // Only loginRequestCode is handled here; results with any other request code are ignored.
        switch (requestCode) {
            case loginRequestCode:
                // The payload is cast to LoginModel; if it is null, the server message is shown
                // and the user stays on this screen.
                LoginModel loginModel = (LoginModel) model.getData();
                if (loginModel == null){
                    showMessage(model.getMessage());
                    return;
                }
                // The login model is saved before goToHome so the session is stored before this
                // activity finishes.
                presenter.saveLoginModel(loginModel);
                goToHome();
                break;
        }
    }
}
