/*
 * Shows three confirm dialogs: a download prompt that opens OfflinePurchaseDownloadActivity, a
 * single-button notice, and a recharge prompt that opens RechargeNewActivity. Each dialog is kept
 * in a field so dismiss can close all three at once. The download prompt is created once and
 * reused on later calls. The other two are rebuilt on each call unless the previous one is still
 * showing.
 */
package com.solreto.note.recordPen.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.solreto.note.R;
import com.solreto.note.recordPen.newUI.ui.OfflinePurchaseDownloadActivity;
import com.solreto.note.recordPen.newUI.ui.RechargeNewActivity;

import app.dialog2.ConfirmDialog;
import app.dialog2.ConfirmDialog2;

public class DownloadOfflineDialogUtil {

    private ConfirmDialog2 downloadOfflineDialog;
    ConfirmDialog offlineAuthNeedRestartDialog;
    ConfirmDialog2 purchaseDialog;

    /**
     * Null fields are skipped, so this can run before any dialog has been shown.
     */
    public void dismiss() {
        if (null != downloadOfflineDialog) {
            downloadOfflineDialog.dismiss();
        }

        if(null != offlineAuthNeedRestartDialog && offlineAuthNeedRestartDialog.isShowing()) {
            offlineAuthNeedRestartDialog.dismiss();
        }

        if(null != purchaseDialog && purchaseDialog.isShowing()) {
            purchaseDialog.dismiss();
        }
    }

    /**
     * 显示离线包下载弹窗
     */
    public void showDownloadOfflineDialog(Context mContext, String contentTip) {
        // Reuse path: the dialog and its button listeners keep the Context from the first call. An
        // empty contentTip leaves the previous message in place instead of restoring the default.
        if (null != downloadOfflineDialog) {
            if (!TextUtils.isEmpty(contentTip)) {
                downloadOfflineDialog.getMessageView().setText(contentTip);
            }
            downloadOfflineDialog.show();
            return;
        }
        downloadOfflineDialog = new ConfirmDialog2(mContext);
        //设置弹窗中的文字
        downloadOfflineDialog.getTitleView().setText(mContext.getString(R.string.text_dialog_hint));
        downloadOfflineDialog.getMessageView().setText(mContext.getString(R.string.text_offline_open_hint_download));
        // A non-empty tip replaces the default message set just above.
        if (!TextUtils.isEmpty(contentTip)) {
            downloadOfflineDialog.getMessageView().setText(contentTip);
        }
        downloadOfflineDialog.getCancelButton().setText(mContext.getString(R.string.text_exit_cancel));
        downloadOfflineDialog.getCancelButton().setTextColor(mContext.getResources().getColor(R.color.black));

        downloadOfflineDialog.getConfirmButton().setText(mContext.getString(R.string.text_offline_download));
        downloadOfflineDialog.getCancelButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadOfflineDialog.cancel();
            }
        });
        downloadOfflineDialog.getConfirmButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the prompt before opening the download screen with the Context captured
                // at creation.
                downloadOfflineDialog.cancel();
                mContext.startActivity(new Intent(mContext, OfflinePurchaseDownloadActivity.class));

            }
        });
        // Cancelable, so the back key can close it as well as the buttons.
        downloadOfflineDialog.setCancelable(true);
        downloadOfflineDialog.show();
    }

    public void showOfflineAuthResetDialog(Context context) {
        // Returns without change while the previous notice is still showing; a closed one is
        // replaced by a fresh dialog.
        if (null != this.offlineAuthNeedRestartDialog && this.offlineAuthNeedRestartDialog.isShowing()) {
            return;
        }
        this.offlineAuthNeedRestartDialog = new ConfirmDialog(context);
        this.offlineAuthNeedRestartDialog.getTitleView().setText(context.getString(R.string.text_dialog_hint));
        this.offlineAuthNeedRestartDialog.getMessageView().setText(context.getString(R.string.text_prompt_offline_auth_need_restart));
        this.offlineAuthNeedRestartDialog.setConfirmText(context.getString(R.string.text_record_info_ok));

        // The only button, and it just closes the notice.
        this.offlineAuthNeedRestartDialog.getConfirmButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                offlineAuthNeedRestartDialog.dismiss();
            }
        });

        this.offlineAuthNeedRestartDialog.show();
    }

    /**
     * @param isOffline false：在线服务接口充充值；true：离线服务充值
     */
    public void showPurchaseDialog(Context mContext, boolean isOffline) {
        // Same rule as the notice: a prompt already showing blocks a second one, while a closed
        // one is rebuilt with the new Context.
        if (null != this.purchaseDialog && this.purchaseDialog.isShowing()) {
            return;
        }

        this.purchaseDialog = new ConfirmDialog2(mContext);
        //设置弹窗中的文字
        this.purchaseDialog.getTitleView().setText(mContext.getString(R.string.text_dialog_hint));
        this.purchaseDialog.getMessageView().setText(mContext.getString(R.string.text_prompt_offline_recharge));

        this.purchaseDialog.getCancelButton().setText(mContext.getString(R.string.text_exit_cancel));
        this.purchaseDialog.getCancelButton().setTextColor(mContext.getResources().getColor(R.color.black));

        this.purchaseDialog.getConfirmButton().setText(mContext.getString(R.string.text_offline_manager_Recharge));
        this.purchaseDialog.getCancelButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                purchaseDialog.cancel();
            }
        });
        this.purchaseDialog.getConfirmButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                purchaseDialog.cancel();
                // go_buy_online carries the inverse of isOffline, so true means online recharge.
                mContext.startActivity(new Intent(mContext, RechargeNewActivity.class).putExtra("go_buy_online", !isOffline));

            }
        });
        // Not cancelable, so the back key does not close it; only the two buttons or dismiss do.
        this.purchaseDialog.setCancelable(false);
        this.purchaseDialog.show();
    }
}
