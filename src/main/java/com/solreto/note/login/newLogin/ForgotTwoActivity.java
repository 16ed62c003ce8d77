/*
 * Shows a verification-code screen in the forgot-password flow, reading from the launching intent
 * whether the code went to an email or a phone. When the code input reports a complete entry of at
 * least four characters, an email code is sent to the presenter under verifyRequestId. The
 * presenter's answer comes back through onSuccess2, which opens ForgotThreeActivity on success or
 * clears the input on failure. A two-minute ResendTimer keeps the resend label disabled until it
 * runs out, and a resend tap restarts it. Back presses and the back icon both go through a
 * confirmation dialog before the screen closes.
 */
package com.solreto.note.login.newLogin;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.dialog2.ConfirmDialog2;
import app.util.StatusBarUtil;

import com.solreto.note.R;
import com.solreto.note.core.BaseActivity;
import com.solreto.note.core.model.BaseModel;
import com.solreto.note.login.model.EmailVerifyJosn;
import com.solreto.note.login.presenter.impl.NewRegisterPresenterImp;
import com.solreto.note.weight.VerificationCodeInput;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.Unregistrar;

/**
 * 忘记密码验证码页面
 */
public class ForgotTwoActivity extends BaseActivity implements View.OnClickListener {

    public String TAG = ForgotTwoActivity.class.getSimpleName();

    /**
     * Request ids tag presenter calls so that onSuccess2 can tell a resend response
     * (sendCodeRequestId) from a verification response (verifyRequestId).
     */
    public int sendCodeRequestId = 1003;
    public int phoneVerifyRequestId = 1013;
    public int verifyRequestId = 1014;
    public TextView titleView;
    public TextView subtitleView;
    public VerificationCodeInput codeInput;
    public TextView resendView;
    public String inputCode;
    public ResendTimer resendTimer;
    public boolean fromEmail;
    public String email;
    public String phone;
    public String countryCode;
    public NewRegisterPresenterImp presenter;
    public Unregistrar keyboardUnregistrar;

    @Override
    public int getLayoutId(Bundle savedInstanceState) {
        // fromEmail defaults to false when the extra is absent, which selects the phone wording
        // and the phone path everywhere else.
        fromEmail = getIntent().getBooleanExtra("fromEmail", false);
        email = getIntent().getStringExtra("email");
        phone = getIntent().getStringExtra("phone");
        countryCode = getIntent().getStringExtra("countryCode");
        return R.layout.ac_forgot_two;
    }

    private void applyNavigationBar(boolean keyboardVisible) {
        if (keyboardVisible) {
            getWindow().setNavigationBarColor(getResources().getColor(R.color.color_F5F5FA));
        } else {
            getWindow().setNavigationBarColor(getResources().getColor(R.color.color_F5F5FA));
        }
    }

    private void registerKeyboardListener() {
        // The returned Unregistrar is kept so onDestroy can remove the listener; each keyboard
        // visibility change re-applies the navigation bar colour.
        keyboardUnregistrar = KeyboardVisibilityEvent.registerEventListener(this, isOpen -> applyNavigationBar(isOpen));
    }

    @Override
    public void initViews() {
        titleView = findViewById(R.id.tvTitle);
        subtitleView = findViewById(R.id.tvTitle2);
        codeInput = findViewById(R.id.verificationCodeInput);
        resendView = findViewById(R.id.tvResend);
        findViewById(R.id.ivBack).setOnClickListener(this);
        resendView.setOnClickListener(this);
    }

    @Override
    public void initData() {
        presenter = new NewRegisterPresenterImp(this);
        // Empty entries and entries shorter than four characters are ignored, so nothing is sent
        // to the presenter. A complete code goes to verifyEmailCode or onPhoneCodeEntered
        // depending on fromEmail.
        codeInput.setOnCompleteListener(content -> {
            inputCode = content;
            if (!TextUtils.isEmpty(inputCode) && inputCode.length() >= 4) {
                onFinish2();
                if (fromEmail) {
                    verifyEmailCode(inputCode);
                } else {
                    onPhoneCodeEntered(inputCode);
                }
            }
        });

        // Counts down 120000 ms (2 × 60 × 1000) in 1000 ms ticks. The label is made unclickable at
        // once because the earlier setOnClickListener call leaves it clickable.
        resendTimer = new ResendTimer(2 * 60 * 1000, 1000);
        resendTimer.start();
        resendView.setClickable(false);
        registerKeyboardListener();
    }

    @Override
    public void initSystem() {
        StatusBarUtil.setColor(this, getResources().getColor(R.color.color_F5F5FA), 0);
        getWindow().setNavigationBarColor(getResources().getColor(R.color.color_F5F5FA));
        StatusBarUtil.setLightMode(this);
    }

    @Override
    public void bindEvents() {
        if (fromEmail) {
            // For email, the address is wrapped in <u> tags and passed through Html.fromHtml so it
            // renders underlined; the phone branch shows plain text as "+countryCode phone".
            titleView.setText(Html.fromHtml(getString(R.string.text_login_password_send_code_content) + " <u>" + email + "</u>"));
            subtitleView.setText(getString(R.string.text_email_code_hint));
        } else {
            titleView.setText(getString(R.string.text_login_password_send_code_content) + " +" + countryCode + " " + phone);
            subtitleView.setText(getString(R.string.text_phone_code_hint));
        }
    }

    public final void clearCodeInput() {
        codeInput.clear();
    }

    public final void showExitDialog() {
        // The content first gets the phone wording and is replaced with the email wording when
        // fromEmail is set. The left button cancels the dialog and finishes the activity; the
        // right button only dismisses it, keeping the user on this screen.
        ConfirmDialog2 confirmDialog2 = new ConfirmDialog2(activity);
        confirmDialog2.getTitleView().setText(getString(R.string.str_exit_verify_code_dialog_title));
        confirmDialog2.getContentView().setText(getString(R.string.str_exit_phone_verify_code_dialog_content));
        if (fromEmail) {
            confirmDialog2.getContentView().setText(getString(R.string.str_exit_email_verify_code_dialog_content));
        }
        confirmDialog2.getLeftView().setText(getString(R.string.str_exit_verify_code_dialog_left));
        confirmDialog2.getRightView().setText(getString(R.string.str_exit_verify_code_dialog_right));

        confirmDialog2.getLeftView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog2.cancel();
                finish();
            }
        });

        confirmDialog2.getRightView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog2.cancel();
            }
        });
        confirmDialog2.show();
    }

    public final void verifyEmailCode(String emailCode) {
        // The result arrives later in onSuccess2, tagged with verifyRequestId.
        presenter.verifyEmailCode(verifyRequestId, email, emailCode);
    }

    public final void onPhoneCodeEntered(String phoneCode) {
    }

    @Override
    public void onSuccess2(BaseModel model, int requestId) {
        super.onSuccess2(model, requestId);
        if (requestId == sendCodeRequestId) {
            showMessage(getString(R.string.text_get_code_success));
        } else if (requestId == verifyRequestId) {
            // A null payload counts as a failed check: an error message is shown and the input is
            // cleared so the user can type the code again.
            Object data = model.getData();
            if (data == null) {
                showMessage(getString(R.string.text_verify_error));
                clearCodeInput();
                return;
            }
            EmailVerifyJosn emailVerifyJosn = (EmailVerifyJosn) data;
            // Result code 1 passes the email on as "account" to ForgotThreeActivity and finishes
            // this screen, so back navigation from the next step skips it. Code 3 means the code
            // expired, and any other code is shown as a verification error; both failure cases
            // clear the input.
            if (emailVerifyJosn.getCode() == 1) {
                Intent intent = new Intent(this, ForgotThreeActivity.class);
                intent.putExtra("account", email);
                intent.putExtra("fromEmail", fromEmail);
                startActivity(intent);
                finish();
            } else if (emailVerifyJosn.getCode() == 3) {
                //验证码过期
                clearCodeInput();
                showMessage(getString(R.string.text_verify_timeout));
            } else {
                clearCodeInput();
                showMessage(getString(R.string.text_verify_error));
            }
        }
    }

    @Override
    public void onFailure2(int tag, String msg, int requestId) {
        super.onFailure2(tag, msg, requestId);
    }

    @Override
    public void onError(int err) {
        super.onError(err);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the timer stops further onTick and onFinish callbacks, which would otherwise
        // keep updating resendView after the activity is destroyed.
        if (keyboardUnregistrar != null) {
            keyboardUnregistrar.unregister();
        }
        if (resendTimer != null) {
            resendTimer.cancel();
        }
    }

    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.ivBack) {
            showExitDialog();
        } else if (viewId == R.id.tvResend) {
            // The label only accepts taps after onFinish, so this restarts an expired countdown,
            // and its first tick disables the label again. Only the email path requests a new
            // code; its success shows text_get_code_success in onSuccess2.
            resendTimer.start();
            if (fromEmail) {
                presenter.getEmailCode(sendCodeRequestId, email, "1");
            }
        }
    }

    public class ResendTimer extends CountDownTimer {

        public ResendTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            resendView.setClickable(false);
            // Remaining seconds come from integer division, so 90500 ms left shows "(90)". Each
            // tick re-disables and greys the label.
            resendView.setText(getString(R.string.text_forget_resend) + " (" + millisUntilFinished / 1000 + ")");
            resendView.setTextColor(getResources().getColor(R.color.color_BDBEC4));
        }

        @Override
        public void onFinish() {
            // When the countdown ends, the label drops its seconds, turns to the accent colour and
            // becomes clickable for a resend.
            resendView.setText(getString(R.string.text_forget_resend));
            resendView.setClickable(true);
            resendView.setTextColor(getResources().getColor(R.color.color_008CFF));
        }
    }
}
