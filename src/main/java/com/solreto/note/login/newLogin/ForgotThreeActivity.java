/*
 * Final step of the password reset. The user enters a new password, and the reset button
 * background turns active when the trimmed length is 6 to 20. Pressing the button sends either an
 * email-based update or a country-code-based update, chosen by the fromEmail extra. bindEvents
 * reads fromEmail, account and countryCode from the launching Intent, and initData creates the
 * presenter, opens the keyboard and registers a keyboard listener that onDestroy releases. A
 * successful update shows a dialog that back cannot cancel; dismissing it opens Ac_Login with the
 * account as userName and finishes this screen.
 */
package com.solreto.note.login.newLogin;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solreto.note.R;
import com.solreto.note.core.BaseActivity;
import com.solreto.note.core.model.BaseModel;
import com.solreto.note.login.presenter.impl.NewRegisterPresenterImp;
import com.solreto.note.login.ui.Ac_Login;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;
import net.yslibrary.android.keyboardvisibilityevent.Unregistrar;

import app.util.StatusBarUtil;

import app.dialog2.ConfirmDialog;

public class ForgotThreeActivity extends BaseActivity implements TextWatcher, View.OnClickListener {

    public EditText passwordInput;
    public ImageView clearButton;
    public RelativeLayout resetLayout;
    public TextView resetText;
    public NewRegisterPresenterImp presenter;
    public Unregistrar keyboardUnregistrar;

    /**
     * All three come from Intent extras in bindEvents. account and countryCode stay null if the
     * launcher did not supply them, and fromEmail defaults to false.
     */
    public boolean fromEmail;
    public String account;
    public String countryCode;

    /**
     * Two tags let onSuccess2 accept the result of either update call; both lead to the same
     * success dialog.
     */
    public final int requestUpdatePassword = 123;
    public final int requestUpdateEmailPassword = 124;

    @Override
    public void initSystem() {
        StatusBarUtil.setStatusBarColorWithAlpha(this, getResources().getColor(R.color.color_F5F5FA), 0);
        getWindow().setNavigationBarColor(getResources().getColor(R.color.color_F5F5FA));
        StatusBarUtil.setLightStatusBar(ForgotThreeActivity.this);
    }


    @Override
    public void initViews() {
        super.initViews();
        passwordInput = findViewById(R.id.etPassword);
        resetLayout = findViewById(R.id.rlReset);
        resetText = findViewById(R.id.tvReset);

        clearButton = findViewById(R.id.ivPasswordClose);
        ImageView backButton = findViewById(R.id.ivBack);

        backButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        resetLayout.setOnClickListener(this);
    }

    @Override
    public int getLayoutId(Bundle savedInstanceState) {
        return R.layout.ac_forgot_three;
    }



    @Override
    public void bindEvents() {
        fromEmail = getIntent().getBooleanExtra("fromEmail",false);
        account = getIntent().getStringExtra("account");
        countryCode = getIntent().getStringExtra("countryCode");
    }

    @Override
    public void initData() {
        presenter = new NewRegisterPresenterImp(this);
        passwordInput.addTextChangedListener(ForgotThreeActivity.this);
        passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

            }
        });
        passwordInput.postDelayed(new Runnable() {
            @Override
            public void run() {
                inputMethodManager.showSoftInput(passwordInput, 0);
            }
        }, 200);
        registerKeyboardListener();
    }
    private void updateInputBackground(boolean isValid) {
        if (isValid) {
            resetLayout.setBackground(getResources().getDrawable(R.drawable.shape_common_rectangle_bg));
        } else {
            resetLayout.setBackground(getResources().getDrawable(R.drawable.shape_common_rectangle_grey_bg));
        }
    }

    /**
     * Both branches apply the same color_F5F5FA, so keyboard visibility does not change the
     * navigation bar.
     */
    private void updateNavigationBar(boolean isKeyboardVisible) {
        if (isKeyboardVisible) {
            getWindow().setNavigationBarColor(getResources().getColor(R.color.color_F5F5FA));
        } else {
            getWindow().setNavigationBarColor(getResources().getColor(R.color.color_F5F5FA));        }
    }

    private void registerKeyboardListener() {
        // 注册监听器
        keyboardUnregistrar = KeyboardVisibilityEvent.registerEventListener(this, new KeyboardVisibilityEventListener() {
            @Override
            public void onVisibilityChanged(boolean isOpen) {
                // 调用设置导航栏颜色的方法
                updateNavigationBar(isOpen);
            }
        });
    }

    // 提交新密码
    public final void submitNewPassword() {
        // Length limits apply to the trimmed text, and the trimmed value is what gets sent. For
        // example, '  abc123  ' is sent as abc123 (6 chars, accepted), while 'abc12' (5 chars)
        // shows the pwdHint dialog.
        String password = passwordInput.getText().toString().trim();
        if (TextUtils.isEmpty(password)) {
            showPasswordErrorDialog(getString(R.string.pleaseInputassword));
        } else if (password.length() < 6 || password.length() > 20) {
            showPasswordErrorDialog(getString(R.string.pwdHint));
        } else {
            onFinish2();
            // When fromEmail is true, only account and the password are sent. Otherwise
            // countryCode is passed as well, and it is null if that extra was missing.
            if (fromEmail){
                presenter.updateEmailPassword(requestUpdateEmailPassword, account, password);
            }else {
                presenter.updatePassword(countryCode,requestUpdatePassword, account, password);
            }
        }
    }

    // 重置成功弹窗
    public final void showResetSuccessDialog() {
        // Clears other dialogs first, then shows one with setCancelable(false), so back or an
        // outside touch cannot close it and the confirm button is the only way out.
        dismissDialogs();
        ConfirmDialog dialog = new ConfirmDialog(activity);
        dialog.getTitleView().setVisibility(View.GONE);
        dialog.getContentView().setText(getString(R.string.text_forget_password_success));
        dialog.getConfirmButton().setText(getString(R.string.text_forget_password_success_btn));
        dialog.getConfirmButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.setCancelable(false);
        // The button's cancel() ends in dismiss, so this listener is the one path to the login
        // screen. It passes account as userName and noShowToast=true, then finishes this activity
        // so back does not return here.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                showDefaultLoading();
                //跳转登录页
                Intent intent = new Intent(ForgotThreeActivity.this, Ac_Login.class);
                intent.putExtra("userName", account);
                intent.putExtra("noShowToast", true);
                startActivity(intent);
                finish();
            }
        });
        dialog.show();
    }

    // 密码错误弹窗
    public final void showPasswordErrorDialog(String message) {
        // Shared by both validation failures in submitNewPassword; only the message text differs
        // between them.
        ConfirmDialog dialog = new ConfirmDialog(activity);
        dialog.getTitleView().setVisibility(View.GONE);
        dialog.getContentView().setText(message);
        dialog.getConfirmButton().setText(getString(R.string.str_login_input_empty_dialog_ok));
        dialog.getConfirmButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.show();
    }

    // 输入框文本改变监听
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}
    @Override
    public void afterTextChanged(Editable s) {
        String input = s.toString().trim();
        // TextUtils.isEmpty already means length 0, which is below 6, so this branch runs exactly
        // when the trimmed text is empty. For example, '' hides the clear button with a grey
        // background, 'abc' (3 chars) shows the button with a grey background, and 'abcdef' shows
        // it with the active background.
        if (TextUtils.isEmpty(input)&&(input.length() < 6 || input.length() > 20)) {
            clearButton.setVisibility(View.GONE);
            updateInputBackground(false);
        } else {
            clearButton.setVisibility(View.VISIBLE);
            if (input.length() < 6 || input.length() > 20) {
                updateInputBackground(false);
            } else {
                updateInputBackground(true);
            }
        }
    }

    // 成功回调
    @Override
    public void onSuccess2(BaseModel entry, int requestCode) {
        super.onSuccess2(entry, requestCode);
        // Ignores responses for any other request code. This class defines no onFailure2, so
        // update failures are handled by BaseActivity.
        if (requestCode != requestUpdatePassword&&requestCode != requestUpdateEmailPassword) {
            return;
        }
        showResetSuccessDialog();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ivBack) {
            finish();
        } else if (id == R.id.ivPasswordClose) {
            // Setting empty text triggers afterTextChanged, which hides this button and greys the
            // reset background.
            passwordInput.setText("");
        } else if (id == R.id.rlReset) {
            submitNewPassword();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers a destroy that happens before initData registered the listener.
        if (keyboardUnregistrar != null) {
            keyboardUnregistrar.unregister();
        }
    }
}
