/*
 * A settings screen with four actions: back, sign-out, an about page and account cancellation. One
 * onClick dispatches on the view id for the four views registered in initViews. Cancelling the
 * account goes through a confirm dialog, then cancelAccount, which sends a presenter request
 * tagged with cancelRequestCode. The response returns through onSuccess2, which shows a toast and
 * calls signOut. signOut opens the login screen with a "signOut" extra, clears the stored user
 * data through the presenter and preferences, then finishes. The exit dialog reaches the same
 * signOut directly.
 */
package com.solreto.note.recordPen.newUI.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.solreto.note.R;
import com.solreto.note.core.BaseActivity;
import com.solreto.note.core.model.BaseModel;
import com.solreto.note.login.ui.Ac_LoginOrRegister;
import com.solreto.note.user.presenter.presenterImp.UserPresenterImp;

import app.dialog2.ConfirmDialog2;
import app.util.PrefsHelper;
import app.util.ToastUtil;

public class RecordSettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Created in bindEvents. cancelAccount and clearLocalUserData both dereference it, so neither
     * may run before bindEvents has.
     */
    public UserPresenterImp presenter;
    /**
     * Tag passed with the cancellation request and compared in onSuccess2. Only a response
     * carrying this tag triggers the toast and sign-out.
     */
    public int cancelRequestCode = 0x1ED;

    @Override
    public int getLayoutId(Bundle savedInstanceState) {
        return R.layout.ac_record_setting;
    }

    @Override
    public void bindEvents() {
        presenter = new UserPresenterImp(this);
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View view) {
        // Ids without a branch are ignored. A new clickable row needs both a branch here and a
        // registration in initViews.
        int viewId = view.getId();
        if (viewId == R.id.img_back) {
            finish();
        } else if (viewId == R.id.rlExit) {
            showExitDialog();
        } else if (viewId == R.id.llAbout) {
            startActivity(new Intent(RecordSettingActivity.this, Ac_AboutUs.class));
        } else if (viewId == R.id.llCancellation) {
            showCancelAccountDialog();
        }
    }

    /**
     * Cancel only dismisses the dialog. Confirm dismisses it and then sends the cancellation
     * request; the confirm text is tinted grey.
     */
    public final void showCancelAccountDialog() {
        ConfirmDialog2 dialog = new ConfirmDialog2(activity);
        dialog.getTitleView().setText(getString(R.string.text_dialog_hint));
        dialog.getMessageView().setText(getString(R.string.text_cancellation_of_account_content));
        dialog.getCancelTextView().setText(getString(R.string.text_exit_cancel));
        dialog.getConfirmTextView().setText(getString(R.string.text_exit_sure));
        dialog.getConfirmTextView().setTextColor(getResources().getColor(R.color.color_666666));
        dialog.getCancelTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.getConfirmTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                // This only sends the request. Nothing in this class signs the user out or clears
                // data until onSuccess2 sees the cancellation tag.
                cancelAccount();
            }
        });
        dialog.show();
    }

    public final void cancelAccount() {
        presenter.cancellation(cancelRequestCode);
    }

    @Override
    public void onSuccess2(BaseModel dataModel, int requestTag) {
        // The base handling runs first for every response, including the cancellation one.
        super.onSuccess2(dataModel, requestTag);
        if (requestTag == cancelRequestCode) {
            ToastUtil.getInstance().show(this, getErrorMessage(R.string.text_cancellation_of_account_success));
            signOut();
        }
    }

    /**
     * Shared by the exit dialog and a successful cancellation. The login screen is started before
     * the local data is cleared. finish() comes last, so this screen does not stay on the back
     * stack.
     */
    public final void signOut() {
        Intent att = new Intent(this, Ac_LoginOrRegister.class);
        att.putExtra("signOut", true);
        startActivity(att);
        //清空本地保存的用户配置信息
        clearLocalUserData();
        finish();
    }

    public final void clearLocalUserData() {
        //删除个人信息数据
        presenter.saveUserInfo(null);
        //删除登录用户数据
        presenter.saveLoginModel(null);
        // The info-and-time-length record is cleared the same way, by saving null.
        presenter.saveInfoAndTimeLength(null);
        //删除已经配对的设备数据
        PrefsHelper.putObject(this, "askSpName", "SP_LOCAL_CONNECT_DEVICE_INFO", null);
    }

    @Override
    public void initViews() {
        super.initViews();
        // These four registrations are the only views routed to onClick.
        findViewById(R.id.img_back).setOnClickListener(this);
        findViewById(R.id.rlExit).setOnClickListener(this);
        findViewById(R.id.llAbout).setOnClickListener(this);
        findViewById(R.id.llCancellation).setOnClickListener(this);
    }

    /**
     * Listeners go on the cancel and confirm layouts rather than the text views, so each whole
     * button area responds. Confirming signs out at once, with no server request.
     */
    private void showExitDialog() {
        ConfirmDialog2 dialog = new ConfirmDialog2(activity);
        dialog.getTitleView().setText(getString(R.string.text_exit_title));
        dialog.getMessageView().setText(getString(R.string.text_exit_content));
        dialog.getCancelTextView().setText(getString(R.string.text_exit_cancel));
        dialog.getCancelTextView().setTextColor(getResources().getColor(R.color.black));
        dialog.getConfirmTextView().setText(getString(R.string.text_exit_sure));
        dialog.getCancelLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.getConfirmLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signOut();
                dialog.cancel();
            }
        });
        // Back presses and outside touches do not close the dialog, so only its two buttons can.
        dialog.setCancelable(false);
        dialog.show();
    }

}
