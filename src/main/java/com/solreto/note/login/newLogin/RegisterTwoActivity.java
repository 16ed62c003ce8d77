/*
 * Shows the password step of registration for the account in the intent. It checks that the
 * password is 6 to 20 characters long after trimming, then registers through UserPresenterImp. An
 * account containing "@" is registered by email and any other account by phone. afterTextChanged
 * runs the same length check to tint the Next button and show the clear icon, and onClick checks
 * again before submitting. On success, onSuccess2 stores the account in preferences, saves the
 * LoginModel through LoginPresenterImp and shows a success dialog; dismissing that dialog opens
 * RecordPenHomeActivity.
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
import com.solreto.note.login.model.LoginModel;
import com.solreto.note.login.presenter.impl.LoginPresenterImp;
import com.solreto.note.login.ui.Ac_LoginOrRegister;
import com.solreto.note.recordPen.RecordPenHomeActivity;
import com.solreto.note.user.presenter.presenterImp.UserPresenterImp;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.Unregistrar;

import app.util.PrefsHelper;
import app.util.StatusBarUtil;

import app.dialog2.ConfirmDialog;
import app.dialog2.ConfirmDialog2;

import view.LoginView;

public class RegisterTwoActivity extends BaseActivity implements TextWatcher, LoginView, View.OnClickListener {

    
    public EditText etPassword;
    public RelativeLayout rlNext;
    public TextView tvNext;
    public ImageView ivClose;
    public String account;
    public String countryCode;
    /**
     * Set from the trimmed field on each Next tap before validation; getPassword returns it and is
     * null before the first tap.
     */
    public String psd;
    /**
     * presenter sends the registration request; presenter2 only saves the resulting LoginModel.
     */
    public UserPresenterImp presenter;
    public LoginPresenterImp presenter2;
    public LoginModel loginModel;

    /**
     * Request ids echoed back in onSuccess2; both lead to the same success handling.
     */
    public final int requestRegisterEmail = 6;
    public final int requestRegisterPhone = 7;
    public Unregistrar keyboardUnregistrar;


    @Override
    public void bindEvents() {
        account = getIntent().getStringExtra("account");
        countryCode = getIntent().getStringExtra("countryCode");
        presenter = new UserPresenterImp(this);
        presenter2 = new LoginPresenterImp(this);
    }

    @Override
    public void initData() {
        etPassword.addTextChangedListener(this);
        // Asks for the soft keyboard on etPassword 200 ms after initData runs.
        etPassword.postDelayed(new Runnable() {
            @Override
            public void run() {
                inputMethodManager.showSoftInput(etPassword, 0);
            }
        }, 200);
        registerKeyboardListener();
    }

    private void registerKeyboardListener() {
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

    /**
     * The left button abandons registration by opening Ac_LoginOrRegister and finishing; the right
     * button only closes the dialog.
     */
    private void showExitDialog() {
        ConfirmDialog2 dialog = new ConfirmDialog2(activity);
        dialog.getTitleView().setText(getString(R.string.text_register_exit_dialog_title));
        dialog.getContentView().setText(getString(R.string.text_register_exit_dialog_content));
        dialog.getLeftButton().setText(getString(R.string.text_register_exit_dialog_left));
        dialog.getRightButton().setText(getString(R.string.text_register_exit_dialog_right));
        dialog.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                Intent i = new Intent(RegisterTwoActivity.this, Ac_LoginOrRegister.class);
                startActivity(i);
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

    /**
     * A single-button dialog used for password validation messages.
     */
    private void showErrorDialog(final String text) {
        final ConfirmDialog dialog = new ConfirmDialog(activity);
        dialog.getTitleView().setVisibility(View.GONE);
        dialog.getContentView().setText(text);
        dialog.getConfirmButton().setText(getString(R.string.str_login_input_empty_dialog_ok));
        dialog.getConfirmButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.show();
    }

    @Override
    public void initViews() {
        etPassword = findViewById(R.id.etPassword);
        rlNext = findViewById(R.id.rlNext);
        tvNext = findViewById(R.id.tvNext);
        ivClose = findViewById(R.id.ivPasswordClose);
        findViewById(R.id.ivBack).setOnClickListener(this);
        findViewById(R.id.rlNext).setOnClickListener(this);
        findViewById(R.id.ivPasswordClose).setOnClickListener(this);
    }

    /**
     * Only the background changes; the Next view stays clickable, which is why onClick checks the
     * password again.
     */
    public final void updateNextButtonBackground(boolean enabled) {
        if (enabled) {
            rlNext.setBackground(getResources().getDrawable(R.drawable.shape_common_rectangle_bg));
        } else {
            rlNext.setBackground(getResources().getDrawable(R.drawable.shape_common_rectangle_grey_bg));
        }
    }

    @Override
    public int getLayoutId(Bundle savedInstanceState) {
        return R.layout.ac_new2_register_two;
    }


    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.ivBack) {
            showExitDialog();

        } else if (vId == R.id.rlNext) {
            // Trimming means "  abc123  " is checked as "abc123", six characters, which passes.
            psd = etPassword.getText().toString().trim();
            if (TextUtils.isEmpty(psd)) {
                showErrorDialog(getString(R.string.pleaseInputassword));
                return;
            }
            // Accepted lengths are 6 to 20 inclusive, so 5 or 21 characters show the pwdHint
            // message.
            if (psd.length() < 6 || psd.length() > 20) {
                showErrorDialog(getString(R.string.pwdHint));
                return;
            }
            submitRegistration();
        } else if (vId == R.id.ivPasswordClose) {
            // Clearing the text triggers afterTextChanged, which hides the clear icon and greys
            // the Next button.
            etPassword.setText("");
        }
    }

    public final void submitRegistration() {
        showDefaultLoading();
        if (account.contains("@")) {
            presenter.registerByEmail(countryCode, account, psd, requestRegisterEmail);
        } else {
            presenter.register(countryCode, account, psd, requestRegisterPhone);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (keyboardUnregistrar != null) {
            keyboardUnregistrar.unregister();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        String password = s.toString().trim();
        if (TextUtils.isEmpty(password)) {
            ivClose.setVisibility(View.GONE);
            updateNextButtonBackground(false);
        } else {
            ivClose.setVisibility(View.VISIBLE);
            if (password.length() < 6 || password.length() > 20) {
                updateNextButtonBackground(false);
            } else {
                updateNextButtonBackground(true);
            }
        }
    }

    @Override
    public String getPassword() {
        return psd;
    }

    @Override
    public void navigateToHome() {
        startActivity(new Intent(this, RecordPenHomeActivity.class));
        finish();
    }

    @Override
    public String getCountryCode() {
        return null;
    }

    @Override
    public void onSuccess2(BaseModel result, int request_type) {
        // Responses with any other request id are ignored here.
        if (request_type == requestRegisterEmail || request_type == requestRegisterPhone) {
            // The account is stored under "loginPhoneNum" whether it is an email or a phone
            // number.
            PrefsHelper.putString("askSpName", "loginPhoneNum", account);
            // The cast relies on the registration response carrying a LoginModel.
            loginModel = (LoginModel) result.getData();
            presenter2.saveLoginModel(loginModel);
            showRegisterSuccessDialog();
        }
    }

    public final void showRegisterSuccessDialog() {
        dismissDialogs();
        final ConfirmDialog customDialog = new ConfirmDialog(activity);
        customDialog.getTitleView().setVisibility(View.GONE);
        customDialog.getContentView().setText(getString(R.string.text_register_success));
        customDialog.getConfirmButton().setText(getString(R.string.text_register_success_btn));
        customDialog.getConfirmButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.cancel();
            }
        });
        // The dialog is not cancelable, so it closes only through the confirm button, and that
        // dismissal always triggers the navigation to home.
        customDialog.setCancelable(false);
        customDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // A loading indicator is shown while the home screen starts; navigateToHome
                // finishes this activity, so back does not return here.
                showDefaultLoading();
                navigateToHome();
            }
        });
        customDialog.show();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }
}
