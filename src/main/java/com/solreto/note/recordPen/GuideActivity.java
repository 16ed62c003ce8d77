/*
 * Shows a four-page onboarding pager and, on each launch until consent is saved, a privacy consent
 * flow. Tapping a page moves the pager forward; a tap on the last page leads away from the guide.
 * bindEvents reads a stored consent flag and, while it is false, shows a non-cancelable privacy
 * dialog. Declining opens up to two follow-up dialogs: declining twice finishes the activity, and
 * agreeing at either step re-shows the same privacy dialog. The privacyDialog field is shared by
 * all three dialog methods, so the follow-up dialogs depend on showPrivacyDialog having stored it
 * first. Only that dialog's OK button saves consent and calls ImeiChecker's fetchGlobalSettings.
 */
package com.solreto.note.recordPen;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

import com.solreto.note.R;
import com.solreto.note.core.BaseActivity;
import com.solreto.note.login.ui.Ac_LoginOrRegister;
import com.solreto.note.recordPen.adapter.GuidePagerAdapter;
import com.solreto.note.recordPen.model.GuidePage;
import com.solreto.note.weight.dialog.AcUserAgreement;

import java.util.ArrayList;
import java.util.List;

import api.ApiConfig;
import app.dialog2.PrivacyDialog;
import listener.OnItemClickListener;
import app.service.ImeiChecker;
import app.util.PrefsHelper;

public class GuideActivity extends BaseActivity {
    public ViewPager2 viewPager;
    public List<GuidePage> pages;

    public PrivacyDialog privacyDialog;

    @Override
    public int getLayoutId(Bundle savedInstanceState) {
        return R.layout.ac_guide;
    }

    public GuidePagerAdapter guidePagerAdapter;

    @Override
    public void initData() {
        pages = new ArrayList<>();
        pages.add(new GuidePage("实时通话记录", "声音实时记录，让每一次的通话内容都能被看见", R.mipmap.ic_guide_1_zh));
        pages.add(new GuidePage("AI 总结概要", "录音文件一键转写，AI生成会议纪要，精准识别发言内容，多语言、多人发言都能精准辨别 ", R.mipmap.ic_guide_2_zh));
        pages.add(new GuidePage("磁吸设计  一按即连 ", "磁吸技术，蓝牙连接，所有声音都会被实时记录，精准转成文字 ", R.mipmap.ic_guide_3_zh));
        pages.add(new GuidePage("一键分享", "转写文件一键分享，AI生成概要总结和思维导图都可随时分享", R.mipmap.ic_guide_4_zh));
        viewPager = findViewById(R.id.viewPager);
        guidePagerAdapter = new GuidePagerAdapter(this, pages);
        viewPager.setAdapter(guidePagerAdapter);
        guidePagerAdapter.setListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int pos) {
                // Any page before the last advances the pager by one. With four pages, taps at
                // positions 0, 1 and 2 move to pages 1, 2 and 3.
                if (pos < pages.size() - 1) {
                    viewPager.setCurrentItem(pos + 1);
                } else {
                    if (pos == 2) {
                        onGuideCompleted();
                    } else {
                        // Finishing right after starting the login screen removes the guide from
                        // the back stack, so Back from there does not return to it.
                        Intent intent = new Intent(GuideActivity.this, Ac_LoginOrRegister.class);
                        startActivity(intent);
                        finish();
                    }

                }
            }
        });
    }

    public final void onGuideCompleted() {
    }

    private void checkPrivacyConsent() {
        // The privacy dialog shows only while no consent is saved
        if (!PrefsHelper.getBoolean("askSpName", "sp_consent_to_privacy_agreement", false)) {
            showPrivacyDialog();
        }
    }

    private void showPrivacyDialog() {
        // A new dialog is built on each call and kept in the field so the follow-up dialogs can
        // show it again. Because it cannot be cancelled, back presses and outside taps do not
        // close it, and the user must press a button.
        privacyDialog = new PrivacyDialog(this);
        privacyDialog.setCancelable(false);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_user_privacy, null);
        privacyDialog.setContentView(view);
        privacyDialog.findViewById(R.id.tvCancel).setOnClickListener(view1 -> {
            // The first disagree dialog opens before this one is dismissed. The dismissed object
            // stays in the field so it can be shown again later.
            showDisagreeDialog();
            privacyDialog.dismiss();
        });
        privacyDialog.findViewById(R.id.tvOk).setOnClickListener(view1 -> {
            // 更新sp并关闭弹窗
            privacyDialog.dismiss();
            // checkPrivacyConsent reads this same key and file, so once it is true later launches
            // skip the dialog.
            PrefsHelper.putBoolean("askSpName", "sp_consent_to_privacy_agreement", true);
            ImeiChecker.getInstance().fetchGlobalSettings();
        });

        // The agreement links open a new screen without dismissing the dialog, so the dialog is
        // still waiting when the user comes back.
        privacyDialog.findViewById(R.id.tvUser).setOnClickListener(view12 -> {
            openAgreement(true);
        });
        privacyDialog.findViewById(R.id.tvPrivacy).setOnClickListener(view12 -> {
            openAgreement(false);
        });
        privacyDialog.show();
    }

    // 二次弹窗：确认不同意
    private void showDisagreeAgainDialog() {
        PrivacyDialog alertDialog = new PrivacyDialog(this);
        alertDialog.setCancelable(false);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_user_privacy_disagree_again, null);
        alertDialog.setContentView(view);
        // Declining a second time closes the guide activity and leaves consent unsaved.
        alertDialog.findViewById(R.id.tvCancel).setOnClickListener(view1 -> {
            //不同意
            alertDialog.dismiss();
            finish();
        });

        // Agreeing here only returns to the main privacy dialog; consent is written only when its
        // OK button is pressed.
        alertDialog.findViewById(R.id.tvOk).setOnClickListener(view12 -> {
            //同意
            alertDialog.dismiss();
            privacyDialog.show();
        });

        alertDialog.show();
    }

    // 一次弹窗：显示不同意信息
    private void showDisagreeDialog() {
        PrivacyDialog alertDialog = new PrivacyDialog(this);
        alertDialog.setCancelable(false);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_user_privacy_disagree, null);
        alertDialog.setContentView(view);
        alertDialog.findViewById(R.id.tvCancel).setOnClickListener(view1 -> {
            //不同意
            alertDialog.dismiss();
            showDisagreeAgainDialog();
        });

        alertDialog.findViewById(R.id.tvOk).setOnClickListener(view12 -> {
            //同意
            privacyDialog.show();
            alertDialog.dismiss();
        });

        alertDialog.show();
    }

    /**
     * isUser picks the user agreement or the privacy policy URL. The same flag is also passed as
     * the isUserAgreement extra for the opened screen.
     */
    private void openAgreement(boolean isUser) {
        //跳转协议页面
        String lang = PrefsHelper.getString("askSpName", "defaultLanguage");
        Intent intent = new Intent(this, AcUserAgreement.class);
        if (isUser) {
            // The stored language code is appended directly to the base URL. A missing code leaves
            // only the base URL plus whatever getString returns.
            intent.putExtra("url", ApiConfig.USER_AGREEMENT_URL + lang);
        } else {
            intent.putExtra("url", ApiConfig.PRIVACY_POLICY_URL + lang);
        }
        intent.putExtra("isUserAgreement", isUser);
        startActivity(intent);
    }

    @Override
    public void bindEvents() {
        // The consent check runs each time the activity binds its events, so the dialog appears on
        // each launch of this screen until the user agrees.
        checkPrivacyConsent();
    }
}
