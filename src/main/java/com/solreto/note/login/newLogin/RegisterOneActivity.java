/*
 * Shows the screen where the user types a verification code sent to the email or phone passed in
 * the launching intent. The screen then asks the presenter to check the code. The title text, the
 * exit dialog and the verify path all branch on fromEmail. Once a code of at least four characters
 * is complete in email mode, it is sent with requestVerifyCode. onSuccess2 then either opens
 * RegisterTwoActivity with the email as "account" or shows an error or timeout message. A
 * 120-second ResendTimer, started in initData and restarted on each resend tap, keeps the resend
 * link disabled while it counts down.
 */
package com.solreto.note.login.newLogin;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.solreto.note.R;
import com.solreto.note.core.BaseActivity;
import com.solreto.note.core.model.BaseModel;
import com.solreto.note.login.model.EmailVerifyJosn;
import com.solreto.note.login.presenter.impl.NewRegisterPresenterImp;
import com.solreto.note.weight.VerificationCodeInput;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.Unregistrar;

import app.util.StatusBarUtil;
import app.dialog2.ConfirmDialog2;

/**
 * Each request id is passed to the presenter and compared in onSuccess2 to tell which call a
 * response belongs to.
 */
public class RegisterOneActivity extends BaseActivity implements View.OnClickListener {


    public VerificationCodeInput codeInput;
    /**
     * Holds the last code reported by codeInput's complete listener.
     */
    public String inputCode;
    public TextView titleView;
    public TextView subtitleView;
    public TextView resendView;

    public NewRegisterPresenterImp presenter;

    public Unregistrar keyboardUnregistrar;


    public String tag = RegisterOneActivity.class.getSimpleName();
    public int requestGetCode = 1003;
    public int requestSecondary = 1013;
    public int requestVerifyCode = 1014;
    /**
     * Filled from the intent in getLayoutId and read by bindEvents, the code listener, onClick and
     * showExitDialog, so those fields must be set before any of them run.
     */
    public boolean fromEmail;
    public String email;
    public String countryCode;
    public String phone;
    public ResendTimer resendTimer;


    @Override
    public void bindEvents() {
        if (fromEmail) {
            // Html.fromHtml is used so the email shows underlined; the email is put into the
            // markup as-is.
            titleView.setText(Html.fromHtml(getString(R.string.text_login_password_send_code_content) + " <u>" + email + "</u>"));
            subtitleView.setText(getString(R.string.text_email_code_hint));
        } else {
            // For example, countryCode "1" and phone "5550100" give the prompt followed by " +1
            // 5550100".
            titleView.setText(getString(R.string.text_login_password_send_code_content) + " +" + countryCode + " " + phone);
            subtitleView.setText(getString(R.string.text_phone_code_hint));
        }
    }

    @Override
    public void initData() {

        presenter = new NewRegisterPresenterImp(this);

        //设置验证码输入完成监听
        codeInput.setOnCompleteListener(new VerificationCodeInput.OnCompleteListener() {
            @Override
            public void onComplete(String content) {
                inputCode = content;
                // Codes that are empty or shorter than four characters are ignored, so no request
                // is made for them.
                if (!TextUtils.isEmpty(inputCode) && inputCode.length() >= 4) {
                    onFinish2();
                    if (fromEmail) {
                        verifyEmailCode(inputCode);
                    } else {
                        handlePhoneCode(inputCode);
                    }
                }
            }
        });
        //重新发送的倒计时
        resendTimer = new ResendTimer(120000, 1000);
        resendTimer.start();
        // The resend view stays unclickable until ResendTimer.onFinish turns it back on.
        resendView.setClickable(false);
        registerKeyboardListener();
    }

    private void registerKeyboardListener() {
        // The returned Unregistrar is kept so onDestroy can remove this listener.
        keyboardUnregistrar = KeyboardVisibilityEvent.registerEventListener(this, isOpen -> onKeyboardVisibilityChanged(isOpen));
    }

    private void onKeyboardVisibilityChanged(boolean isOpen) {
        applyNavigationBarColor(isOpen);
    }

    private void applyNavigationBarColor(boolean isOpen) {
        if (isOpen) {
            getWindow().setNavigationBarColor(getResources().getColor(R.color.color_F5F5FA));
        } else {
            getWindow().setNavigationBarColor(getResources().getColor(R.color.color_F5F5FA));
        }
    }

    @Override
    public void initSystem() {
        StatusBarUtil.setStatusBarColorWithAlpha(this, getResources().getColor(R.color.color_F5F5FA), 0);

        getWindow().setNavigationBarColor(getResources().getColor(R.color.color_F5F5FA));

        StatusBarUtil.setLightStatusBar(this);
    }

    @Override
    public void onFailure2(int status, String msg, int request) {
        super.onFailure2(status, msg, request);
    }

    /**
     * The system back press goes through the same confirm dialog as the back icon instead of
     * closing the screen directly.
     */
    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    private void showExitDialog() {
        ConfirmDialog2 dialog = new ConfirmDialog2(activity);
        dialog.getTitleView().setText(getString(R.string.str_exit_verify_code_dialog_title));
        if (fromEmail) {
            dialog.getContentView().setText(getString(R.string.str_exit_email_verify_code_dialog_content));
        } else {
            dialog.getContentView().setText(getString(R.string.str_exit_phone_verify_code_dialog_content));
        }
        dialog.getLeftButton().setText(getString(R.string.str_exit_verify_code_dialog_left));
        dialog.getRightButton().setText(getString(R.string.str_exit_verify_code_dialog_right));
        // The left button closes the dialog and leaves this screen; the right button only closes
        // the dialog.
        dialog.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                finish();
            }
        });
        dialog.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.show();
    }

    @Override
    public void initViews() {
        super.initViews();
        titleView = (TextView) findViewById(R.id.tvTitle);
        subtitleView = (TextView) findViewById(R.id.tvTitle2);
        codeInput = findViewById(R.id.verificationCodeInput);
        resendView = (TextView) findViewById(R.id.tvResend);
        findViewById(R.id.ivBack).setOnClickListener(this);
        findViewById(R.id.tvResend).setOnClickListener(this);
    }


    @Override
    public int getLayoutId(Bundle savedInstanceState) {
        // A missing "fromEmail" extra defaults to false, so the screen takes the phone path.
        fromEmail = getIntent().getBooleanExtra("fromEmail", false);
        email = getIntent().getStringExtra("email");
        phone = getIntent().getStringExtra("phone");
        countryCode = getIntent().getStringExtra("countryCode");
        return R.layout.ac_new2_register_one;
    }


    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.ivBack) {
            showExitDialog();

        } else if (vId == R.id.tvResend) {
            // Restarting the timer counts the full 120 s again, and its first tick disables the
            // resend view again; a code request is only sent in email mode.
            resendTimer.start();
            if (fromEmail) {
                presenter.getEmailCode(requestGetCode, email, "0");
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (keyboardUnregistrar != null) {
            keyboardUnregistrar.unregister();
        }
        // Cancelling stops onTick and onFinish from updating resendView after the activity is
        // gone.
        if (resendTimer != null) {
            resendTimer.cancel();
        }
    }

    @Override
    public void onError(int request) {
        super.onError(request);
    }

    @Override
    public void onSuccess2(BaseModel getCode, int request) {
        super.onSuccess2(getCode, request);
        if (request == requestGetCode) {
            showMessage(getString(R.string.text_get_code_success));
        } else if (request == requestVerifyCode) {
            // A response with no data is treated as a failed verification.
            Object data = getCode.getData();
            if (data == null) {
                showMessage(getString(R.string.text_verify_error));
                return;
            }
            // The cast relies on the presenter delivering an EmailVerifyJosn for
            // requestVerifyCode.
            EmailVerifyJosn verifyJosn = (EmailVerifyJosn) data;
            // Status 1 moves on to the password step with the email as "account", 3 shows the
            // timeout text, and any other value shows the error text.
            if (verifyJosn.getCode() == 1) {
                Intent intent = new Intent(this, RegisterTwoActivity.class);
                intent.putExtra("account", email);
                startActivity(intent);
                finish();
            } else if (verifyJosn.getCode() == 3) {
                showMessage(getString(R.string.text_verify_timeout));
            } else {
                showMessage(getString(R.string.text_verify_error));

            }
        }
    }

    /**
     * An inner, non-static class, so its callbacks can update resendView on this activity
     * directly.
     */
    public class ResendTimer extends CountDownTimer {
        /**
         * 参数依次为总时长,和计时的时间间隔 毫秒为单位
         */
        public ResendTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        // 计时过程显示
        public void onTick(long millisUntilFinished) {
            resendView.setClickable(false);
            // Integer division drops the remainder, e.g. 45500 ms left shows "(45)".
            resendView.setText(getString(R.string.text_forget_resend) + " (" + millisUntilFinished / 1000 + ")");
            resendView.setTextColor(getResources().getColor(R.color.color_unselected));
        }

        @Override
        // 计时完毕时触发
        public void onFinish() {
            resendView.setText(getString(R.string.text_forget_resend));
            resendView.setClickable(true);
            resendView.setTextColor(getResources().getColor(R.color.white));
        }
    }

    private void verifyEmailCode(String code) {
        presenter.verifyEmailCode(requestVerifyCode, email, code);
    }

    private void handlePhoneCode(String code) {
    }
}
