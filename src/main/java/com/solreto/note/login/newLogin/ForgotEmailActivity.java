/*
 * First step of an email-based password reset. The user types an email, and the verify button
 * background turns from grey to active once the text passes isValidEmail. Pressing the button
 * validates the text again, then asks the server whether that account is registered. Presenter
 * results come back through onSuccess2 and onFailure2, which are told apart by requestCodeCheck
 * and requestCodeEmailCode. On a successful check the screen requests an email code and opens
 * ForgotTwoActivity with the saved email. A keyboard visibility listener registered in initData is
 * released in onDestroy.
 */
package com.solreto.note.login.newLogin;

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
import com.solreto.note.user.presenter.presenterImp.UserPresenterImp;

import java.util.regex.Pattern;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;
import net.yslibrary.android.keyboardvisibilityevent.Unregistrar;

import app.util.StatusBarUtil;

import app.dialog2.ConfirmDialog;

public class ForgotEmailActivity extends BaseActivity implements TextWatcher, View.OnClickListener {

    public EditText emailInput;
    public ImageView clearButton;
    public RelativeLayout verifyLayout;
    public TextView verifyText;
    public UserPresenterImp userPresenter;
    public NewRegisterPresenterImp registerPresenter;
    public Unregistrar keyboardUnregistrar;
    /**
     * The request codes let the shared callbacks tell the registration check (123) apart from the
     * email-code request (1234); the values only need to differ.
     */
    public final int requestCodeCheck = 123;
    public final int requestCodeEmailCode = 1234;
    /**
     * Holds the trimmed text captured by verifyAccount, so onSuccess2 forwards the address that
     * was checked even if the field is edited afterwards.
     */
    public String email;

    @Override
    public void initSystem() {
        StatusBarUtil.setStatusBarColorWithAlpha(this, getResources().getColor(R.color.color_F5F5FA), 0);
        getWindow().setNavigationBarColor(getResources().getColor(R.color.color_F5F5FA));
        StatusBarUtil.setLightStatusBar(ForgotEmailActivity.this);
    }


    @Override
    public void initViews() {
        super.initViews();
        emailInput = findViewById(R.id.etEmail);
        verifyLayout = findViewById(R.id.rlVerifyAccount);
        verifyText = findViewById(R.id.tvVerifyAccount);

        clearButton = findViewById(R.id.ivEmailClose);
        ImageView backButton = findViewById(R.id.ivBack);

        backButton.setOnClickListener(this);
        verifyLayout.setOnClickListener(this);
        clearButton.setOnClickListener(this);
    }


    @Override
    public int getLayoutId(Bundle savedInstanceState) {
        return R.layout.ac_forgot_email;
    }

    @Override
    public void bindEvents() {

    }

    @Override
    public void initData() {
        // The presenters exist only after initData runs, and verifyAccount and onSuccess2 use them
        // without null checks.
        registerPresenter = new NewRegisterPresenterImp(this);
        userPresenter = new UserPresenterImp(this);
        emailInput.addTextChangedListener(ForgotEmailActivity.this);
        emailInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });
        // Shows the soft keyboard for emailInput 200 ms after initData instead of immediately,
        // giving the view time to be laid out first.
        emailInput.postDelayed(new Runnable() {
            @Override
            public void run() {
                inputMethodManager.showSoftInput(emailInput, 0);
            }
        }, 200);
        registerKeyboardListener();
    }

    @Override
    public void onError(int i) {
        super.onError(i);
    }


    public final void updateInputBackground(boolean isValid) {
        if (isValid) {
            verifyLayout.setBackground(getResources().getDrawable(R.drawable.shape_common_rectangle_bg));
        } else {
            verifyLayout.setBackground(getResources().getDrawable(R.drawable.shape_common_rectangle_grey_bg));
        }
    }

    /**
     * Both branches apply the same color_F5F5FA, so the navigation bar looks the same whether the
     * keyboard opens or closes.
     */
    public final void updateNavigationBar(boolean isKeyboardVisible) {
        if (isKeyboardVisible) {
            getWindow().setNavigationBarColor(getResources().getColor(R.color.color_F5F5FA));
        } else {
            getWindow().setNavigationBarColor(getResources().getColor(R.color.color_F5F5FA));
        }
    }

    /**
     * Keeps the Unregistrar so that onDestroy can detach this listener from the activity.
     */
    public final void registerKeyboardListener() {
        // 注册监听器
        keyboardUnregistrar = KeyboardVisibilityEvent.registerEventListener(this, new KeyboardVisibilityEventListener() {
            @Override
            public void onVisibilityChanged(boolean isOpen) {
                // 调用设置导航栏颜色的方法
                updateNavigationBar(isOpen);
            }
        });
    }

    public final boolean isValidEmail(String email) {
        String regex = "^\\w[-\\w.+]*@([A-Za-z0-9][-A-Za-z0-9]+\\.)+[A-Za-z]{2,14}";
        return Pattern.compile(regex).matcher(email).matches();
    }

    /**
     * The checks run in order: empty text shows one dialog, malformed text shows another, and only
     * a well-formed address shows loading and sends the check tagged requestCodeCheck. email is
     * stored before the checks, so it also takes empty or invalid values.
     */
    public final void verifyAccount() {
        String emailInputText = emailInput.getText().toString().trim();
        email = emailInputText;
        if (TextUtils.isEmpty(emailInputText)) {
            showAccountEmptyDialog();
        } else if (!isValidEmail(emailInputText)) {
            showInvalidEmailDialog();
        } else {
            showDefaultLoading();
            userPresenter.checkUserIsRegister(requestCodeCheck, emailInputText);
        }
    }

    public final void showAccountEmptyDialog() {
        // The confirm button only cancels the dialog, so the user stays on this screen to correct
        // the input.
        ConfirmDialog dialog = new ConfirmDialog(activity);
        dialog.getTitleView().setText(getString(R.string.text_create_phone_user_dialog_title));
        dialog.getContentView().setText(getString(R.string.text_create_phone_user_dialog_content));
        dialog.getConfirmButton().setText(getString(R.string.text_create_phone_user_dialog_ok));
        dialog.getConfirmButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.show();
    }

    public final void showInvalidEmailDialog() {
        ConfirmDialog dialog = new ConfirmDialog(activity);
        dialog.getTitleView().setText(getString(R.string.text_register_error_email_dialog_title));
        dialog.getContentView().setText(getString(R.string.text_register_error_email_dialog_content));
        dialog.getConfirmButton().setText(getString(R.string.text_register_error_email_dialog_btn));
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
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Runs after every edit. The clear button shows for any non-blank text, and the verify
     * background turns active only when the trimmed text passes isValidEmail. This changes
     * appearance only; verifyAccount validates again when the button is pressed.
     */
    @Override
    public void afterTextChanged(Editable s) {
        String input = s.toString().trim();
        if (TextUtils.isEmpty(input)) {
            clearButton.setVisibility(View.GONE);
        } else {
            clearButton.setVisibility(View.VISIBLE);
        }

        if (isValidEmail(input)) {
            updateInputBackground(true);
        } else {
            updateInputBackground(false);
        }
    }

    // 成功回调
    @Override
    public void onSuccess2(BaseModel entry, int requestCode) {
        super.onSuccess2(entry, requestCode);
        if (requestCode != requestCodeCheck) {
            return;
        }
        registerPresenter.getEmailCode(requestCodeEmailCode, email, "1");
        Intent intent;
        intent = new Intent(ForgotEmailActivity.this, ForgotTwoActivity.class);
        intent.putExtra("email", email);
        intent.putExtra("fromEmail", true);
        startActivity(intent);
    }

    // 失败回调
    @Override
    public void onFailure2(int code, String msg, int requestCode) {
        // Only failures of the registration check show a message; failures of the email-code
        // request return without any feedback.
        if (requestCode != requestCodeCheck) {
            return;
        }
        showMessage(getErrorMessage(R.string.text_account_not_registered));

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.ivBack) {
            finish();
        } else if (id == R.id.rlVerifyAccount) {
            verifyAccount();
        } else if (id == R.id.ivEmailClose) {
            // Setting empty text triggers afterTextChanged, which hides this button and greys the
            // verify background, because an empty string fails isValidEmail.
            emailInput.setText("");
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
