/*
 * Runs the username and password login screen: it fills the username from saved preferences or an
 * incoming intent, keeps the login button style and the clear icons in step with the two inputs,
 * and requires the agreement checkbox before any login is sent. The `BaseActivity` hooks fill in
 * the screen: `initViews` finds the views and wires clicks, then `initData` creates the presenter,
 * attaches the watchers and the keyboard listener, and builds the tappable agreement text. A login
 * click goes from `onClick` to `attemptLogin` to the presenter, and the result comes back through
 * `onSuccess2`. On success the phone is saved under "loginPhoneNum", which is the same key
 * `initData` reads to prefill the next visit, and `navigateToHome` then closes this screen.
 */
package com.solreto.note.login.ui;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.solreto.note.R;
import com.solreto.note.core.BaseActivity;
import com.solreto.note.core.model.BaseModel;
import com.solreto.note.login.model.LoginModel;
import com.solreto.note.login.newLogin.ForgotEmailActivity;
import com.solreto.note.login.newLogin.RegisterByEmailActivity;
import com.solreto.note.login.presenter.ILoginPresenter;
import com.solreto.note.login.presenter.impl.LoginPresenterImp;
import com.solreto.note.recordPen.RecordPenHomeActivity;
import com.solreto.note.weight.IndexedClickableSpan;
import com.solreto.note.weight.dialog.AcUserAgreement;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.Unregistrar;

import app.util.DensityUtil;
import app.util.PrefsHelper;
import app.util.StatusBarUtil;
import app.util.ToastUtil;

import app.dialog2.ConfirmDialog;

import api.ApiConfig;

import view.LoginView;

public class Ac_Login extends BaseActivity implements LoginView, TextWatcher, View.OnClickListener {

    /**
     * Request ids passed to the presenter; `onSuccess2` tells replies apart by them. Any other id
     * is ignored there.
     */
    public final int loginRequestId = 1;
    public final int dataRequestId = 101;

    public ILoginPresenter presenter;

    public EditText userNameInput;
    public EditText passwordInput;
    public RelativeLayout loginButton;
    public TextView loginTextView;
    public LinearLayout facebookLayout;
    public LinearLayout weChatLayout;
    public ImageView clearPhoneButton;
    public ImageView clearPasswordButton;
    public ImageView passwordToggleButton;
    public View rootView;
    public ScrollView scrollView;
    public View thirdLoginView;
    public TextView treatyTextView;
    public CheckBox agreeCheckBox;
    public ObjectAnimator shakeAnimator;
    public LinearLayout treatyLayout;
    /**
     * Handle from the keyboard visibility library; `onDestroy` unregisters it so the listener
     * stops after the activity is gone.
     */
    public Unregistrar keyboardUnregistrar;

    @Override
    public int getLayoutId(Bundle savedInstanceState) {
        return R.layout.ac_new_login;
    }

    @Override
    public void initViews() {
        userNameInput = findViewById(R.id.etUsername);
        passwordInput = findViewById(R.id.etPassword);
        loginButton = findViewById(R.id.rlLogin);
        loginTextView = findViewById(R.id.tvLogin);
        facebookLayout = findViewById(R.id.layFackbook);
        weChatLayout = findViewById(R.id.layWeChat);
        clearPhoneButton = findViewById(R.id.ivDeletePhone);
        clearPasswordButton = findViewById(R.id.ivPwdClose);
        passwordToggleButton = findViewById(R.id.ivPwdEye);
        rootView = findViewById(R.id.rootView);
        scrollView = findViewById(R.id.scrollView);
        thirdLoginView = findViewById(R.id.thirdLoginView);
        treatyTextView = findViewById(R.id.tvTreaty);
        agreeCheckBox = findViewById(R.id.checkbox);
        treatyLayout = findViewById(R.id.llTreaty);

        // All clicks go to this activity's `onClick`, which dispatches on the view id.
        findViewById(R.id.rlLogin).setOnClickListener(this);
        findViewById(R.id.tvForget).setOnClickListener(this);
        findViewById(R.id.layFackbook).setOnClickListener(this);
        findViewById(R.id.layWeChat).setOnClickListener(this);
        findViewById(R.id.ivDeletePhone).setOnClickListener(this);
        findViewById(R.id.rlNewUser).setOnClickListener(this);
        findViewById(R.id.ivPwdEye).setOnClickListener(this);
        findViewById(R.id.ivClose).setOnClickListener(this);
        findViewById(R.id.ivPwdClose).setOnClickListener(this);
        findViewById(R.id.ivPwdEye).setOnClickListener(this);
    }

    @Override
    public void bindEvents() {
    }

    @Override
    public void initData() {
        // The presenter is created first because the listeners attached below and `attemptLogin`
        // call into it.
        presenter = new LoginPresenterImp(this);
        String cachedPhone = PrefsHelper.getString("askSpName", "loginPhoneNum");
        // An empty or missing saved value leaves the field as laid out; the cursor is moved to the
        // end of any prefilled text.
        if (!TextUtils.isEmpty(cachedPhone)) {
            userNameInput.setText(cachedPhone);
            userNameInput.setSelection(cachedPhone.length());
        }
        passwordInput.addTextChangedListener(this);
        setupTreatyText();

        // The intent extra is applied after the saved phone, so when both exist the extra wins.
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("userName")) {
            String phone = intent.getStringExtra("userName");
            if (!TextUtils.isEmpty(phone)) {
                userNameInput.setText(phone);
                userNameInput.setSelection(phone.length());
            }
        }
        // This watcher is attached after both prefills, so those `setText` calls do not run it.
        // The clear icon appears only while the field has focus and text, and every edit refreshes
        // the login button style.
        userNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s.toString())) {
                    clearPhoneButton.setVisibility(View.GONE);
                } else if (userNameInput.hasFocus()) {
                    clearPhoneButton.setVisibility(View.VISIBLE);
                }
                updateLoginButtonState();
            }
        });
        setupFocusListeners();
        // When the keyboard opens, the scroll view moves to y=130 px and the third-party login row
        // is hidden. Every open or close event also resets the navigation bar colour.
        keyboardUnregistrar = KeyboardVisibilityEvent.registerEventListener(this, isOpen -> {
            if (isOpen) {
                scrollView.smoothScrollTo(0, 130);
                thirdLoginView.setVisibility(View.GONE);
            } else {
                thirdLoginView.postDelayed(() -> {
                }, 50);
            }
            applyNavigationBarColor(isOpen);
        });
        setupImeActionListener();
        // The checkbox starts unticked each time data is set up, so the user must tick it before
        // the login click is accepted.
        agreeCheckBox.setChecked(false);
    }

    @Override
    public void initSystem() {
        // The status and navigation bars are given the screen background colour, and
        // `setLightStatusBar` is applied to the status bar.
        StatusBarUtil.setStatusBarColorWithAlpha(this, getResources().getColor(R.color.color_F5F5FA), 0);
        getWindow().setNavigationBarColor(getResources().getColor(R.color.color_F5F5FA));
        StatusBarUtil.setLightStatusBar(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (keyboardUnregistrar != null) {
            keyboardUnregistrar.unregister();
        }
    }

    /**
     * Changes only the background drawable, grey when either trimmed field is empty. The button
     * stays clickable, so `attemptLogin` repeats the emptiness check itself. Example: a password
     * of three spaces trims to "" and gives the grey background.
     */
    public final void updateLoginButtonState() {
        String password = passwordInput.getText().toString().trim();
        String username = userNameInput.getText().toString().trim();
        if (TextUtils.isEmpty(password) || TextUtils.isEmpty(username)) {
            loginButton.setBackground(getResources().getDrawable(R.drawable.shape_common_rectangle_grey_bg));
        } else {
            loginButton.setBackground(getResources().getDrawable(R.drawable.shape_common_rectangle_bg));
        }
    }

    /**
     * Fields are trimmed only for this check. A blank field opens a dialog instead of a request,
     * and the reply to `login` comes back in `onSuccess2` under `loginRequestId`.
     */
    public final void attemptLogin() {
        String username = userNameInput.getText().toString().trim();
        String password = passwordInput.getText().toString().trim();
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            showEmptyInputDialog();
        } else {
            presenter.login(loginRequestId);
        }
    }

    /**
     * Writes null to the two stored registration values; called right after the register screen is
     * started.
     */
    public final void clearRegisterCache() {
        PrefsHelper.putString("askSpName", "SP_REGISTER_SAVE_PHONE", null);
        PrefsHelper.putString("askSpName", "SP_REGISTER_SAVE_EMAIL", null);
    }

    /**
     * Each clear icon is shown only while its field both has focus and holds text, so leaving a
     * field hides its icon.
     */
    public final void setupFocusListeners() {
        userNameInput.setOnFocusChangeListener((v, hasFocus) -> {
            if (!TextUtils.isEmpty(userNameInput.getText().toString())) {
                clearPhoneButton.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
            } else {
                clearPhoneButton.setVisibility(View.GONE);
            }
        });
        passwordInput.setOnFocusChangeListener((v, hasFocus) -> {
            if (!TextUtils.isEmpty(passwordInput.getText().toString())) {
                clearPasswordButton.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
            } else {
                clearPasswordButton.setVisibility(View.GONE);
            }
        });
    }

    public final void setupImeActionListener() {
        // IME actions from the soft keyboard arrive without a key event
        userNameInput.setOnEditorActionListener((v, actionId, event) -> event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Watcher for the password field only, attached in `initData`. Any text shows the clear icon,
     * empty text hides it, and both cases refresh the button style.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (TextUtils.isEmpty(s.toString())) {
            clearPasswordButton.setVisibility(View.GONE);
            updateLoginButtonState();
        } else {
            clearPasswordButton.setVisibility(View.VISIBLE);
            updateLoginButtonState();
        }
    }

    /**
     * The current input type is compared with 128. Any other value switches to 128 with
     * `HideReturnsTransformationMethod`; 128 switches to 144 with `PasswordTransformationMethod`.
     * Each branch also swaps the eye icon. The cursor is then put back at the end, since changing
     * the input type resets the selection.
     */
    public final void togglePasswordVisibility(EditText editText) {
        if (128 != editText.getInputType()) {
            editText.setInputType(128);
            editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            passwordToggleButton.setImageResource(R.mipmap.ic_login_register_login_zhengyan);
        } else {
            editText.setInputType(144);
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            passwordToggleButton.setImageResource(R.mipmap.ic_login_register_login_biyan);
        }
        editText.setSelection(editText.getText().toString().length());
    }

    /**
     * One-button dialog with the title hidden; the confirm button just cancels it. It is shown
     * after the shake when the agreement is not ticked.
     */
    private void showTreatyDialog() {
        ConfirmDialog dialog = new ConfirmDialog(activity);
        dialog.titleView().setVisibility(View.GONE);
        dialog.contentView().setText(getString(R.string.text_create_phone_user_agree_treaty_dialog_content));
        dialog.confirmButton().setText(getString(R.string.text_create_phone_user_dialog_ok));
        dialog.confirmButton().setOnClickListener(v -> dialog.cancel());
        dialog.show();
    }

    public final void showEmptyInputDialog() {
        ConfirmDialog dialog = new ConfirmDialog(activity);
        dialog.titleView().setText(getString(R.string.str_login_input_empty_dialog_title));
        dialog.contentView().setText(getString(R.string.str_login_input_empty_dialog_content));
        dialog.confirmButton().setText(getString(R.string.str_login_input_empty_dialog_ok));
        dialog.confirmButton().setOnClickListener(v -> dialog.cancel());
        dialog.show();
    }

    /**
     * A `dataRequestId` reply saves its model and goes home, or shows the message when the data is
     * null. A `loginRequestId` reply closes open dialogs first; only status 1 counts as success,
     * and the rest show the server message in a toast.
     */
    @Override
    public void onSuccess2(BaseModel baseModel, int requestId) {
        if (requestId != loginRequestId) {
            if (requestId != dataRequestId) {
                return;
            }
            LoginModel loginModel = (LoginModel) baseModel.getData();
            if (loginModel == null) {
                showMessage(baseModel.getMessage());
            } else {
                presenter.saveLoginModel(loginModel);
                navigateToHome();
            }
        } else {
            dismissDialogs();
            if (baseModel != null && baseModel.getData() != null && ((LoginModel) baseModel.getData()).getStatus() == 1) {
                // Stores the raw, untrimmed username that `initData` reads back as the prefilled
                // phone.
                PrefsHelper.putString("askSpName", "loginPhoneNum", getUsername());
                presenter.saveLoginModel((LoginModel) baseModel.getData());
                navigateToHome();
            } else {
                ToastUtil.getInstance().show(this, baseModel.getMessage());
            }
        }
    }

    @Override
    public void onFailure2(int errorCode, String errorMessage, int requestId) {
        super.onFailure2(errorCode, errorMessage, requestId);
    }

    /**
     * Returns the text untrimmed, unlike the checks in `attemptLogin` and
     * `updateLoginButtonState`.
     */
    @Override
    public String getUsername() {
        return userNameInput.getText().toString();
    }

    @Override
    public String getPassword() {
        return passwordInput.getText().toString();
    }

    /**
     * Starts the home screen and sends a local broadcast with action "Ac_LoginOrRegister_finish"
     * so that receivers registered for it can react, then finishes this activity.
     */
    @Override
    public void navigateToHome() {
        startActivity(new Intent(this, RecordPenHomeActivity.class));
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("Ac_LoginOrRegister_finish"));
        finish();
    }

    @Override
    public void onError(int errorCode) {
        super.onError(errorCode);
    }

    /**
     * Handles a re-delivered intent the same way as `initData`: a non-empty "userName" extra
     * replaces the field text, with the cursor at the end.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null && intent.hasExtra("userName")) {
            String phone = intent.getStringExtra("userName");
            if (!TextUtils.isEmpty(phone)) {
                userNameInput.setText(phone);
                userNameInput.setSelection(phone.length());
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rlLogin) {
            // Login goes ahead only with the agreement ticked; otherwise the agreement row shakes
            // and a dialog follows.
            if (!agreeCheckBox.isChecked()) {
                shakeTreatyHint(treatyLayout);
            } else {
                attemptLogin();
            }
        } else if (id == R.id.tvForget) {
            startActivity(new Intent(this, ForgotEmailActivity.class));
        } else if (id != R.id.layFackbook && id != R.id.layWeChat) {
            if (id == R.id.ivDeletePhone) {
                userNameInput.setText("");
            } else if (id == R.id.rlNewUser) {
                // The cached registration values are cleared after the register screen is started.
                startActivity(new Intent(this, RegisterByEmailActivity.class));
                clearRegisterCache();
            } else if (id == R.id.ivPwdEye) {
                togglePasswordVisibility(passwordInput);
            } else if (id == R.id.ivClose) {
                finish();
            } else if (id == R.id.ivPwdClose) {
                passwordInput.setText("");
            }
        }
    }

    // Shakes the agreement row, then explains that the terms must be accepted
    private void shakeTreatyHint(View view) {
        // Calling `end()` jumps any running shake to its final frame, translation 0, before a new
        // one starts, so repeated taps never begin from an offset position.
        if (shakeAnimator != null) {
            shakeAnimator.end();
        }
        shakeAnimator = createShakeAnimator(view, 2);
        shakeAnimator.start();
        // The 400 ms delay equals the animation duration, so the dialog appears once the shake has
        // finished.
        treatyLayout.postDelayed(this::showTreatyDialog, 400);
    }

    /**
     * Keyframes alternate between -8 dp and +8 dp over 400 ms and start and end at 0. Example: the
     * first peak is at 0.1 × 400 = 40 ms, and the later peaks are 0.16 × 400 = 64 ms apart, three
     * full swings in all.
     */
    private ObjectAnimator createShakeAnimator(View view, float shakeCount) {
        return ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofKeyframe(View.TRANSLATION_X,
                        Keyframe.ofFloat(0.0f, 0.0f),
                        Keyframe.ofFloat(0.1f, -DensityUtil.toPx(this, 8)),
                        Keyframe.ofFloat(0.26f, DensityUtil.toPx(this, 8)),
                        Keyframe.ofFloat(0.42f, -DensityUtil.toPx(this, 8)),
                        Keyframe.ofFloat(0.58f, DensityUtil.toPx(this, 8)),
                        Keyframe.ofFloat(0.74f, -DensityUtil.toPx(this, 8)),
                        Keyframe.ofFloat(0.9f, DensityUtil.toPx(this, 8)),
                        Keyframe.ofFloat(1.0f, 0.0f)
                )
        ).setDuration(400);
    }

    // Finds the two link phrases in the localized agreement text
    private void setupTreatyText() {
        // Compares the resource text with each known wording and picks that wording's two link
        // phrases. Text that matches none keeps the layout's text with no links. Each phrase must
        // occur in its text, because `indexOf` would return -1 and give an invalid span start.
        String treatyText = getString(R.string.text_register_content);
        if (TextUtils.equals("我已阅读并同意《用户协议》和《隐私政策》", treatyText)) {
            applyTreatySpans(treatyText, "《用户协议》", "《隐私政策》");
        } else if (TextUtils.equals("By create an account, you agree to the Terms of Service and Privacy Policy.", treatyText)) {
            applyTreatySpans(treatyText, "Terms of Service", "Privacy Policy");
        } else if (TextUtils.equals("بإنشاء حساب ، فإنك توافق على شروط الخدمة وسياسة الخصوصية.", treatyText)) {
            applyTreatySpans(treatyText, "شروط الخدمة", "سياسة الخصوصية");
        } else if (TextUtils.equals("Wenn Sie ein Konto erstellen, stimmen Sie den Nutzungsbedingungen und den Datenschutzbestimmungen zu.", treatyText)) {
            applyTreatySpans(treatyText, "Sie den Nutzungsbedingungen", "den Datenschutzbestimmungen zu");
        } else if (TextUtils.equals("Al crear una cuenta, usted acepta los Términos de servicio y la Política de privacidad.", treatyText)) {
            applyTreatySpans(treatyText, "los Términos de servicio", "Política de privacidad");
        } else if (TextUtils.equals("En créant un compte, vous acceptez les conditions d'utilisation et la politique de confidentialité.", treatyText)) {
            applyTreatySpans(treatyText, "les conditions d'utilisation", "politique de confidentialité");
        } else if (TextUtils.equals("アカウントを作成することにより、あなたは利用規約とプライバシーポリシーに同意したことになります。", treatyText)) {
            applyTreatySpans(treatyText, "利用規約", "プライバシーポリシー");
        } else if (TextUtils.equals("계정을 생성하면 서비스 약관 및 개인 정보 취급 방침에 동의하게됩니다.", treatyText)) {
            applyTreatySpans(treatyText, "서비스 약관", "정보 취급 방침에");
        } else if (TextUtils.equals("Создавая аккаунт, вы соглашаетесь с Условиями обслуживания и Политикой конфиденциальности.", treatyText)) {
            applyTreatySpans(treatyText, "Условиями обслуживания", "Политикой конфиденциальности");
        } else if (TextUtils.equals("เมื่อสร้างบัญชีแสดงว่าคุณยอมรับข้อกำหนดในการให้บริการและนโยบายความเป็นส่วนตัว", treatyText)) {
            applyTreatySpans(treatyText, "ข้อกำหนดในการให้บริการ", "นโยบายความเป็นส่วนตัว");
        }
    }

    /**
     * `LinkMovementMethod` is set so taps on the spans reach their click handlers. The first span
     * opens the user agreement and the second opens the privacy policy. Only the first occurrence
     * of each phrase is linked.
     */
    private void applyTreatySpans(String fullText, String firstLink, String secondLink) {
        SpannableString spannable = new SpannableString(fullText);
        treatyTextView.setMovementMethod(LinkMovementMethod.getInstance());
        IndexedClickableSpan firstSpan = new IndexedClickableSpan(1, getResources().getColor(R.color.color_008CFF), id -> openUserAgreement(true));
        IndexedClickableSpan secondSpan = new IndexedClickableSpan(2, getResources().getColor(R.color.color_008CFF), id -> openUserAgreement(false));
        int firstLen = firstLink.length();
        int secondLen = secondLink.length();
        int firstIndex = fullText.indexOf(firstLink);
        int secondIndex = fullText.indexOf(secondLink);
        spannable.setSpan(firstSpan, firstIndex, firstIndex + firstLen, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannable.setSpan(secondSpan, secondIndex, secondIndex + secondLen, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        treatyTextView.setText(spannable);
    }

    private void openUserAgreement(boolean isUserAgreement) {
        // The stored language value is appended directly to the base URL, so the page opened
        // follows that preference and not the system locale.
        String lang = PrefsHelper.getString("askSpName", "defaultLanguage");
        Intent intent = new Intent(this, AcUserAgreement.class);
        if (isUserAgreement) {
            intent.putExtra("url", ApiConfig.USER_AGREEMENT_URL + lang);
        } else {
            intent.putExtra("url", ApiConfig.PRIVACY_POLICY_URL + lang);
        }
        // The flag goes with the URL so the agreement screen knows which document it is showing.
        intent.putExtra("isUserAgreement", isUserAgreement);
        startActivity(intent);
    }

    /**
     * Called on every keyboard open and close event from the listener in `initData`.
     */
    private void applyNavigationBarColor(boolean keyboardVisible) {
        if (keyboardVisible) {
            getWindow().setNavigationBarColor(getResources().getColor(R.color.color_F5F5FA));
        } else {
            getWindow().setNavigationBarColor(getResources().getColor(R.color.color_F5F5FA));
        }
    }
}
