/*
 * Runs email sign-up: the user types an address, accepts the agreement checkbox, and taps create,
 * which checks the address and then issues a chain of requests whose outcomes arrive in
 * onSuccess2, onFailure2 and onError, each told apart by its request id. A success on the
 * registration check means the address is taken, so a dialog offers to go to login. A failure on
 * that check asks for the email-verification switch, which either requests an email code and opens
 * RegisterOneActivity or skips straight to RegisterTwoActivity. emailText, captured when create is
 * tapped, is the state shared by every later step.
 */
package com.solreto.note.login.newLogin;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solreto.note.R;
import com.solreto.note.core.BaseActivity;
import com.solreto.note.core.model.BaseModel;
import com.solreto.note.login.model.EmailStatusSwitch;
import com.solreto.note.login.presenter.impl.NewRegisterPresenterImp;
import com.solreto.note.login.ui.Ac_Login;
import com.solreto.note.user.presenter.presenterImp.UserPresenterImp;
import com.solreto.note.weight.IndexedClickableSpan;
import com.solreto.note.weight.dialog.AcUserAgreement;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;
import net.yslibrary.android.keyboardvisibilityevent.Unregistrar;

import app.dialog2.ConfirmDialog;
import app.dialog2.ConfirmDialog2;
import app.util.DensityUtil;
import app.util.PrefsHelper;
import app.util.StatusBarUtil;

import api.ApiConfig;

//邮箱注册
public class RegisterByEmailActivity extends BaseActivity implements TextWatcher, View.OnClickListener {

    public EditText accountInput;
    public ImageView accountClearIcon;
    public RelativeLayout createButtonLayout;
    public TextView createText;
    public RelativeLayout createByMobileLayout;
    public ScrollView mainScroll;
    public TextView treatyText;
    public CheckBox treatyCheckBox;
    public LinearLayout treatyLayout;

    /**
     * Kept as a field only so the last help intent stays reachable; it is rebuilt on each help
     * tap.
     */
    public Intent helpIntent;

    public NewRegisterPresenterImp registerPresenter;
    public Unregistrar keyboardUnregistrar;

    /**
     * Trimmed address read in attemptRegister; the asynchronous callbacks and dialogs reuse it, so
     * edits made to the field after tapping create do not change what is sent on.
     */
    public String emailText;

    /**
     * Request ids passed to the presenters and matched again in the result callbacks to tell which
     * step of the chain answered.
     */
    public final int REQUEST_SEND_CODE = 1034;
    public final int REQUEST_CHECK_REGISTER = 1035;//检查是否已经被注册
    public final int REQUEST_VERIFY_SWITCH = 1036;//邮箱验证开关
    /**
     * Held so a new shake can end the previous one before starting, instead of two animators
     * fighting over translationX.
     */
    public ObjectAnimator shakeAnimator; //抖动动画

    public UserPresenterImp userPresenter;

    @Override
    public int getLayoutId(Bundle savedInstanceState) {
        return R.layout.ac_new2_register;
    }

    @Override
    public void initViews() {
        accountInput = ((EditText) findViewById(R.id.etAccount));
        accountClearIcon = ((ImageView) findViewById(R.id.ivAccountClose));
        createButtonLayout = ((RelativeLayout) findViewById(R.id.rlCreate));
        createText =  ((TextView) findViewById(R.id.tvCreate));
        createByMobileLayout = ((RelativeLayout) findViewById(R.id.rlCreateByMobile));
        mainScroll = ((ScrollView) findViewById(R.id.scrollView));
        treatyText = ((TextView) findViewById(R.id.tvTreaty));
        treatyCheckBox = ((CheckBox) findViewById(R.id.checkbox));
        treatyLayout = ((LinearLayout) findViewById(R.id.llTreaty));

        findViewById(R.id.ivClose).setOnClickListener(this);
        findViewById(R.id.ivAccountClose).setOnClickListener(this);
        findViewById(R.id.rlCreate).setOnClickListener(this);
        findViewById(R.id.rlCreateByMobile).setOnClickListener(this);
        findViewById(R.id.tvHelp).setOnClickListener(this);
        findViewById(R.id.ivHelp).setOnClickListener(this);

    }

    @Override
    public void initData() {
        registerPresenter = new NewRegisterPresenterImp(this);
        userPresenter = new UserPresenterImp(this);
        accountInput.addTextChangedListener(this);
        accountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

            }
        });

        // The keyboard request is deferred by 200 ms rather than made immediately during setup.
        accountInput.postDelayed(new Runnable() {
            @Override
            public void run() {
                inputMethodManager.showSoftInput(accountInput, 0);
            }
        }, 200);
        // When the keyboard opens, the scroll view jumps to its bottom so the create button and
        // agreement row stay in sight; the returned handle is released in onDestroy.
        keyboardUnregistrar = KeyboardVisibilityEvent.registerEventListener(this, new KeyboardVisibilityEventListener() {
            @Override
            public void onVisibilityChanged(boolean b) {
                if (b) {
                    mainScroll.fullScroll(ScrollView.FOCUS_DOWN);
                }
                setNavBarColorStyle(b);
            }
        });
        setupTreatyText();
        Intent intent = getIntent();
        // The checkbox starts checked only if the caller passed AgreeTreaty as true; a missing
        // extra leaves it unchecked.
        if (intent.hasExtra("AgreeTreaty")) {
            boolean agreeTreaty = intent.getBooleanExtra("AgreeTreaty", false);
            treatyCheckBox.setChecked(agreeTreaty);
        } else {
            treatyCheckBox.setChecked(false);
        }

    }

    @Override
    public void initSystem() {
        StatusBarUtil.setStatusBarColorWithAlpha(this, getResources().getColor(R.color.color_F5F5FA), 0);
        getWindow().setNavigationBarColor(getResources().getColor(R.color.color_F5F5FA));
        StatusBarUtil.setLightStatusBar(this);
    }


    @Override
    public void bindEvents() {
        // Prefills a previously saved address, if any, and puts the cursor after its last
        // character.
        String str = PrefsHelper.getString("askSpName", "SP_REGISTER_SAVE_EMAIL");
        if (!TextUtils.isEmpty(str)) {
            accountInput.setText(str);
            accountInput.setSelection(str.length());
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.ivClose) {
            finish();
        } else if (viewId == R.id.rlCreate) {//点击注册按钮
            attemptRegister();
        } else if (viewId == R.id.ivAccountClose) {
            accountInput.setText("");
        } else if (viewId == R.id.tvHelp || viewId == R.id.ivHelp) {
            // The help page is opened in whatever app handles ACTION_VIEW for the server's base
            // URL plus /page/help.
            Uri uri = Uri.parse(ApiConfig.BASE_URL + "/page/help");
            helpIntent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(helpIntent);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Only the button's look changes here; the button still responds to taps, so
        // attemptRegister repeats the validation. The clear icon uses INVISIBLE, not GONE, so it
        // keeps its space in the layout.
        String email = s.toString().trim();
        if (!isValidEmail(email)) {
            setCreateButtonBackground(false);
        } else {
            setCreateButtonBackground(true);
        }
        if (TextUtils.isEmpty(email)) {
            accountClearIcon.setVisibility(View.INVISIBLE);
        } else {
            accountClearIcon.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != keyboardUnregistrar) {
            keyboardUnregistrar.unregister();
        }

    }

    private void setCreateButtonBackground(boolean enable) {
        if (enable) {
            createButtonLayout.setBackground(getResources().getDrawable(R.drawable.shape_common_rectangle_bg));
        } else {
            createButtonLayout.setBackground(getResources().getDrawable(R.drawable.shape_common_rectangle_grey_bg));
        }
    }

    /**
     * Called from the keyboard listener with whether the keyboard is shown.
     */
    private void setNavBarColorStyle(boolean isLight) {
        if (isLight) {
            getWindow().setNavigationBarColor(getResources().getColor(R.color.color_F5F5FA));
        } else {
            getWindow().setNavigationBarColor(getResources().getColor(R.color.color_F5F5FA));
        }
    }

    private boolean isValidEmail(String email) {
        String regex = "^\\w[-\\w.+]*@([A-Za-z0-9][-A-Za-z0-9]+\\.)+[A-Za-z]{2,14}";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

    /**
     * Checks run in order: empty shows the hint dialog, a valid address without the agreement
     * ticked shakes the agreement row, a valid ticked address starts the server check, anything
     * else shows the format error dialog.
     */
    private void attemptRegister() {
        emailText = accountInput.getText().toString().trim();
        if (TextUtils.isEmpty(emailText)) {
            showCreateEmailHintDialog();
        } else if (isValidEmail(emailText)) {
            if (!treatyCheckBox.isChecked()) {
                shakeView(treatyLayout);
            } else {
                //判断邮箱是否已经存在 接口验证
                showDefaultLoading();
                //检查用户是否被注册
                userPresenter.checkUserIsRegister(REQUEST_CHECK_REGISTER, emailText);
            }
        } else {
            //弹窗邮箱格式有误
            showEmailErrorDialog();
        }
    }

    public final void showCreateEmailHintDialog() {
        final ConfirmDialog dialog = new ConfirmDialog(activity);
        dialog.getTitleView().setText(getString(R.string.text_create_email_user_dialog_title));
        dialog.getContentView().setText(getString(R.string.text_create_email_user_dialog_content));
        dialog.getConfirmView().setText(getString(R.string.text_create_phone_user_dialog_ok));
        dialog.getConfirmView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
        dialog.show();
    }

    /**
     * Shown by shakeView after the shake finishes, telling the user to accept the agreement first.
     */
    private void showAgreementDialog() {
        final ConfirmDialog dialog = new ConfirmDialog(activity);
        dialog.getTitleView().setVisibility(View.GONE);
        dialog.getContentView().setText(getString(R.string.text_create_phone_user_agree_treaty_dialog_content));
        dialog.getConfirmView().setText(getString(R.string.text_create_phone_user_dialog_ok));
        dialog.getConfirmView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
        dialog.show();
    }

    private void showEmailErrorDialog() {
        final ConfirmDialog dialog = new ConfirmDialog(activity);
        dialog.getTitleView().setText(getString(R.string.text_register_error_email_dialog_title));
        dialog.getContentView().setText(getString(R.string.text_register_error_email_dialog_content));
        dialog.getConfirmView().setText(getString(R.string.text_register_error_email_dialog_btn));
        dialog.getConfirmView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
        dialog.show();
    }

    @Override
    public void onSuccess2(BaseModel baseModel, int requestId) {
        // A success on the registration check is read as the address already existing, so only the
        // account-exists dialog follows.
        switch (requestId) {
            case REQUEST_VERIFY_SWITCH:
                // The verification switch decides the next step: on requests a code for emailText
                // and waits for REQUEST_SEND_CODE, off skips verification entirely.
                EmailStatusSwitch emailStatusSwitch = (EmailStatusSwitch) baseModel.getData();
                boolean isOnOff = emailStatusSwitch.isOnOff();
                if (isOnOff) {
                    registerPresenter.getEmailCode(REQUEST_SEND_CODE, emailText, "0");//开启注册验证 需要获取邮箱验证码
                } else {
                    goToRegisterTwo();//这里需需要跳过注册验证
                }
                break;
            case REQUEST_SEND_CODE:
                // Code sent: the loading dialog is closed and the next screen receives the address
                // plus fromEmail true; this screen finishes so back does not return here.
                dismissDialogs();
                Intent intent = new Intent(this, RegisterOneActivity.class);
                intent.putExtra("email", emailText);
                intent.putExtra("fromEmail", true);
                startActivity(intent);
                finish();
                break;
            case REQUEST_CHECK_REGISTER:
                dismissDialogs();
                showAccountExistsDialog();
                break;
        }
    }

    public final void goToRegisterTwo() {
        Intent intent = new Intent(this, RegisterTwoActivity.class);
        intent.putExtra("account", emailText);
        startActivity(intent);
        finish();
    }

    /**
     * A failure on the registration check means the address is free, so the chain continues with
     * the verification switch; a failed switch lookup falls back to registering without
     * verification; only a failed code request is handed to the base class.
     */
    @Override
    public void onFailure2(int code, String responseString, int requestId) {
        if (requestId == REQUEST_CHECK_REGISTER) {
            registerPresenter.getEmailVerifyOnOff(REQUEST_VERIFY_SWITCH);
        } else if (requestId == REQUEST_VERIFY_SWITCH) {
            goToRegisterTwo();
        } else if (requestId == REQUEST_SEND_CODE) {
            super.onFailure2(code, responseString, requestId);
        }
    }

    /**
     * Confirm opens the login screen with the address prefilled as userName and closes this one;
     * cancel only closes the dialog so the user can edit the address.
     */
    private void showAccountExistsDialog() {
        final ConfirmDialog2 dialog = new ConfirmDialog2(activity);
        dialog.getTitleView().setText(getString(R.string.text_account_already_dialog_title));
        dialog.getContentView().setText(getString(R.string.text_account_already_dialog_emial_content));
        dialog.getCancelView().setText(getString(R.string.text_account_already_dialog_emial_left));
        dialog.getConfirmView().setText(getString(R.string.text_account_already_dialog_emial_right));
        dialog.getConfirmView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
                Intent intent = new Intent(RegisterByEmailActivity.this, Ac_Login.class);
                intent.putExtra("userName", emailText);
                startActivity(intent);
                finish();
            }
        });
        dialog.getCancelView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
        dialog.show();
    }

    /**
     * As in onFailure2, an error on the switch lookup still lets registration continue without
     * verification, while other errors go to the base class.
     */
    @Override
    public void onError(int requestId) {
        if (requestId == REQUEST_VERIFY_SWITCH) {
            goToRegisterTwo();
        } else {
            super.onError(requestId);
        }
    }

    /**
     * The agreement dialog is posted 400 ms later, the same length as the shake, so it appears
     * once the row has settled back to its position.
     */
    public final void shakeView(View targetView) {
        if (shakeAnimator != null) {
            shakeAnimator.end();
        }
        shakeAnimator = createShakeAnimator(targetView, 2);
        shakeAnimator.start();
        treatyLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                showAgreementDialog();
            }
        }, 400);
    }

    /**
     * The row swings between minus and plus 8 dp at 10, 26, 42, 58, 74 and 90 percent of 400 ms,
     * starting and ending at zero offset. For example, on a screen where 8 dp is 24 px, it sits at
     * -24 px after 40 ms and +24 px after 104 ms.
     */
    public final ObjectAnimator createShakeAnimator(View target, float shakeFactor) {
        int distance = DensityUtil.dp2px(this, 8f);
        float shakeDistance = distance;
        return ObjectAnimator.ofPropertyValuesHolder(target, PropertyValuesHolder.ofKeyframe(View.TRANSLATION_X, Keyframe.ofFloat(0f, 0f), Keyframe.ofFloat(.10f, -shakeDistance), Keyframe.ofFloat(.26f, shakeDistance), Keyframe.ofFloat(.42f, -shakeDistance), Keyframe.ofFloat(.58f, shakeDistance), Keyframe.ofFloat(.74f, -shakeDistance), Keyframe.ofFloat(.90f, shakeDistance), Keyframe.ofFloat(1f, 0f))).setDuration(400);
    }

    /**
     * The loaded string is compared with each known localized sentence to pick which two
     * substrings become links; if none matches, no spans are applied and the view keeps its text
     * from the layout.
     */
    public final void setupTreatyText() {
        // 获取字符串
        String text = getString(R.string.text_register_content);
        if ("我已阅读并同意《用户协议》和《隐私政策》".equals(text)) {
            applyTreatySpans(text, "《用户协议》", "《隐私政策》");
        } else if ("By create an account, you agree to the Terms of Service and Privacy Policy.".equals(text)) {
            applyTreatySpans(text, "Terms of Service", "Privacy Policy");
        } else if ("بإنشاء حساب ، فإنك توافق على شروط الخدمة وسياسة الخصوصية.".equals(text)) {
            applyTreatySpans(text, "شروط الخدمة", "سياسة الخصوصية");
        } else if ("Wenn Sie ein Konto erstellen, stimmen Sie den Nutzungsbedingungen und den Datenschutzbestimmungen zu.".equals(text)) {
            applyTreatySpans(text, "Sie den Nutzungsbedingungen", "den Datenschutzbestimmungen zu");
        } else if ("Al crear una cuenta, usted acepta los Términos de servicio y la Política de privacidad.".equals(text)) {
            applyTreatySpans(text, "los Términos de servicio", "Política de privacidad");
        } else if ("En créant un compte, vous acceptez les conditions d'utilisation et la politique de confidentialité.".equals(text)) {
            applyTreatySpans(text, "les conditions d'utilisation", "politique de confidentialité");
        } else if ("アカウントを作成することにより、あなたは利用規約とプライバシーポリシーに同意したことになります。".equals(text)) {
            applyTreatySpans(text, "利用規約", "プライバシーポリシー");
        } else if ("계정을 생성하면 서비스 약관 및 개인 정보 취급 방침에 동의하게됩니다.".equals(text)) {
            applyTreatySpans(text, "서비스 약관", "정보 취급 방침에");
        } else if ("Создавая аккаунт, вы соглашаетесь с Условиями обслуживания и Политикой конфиденциальности.".equals(text)) {
            applyTreatySpans(text, "Условиями обслуживания", "Политикой конфиденциальности");
        } else if ("เมื่อสร้างบัญชีแสดงว่าคุณยอมรับข้อกำหนดในการให้บริการและนโยบายความเป็นส่วนตัว".equals(text)) {
            applyTreatySpans(text, "ข้อกำหนดในการให้บริการ", "นโยบายความเป็นส่วนตัว");
        }
    }

    /**
     * Each link substring must occur inside text, since indexOf returns -1 otherwise and setSpan
     * rejects a negative start; only the first occurrence is linked. For the English sentence,
     * Terms of Service starts at index 39 with length 16, so span one covers 39 to 55.
     */
    public final void applyTreatySpans(String text, String userAgreement, String privacyPolicy) {
        SpannableString spannableString = new SpannableString(text);
        // LinkMovementMethod is what routes taps on the TextView to the clickable spans; without
        // it the links would not react.
        treatyText.setMovementMethod(LinkMovementMethod.getInstance());
        IndexedClickableSpan clickableSpan1 = new IndexedClickableSpan(1, getResources().getColor(R.color.color_008CFF), new IndexedClickableSpan.OnSpanClickListener() {
            @Override
            public void onSpanClick(int spanIndex) {
                openUserAgreementPage(true);
            }
        });
        IndexedClickableSpan clickableSpan2 = new IndexedClickableSpan(2, getResources().getColor(R.color.color_008CFF), new IndexedClickableSpan.OnSpanClickListener() {
            @Override
            public void onSpanClick(int spanIndex) {
                openUserAgreementPage(false);
            }
        });
        int length1 = userAgreement.length();
        int length2 = privacyPolicy.length();
        int termsStartIndex = text.indexOf(userAgreement);
        int privacyStartIndex = text.indexOf(privacyPolicy);
        spannableString.setSpan(clickableSpan1, termsStartIndex, (termsStartIndex + length1), SpannableString.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(clickableSpan2, privacyStartIndex, (privacyStartIndex + length2), SpannableString.SPAN_EXCLUSIVE_INCLUSIVE);
        treatyText.setText(spannableString);
    }

    /**
     * The page URL is the agreement or privacy base URL with the saved defaultLanguage value
     * appended, and the flag is also passed so the next screen knows which document it shows.
     */
    public final void openUserAgreementPage(boolean isUserAgreement) {
        String language = PrefsHelper.getString("askSpName", "defaultLanguage");
        Intent intent = new Intent(this, AcUserAgreement.class);
        if (isUserAgreement) {
            intent.putExtra("url", ApiConfig.USER_AGREEMENT_URL + language);
        } else {
            intent.putExtra("url", ApiConfig.PRIVACY_POLICY_URL + language);
        }
        intent.putExtra("isUserAgreement", isUserAgreement);
        startActivity(intent);
    }
}
