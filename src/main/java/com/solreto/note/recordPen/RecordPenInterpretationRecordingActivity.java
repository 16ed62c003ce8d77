/*
 * Drives a simultaneous-interpretation recording screen. It sends start, stop and retry intents to
 * the recording service, listens for that service's broadcasts, and shows the service's static
 * live text (recordTitle above, transContent below) in two scrolling panes. The left and right
 * language choices are kept in shared preferences; every change rewrites them, broadcasts
 * ACTION_TRANS_CODE_MODIFY and refreshes the labels through loadLanguageModels. An online/offline
 * engine switch, persisted as sp_use_offline_engine, decides which language picker opens and needs
 * at least two usable offline entries. Remaining minutes from UserInformationDurationPresenter
 * gate starting from the hint area, and recharge sheets appear when they run out.
 */
package com.solreto.note.recordPen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.solreto.note.AskApplication;
import com.solreto.note.R;
import com.solreto.note.core.BaseActivity;
import com.solreto.note.core.model.BaseModel;
import com.solreto.note.recordPen.model.RecordMessage;
import com.solreto.note.recordPen.model.TranslateLanModel;
import com.solreto.note.recordPen.model.UserInfoDurationMode;
import com.solreto.note.recordPen.newUI.ui.RechargeNewActivity;
import com.solreto.note.recordPen.presenter.imp.UserInformationDurationPresenter;
import com.solreto.note.recordPen.service.RecordPenService;
import com.solreto.note.recordPen.utils.DownloadOfflineDialogUtil;
import com.solreto.note.recordPen.utils.OfflineOpenManager;
import com.solreto.note.translate.model.BltContant;
import com.solreto.note.weight.SIOnOfflineSwitchView;

import api.ApiConfig;
import app.dialog2.ConfirmDialog2;
import app.dialog2.PrivacyDialog;
import app.util.PrefsHelper;
import app.util.ToastUtil;

/**
 * 同声传译录音界面
 */
public class RecordPenInterpretationRecordingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Mode switch view; its displayed state is pushed from offlineMode in updateModeBackground,
     * not read back from the view.
     */
    private SIOnOfflineSwitchView offlineSwitch;
    /**
     * upText shows RecordPenService.recordTitle and downText shows RecordPenService.transContent
     * plus any temporary result; the hint views are shown only while recordTitle is empty.
     */
    private TextView upText, downText, downHintText;
    private TextView leftLangText, rightLangText;
    private View upHintLayout;
    private View sparkHintView;
    private ImageView actionImage;
    private ScrollView upScroll;
    private ScrollView downScroll;
    private RelativeLayout transportLayout;
    private TextView transportText;
    private TextView upHintText;
    /**
     * Registered in initData and unregistered in onDestroy, so it only receives broadcasts while
     * this screen exists.
     */
    private ActionReceiver actionReceiver;
    /**
     * Both models stay null until a saved model is found in preferences; the label updaters are
     * called only after a non-null model is assigned.
     */
    private TranslateLanModel leftLangModel;
    private TranslateLanModel rightLangModel;
    /**
     * Armed when real-time recognition fails; a tap on the transport bar consumes it and retries
     * once, so repeated taps do not send several retries.
     */
    private boolean transportReady = false;
    /**
     * Request codes for startActivityForResult, dispatched in onActivityResult; the online and
     * offline pickers use separate codes but both end in saveLangModel.
     */
    private final int requestLeftLang = 1;
    private final int requestRightLang = 2;
    private final int requestOfflineLeft = 3;
    private final int requestOfflineRight = 4;
    private final int requestRecharge = 8775;
    private final int requestAddress = 842;
    /**
     * Screen-local recording flag, separate from RecordPenService.recording: set by bindEvents and
     * resumeRecording, cleared by the close broadcast. It picks stop or start sheet on ivAction
     * and blocks the offline switch.
     */
    private boolean recording = false;
    /**
     * Read from the "startType" extra: 1 sends a plain start and shows the stop icon, 2 starts
     * with onlyRecord=false and shows the transport bar, any other value starts nothing unless a
     * recordMessage is passed.
     */
    private int startType = 0;
    /**
     * Matched in onSuccess2 to tell the user-info response apart from other requests.
     */
    private final int userInfoRequestCode = 1834;
    // 标记：是否为离线模式（与 SP key "sp_use_offline_engine" 保持一致）
    private boolean offlineMode = false;
    /**
     * User info and time length; initialized in {@link #initData()}.
     */
    private UserInfoDurationMode userInfoMode;
    private UserInformationDurationPresenter userInfoPresenter;
    /**
     * Created in initData; the receiver, the offline toggle and the purchase prompt all rely on
     * it, and onDestroy dismisses whatever it is showing.
     */
    private DownloadOfflineDialogUtil offlineDialogUtil;

    @Override
    public int getLayoutId(Bundle savedInstanceState) {
        return R.layout.ac_record_interpretation_recording;
    }

    /**
     * Overwrites the left language label with the only-record text; the next loadLanguageModels
     * call puts the saved language name back.
     */
    private void showOnlyRecordLabel() {
        leftLangText.setText(getString(R.string.text_record_only_record));
    }

    @Override
    public void initViews() {
        super.initViews();
        upText = findViewById(R.id.tvUp);
        downText = findViewById(R.id.tvDown);
        leftLangText = findViewById(R.id.tvLeft);
        rightLangText = findViewById(R.id.tvRight);
        upHintLayout = findViewById(R.id.llUpHint);
        downHintText = findViewById(R.id.tvDownHint);
        actionImage = findViewById(R.id.ivAction);
        upScroll = findViewById(R.id.upScroll);
        downScroll = findViewById(R.id.downScroll);
        transportLayout = findViewById(R.id.rlTransport);
        transportText = findViewById(R.id.tvTransport);
        upHintText = findViewById(R.id.tvUpHint);
        sparkHintView = findViewById(R.id.llUpSparkHint);
        offlineSwitch = findViewById(R.id.siOnOfflineSwitchView);

        findViewById(R.id.img_back).setOnClickListener(this);
        findViewById(R.id.tvLeft).setOnClickListener(this);
        findViewById(R.id.tvRight).setOnClickListener(this);
        findViewById(R.id.ivAction).setOnClickListener(this);
        findViewById(R.id.rlTransport).setOnClickListener(this);
        findViewById(R.id.llUpHint).setOnClickListener(this);
        findViewById(R.id.imgChange).setOnClickListener(this);
        // 切换按键
        findViewById(R.id.siOnOfflineSwitchView).setOnClickListener(this);
    }

    @Override
    public void initData() {
        // Set false while this screen lives and set back to true in onDestroy.
        RecordPenService.appInForeground = false;
        userInfoPresenter = new UserInformationDurationPresenter(this);
        upText.setMovementMethod(new ScrollingMovementMethod());
        // Reads the cached duration info, which may be null; hasRemainingTime treats a null value
        // as no minutes left.
        userInfoMode = userInfoPresenter.getInfoAndTimeLength();
        startType = getIntent().getIntExtra("startType", 0);
        actionReceiver = new ActionReceiver();
        // Loads the labels once here; loadOfflineMode at the end of initData loads them again
        // after the engine mode is applied.
        loadLanguageModels();

        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_RECORD_PEN_CLOSE");
        filter.addAction("ACTION_RECORD_PEN_BLE_RECORDING");
        filter.addAction("action_record_transfer_refresh");
        filter.addAction("action_real_time_asr_fail");
        filter.addAction("action_real_time_asr_already");
        filter.addAction("action_aliyun_asr_auto_close");
        filter.addAction("action_record_temp_transfer_refresh");
        filter.addAction("action_record_transfer_translate_refresh");
        filter.addAction("action_transcribe_no_time");
        filter.addAction("ACTION_RECORD_PEN_SHOW_EDIT_DIALOG");
        filter.addAction("action_offline_auth_need_network");
        // From API 26 the three-argument overload is used with RECEIVER_NOT_EXPORTED, so the
        // receiver is not exported to other apps.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(actionReceiver, filter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(actionReceiver, filter);
        }
        // 初始化离线引擎下载弹窗工具
        offlineDialogUtil = new DownloadOfflineDialogUtil();

        // 读取上次使用的模式 key：sp_use_offline_engine
        loadOfflineMode();
    }
    /**
     * Created on the thread that builds the activity; the auto-close broadcast posts what=1 here,
     * which hides the transport bar and asks whether to continue transcribing.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                transportLayout.setVisibility(View.GONE);
                showIdleCloseDialog();
            }
        }
    };

    /**
     * Left button ("continue") dismisses and calls startTransfer to ask the service to retry
     * recognition; right button only dismisses.
     */
    private void showIdleCloseDialog() {
        ConfirmDialog2 dialog = new ConfirmDialog2(this);
        dialog.getIconView().setVisibility(View.GONE);
        dialog.getTitleView().setText(getString(R.string.text_record_show_transfering_idle_close));
        dialog.getLeftButton().setText(getString(R.string.text_record_show_transfering_idle_close_continue));
        dialog.getRightButton().setText(getString(R.string.text_record_show_transfering_idle_close_record));
        dialog.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                startTransfer();
            }
        });

        dialog.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Maps each service broadcast action registered in initData to a UI update; the if-chain
     * compares the action string, so an unregistered action does nothing.
     */
    public class ActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("ACTION_RECORD_PEN_CLOSE".equals(intent.getAction())) {
                // Only the local flag is cleared; the action icon and text panes are left as they
                // are.
                recording = false;
            } else if ("ACTION_RECORD_PEN_BLE_RECORDING".equals(intent.getAction())) {
                // A new BLE recording closes any open dialogs first so the resumed recording view
                // is not covered.
                dismissDialogs();
                resumeRecording();
            } else if ("action_record_transfer_refresh".equals(intent.getAction())) {
                showLiveText();
            } else if ("action_real_time_asr_fail".equals(intent.getAction())) {
                // Shows the failure text and arms transportReady so that a tap on the transport
                // bar triggers one retry.
                showTransferFail();
                transportReady = true;
            } else if ("action_real_time_asr_already".equals(intent.getAction())) {
                transportText.setText(getString(R.string.text_record_start_transfer_start_success));
            } else if ("action_aliyun_asr_auto_close".equals(intent.getAction())) {
                // Auto-close is routed through the handler so the bar is hidden and the dialog
                // shown from handleMessage.
                Message message = handler.obtainMessage();
                message.what = 1;
                handler.sendMessage(message);
            } else if ("action_record_temp_transfer_refresh".equals(intent.getAction())) {
                // The temporary result is shown after the committed transContent; the final
                // translate refresh passes "" so only committed text remains.
                String tempTranslateResult = intent.getStringExtra("tempTranslateResult");
                setLiveText(tempTranslateResult);
            } else if ("action_record_transfer_translate_refresh".equals(intent.getAction())) {
                setLiveText("");
            } else if ("action_transcribe_no_time".equals(intent.getAction())) {
                // 离线模式触底 → 弹出购买弹窗；在线模式显示充值弹窗
                boolean isOffline = intent.getBooleanExtra("isOffline", false);
                if (isOffline) {
                    showPurchaseDialog();
                } else {
                    resetTimeLength();
                }
            } else if ("ACTION_RECORD_PEN_SHOW_EDIT_DIALOG".equals(intent.getAction())) {
                // Opens the name/address edit dialog for the message carried in the intent.
                showEditDialogFromIntent(intent);
            } else if ("action_offline_auth_need_network".equals(intent.getAction())) {
                // 离线授权需要联网
                offlineDialogUtil.showOfflineAuthResetDialog(RecordPenInterpretationRecordingActivity.this);
            }

        }
    }

    @Override
    public void bindEvents() {
        // A recordMessage extra means an existing session is being reopened: the stop icon and
        // current text are shown and no start intent is sent.
        RecordMessage recordMessage = (RecordMessage) getIntent().getSerializableExtra("recordMessage");
        if (recordMessage != null) {
            actionImage.setImageResource(R.mipmap.ic_record_interpreting_stop);
            recording = true;
            showLiveText();
            setLiveText("");
        } else if (startType == 1) {
            sendAction("ACTION_RECORD_PEN_START");
            actionImage.setImageResource(R.mipmap.ic_record_interpreting_stop);
            recording = true;
        } else if (startType == 2) {
            // Starts in translation mode (onlyRecord=false) and shows the transport bar until the
            // first text arrives.
            Intent serviceIntent = new Intent("ACTION_RECORD_PEN_START");
            serviceIntent.putExtra("onlyRecord", false);
            sendIntent(serviceIntent);
            transportLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSuccess2(BaseModel baseModel, int requestCode) {
        // Replaces the in-memory duration info with the response and caches it, so later
        // hasRemainingTime checks use the fresh minutes.
        super.onSuccess2(baseModel, requestCode);
        if (requestCode == userInfoRequestCode) {
            userInfoMode = (UserInfoDurationMode) baseModel.getData();
            userInfoPresenter.saveInfoAndTimeLength(userInfoMode);
        }

    }

    @Override
    public void onError(int errorCode) {
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.img_back) {
            // Back asks for confirmation only while the service is recording; otherwise the screen
            // closes directly.
            if (RecordPenService.recording) {
                showQuitDialog();
            } else {
                finish();
            }
        } else if (viewId == R.id.imgChange) {
            // Languages are locked only while the service is recording in translation mode; in
            // only-record mode, or when idle, swapping is allowed.
            if (!RecordPenService.onlyRecord && RecordPenService.recording) {
                ToastUtil.getInstance().show(RecordPenInterpretationRecordingActivity.this, getString(R.string.text_asring_cannot_switch_languages));
                return;
            }
            swapLanguages();
        } else if (viewId == R.id.tvLeft) {
            if (!RecordPenService.onlyRecord && RecordPenService.recording) {
                ToastUtil.getInstance().show(RecordPenInterpretationRecordingActivity.this, getString(R.string.text_asring_cannot_switch_languages));
                return;
            }
            // Offline mode opens the offline language picker under its own request code; the
            // isLeft extra marks the source side.
            if (offlineMode) {
                startActivityForResult(new Intent(this, SelectOfflineLangActivity.class).putExtra("isLeft", true), requestOfflineLeft);
            } else {
                startActivityForResult(new Intent(this, SelectLangActivity.class).putExtra("isLeft", true), requestLeftLang);
            }
        } else if (viewId == R.id.tvRight) {
            if (!RecordPenService.onlyRecord && RecordPenService.recording) {
                ToastUtil.getInstance().show(RecordPenInterpretationRecordingActivity.this, getString(R.string.text_asring_cannot_switch_languages));
                return;
            }
            if (offlineMode) {
                // The right side sends no isLeft extra, so the picker treats it as the target side
                // by default.
                startActivityForResult(new Intent(this, SelectOfflineLangActivity.class), requestOfflineRight);
            } else {
                startActivityForResult(new Intent(this, SelectLangActivity.class), requestRightLang);
            }
        } else if (viewId == R.id.ivAction) {
            // Stamps the shared click time so the 3-second guard on the hint area also counts this
            // tap; for example a tap here at 10000 ms blocks a hint tap at 12000 ms (2000 < 3000).
            lastActionClickTime = System.currentTimeMillis();
            if (recording) {
                sendAction("ACTION_RECORD_PEN_STOP");
            } else {
                // When idle this opens the start/recharge sheet instead of starting directly.
                showRechargeSheet();
            }
        } else if (viewId == R.id.rlTransport) {
            // Checks and clears transportReady under a class-level lock, so a burst of taps after
            // one failure sends a single retry.
            synchronized (RecordPenInterpretationRecordingActivity.class) {
                if (transportReady) {
                    transportReady = false;
                    startTransfer();
                }
            }
        } else if (viewId == R.id.llUpHint) {
            synchronized (this) {
                // 1. 是否有使用时间：离线模式不受"剩余录音时间"限制
                if (!hasRemainingTime() && !offlineMode) {
                    showRechargeDialog();
                    return;
                }
                // 2. 是否已经在录音中
                if (RecordPenService.recording) {
                    return;
                }
                // 3. 连点防护：距上次点击不足 3 秒直接拦截
                if (System.currentTimeMillis() - lastActionClickTime < 3000) {
                    return;
                }
                // The timestamp is updated only when a start is actually sent, so blocked taps do
                // not extend the window.
                lastActionClickTime = System.currentTimeMillis();
                // 4. 发送广播启动录音
                Intent serviceIntent = new Intent("ACTION_RECORD_PEN_START");
                serviceIntent.putExtra("onlyRecord", false);
                sendIntent(serviceIntent);
                transportLayout.setVisibility(View.VISIBLE);
                upHintLayout.setVisibility(View.GONE);
                sparkHintView.setVisibility(View.VISIBLE);
            }
        } else if (viewId == R.id.siOnOfflineSwitchView) {
            // The switch works only when this screen is not recording and at least 500 ms have
            // passed since the last accepted click: clicks at 1000 and 1300 ms toggle once, a
            // third at 1600 ms toggles again.
            if (!recording) {
                long now = System.currentTimeMillis();
                if (now - lastSwitchClickTime >= CLICK_INTERVAL_MS) {
                    toggleOfflineMode();
                    lastSwitchClickTime = System.currentTimeMillis();
                }
            }
        }
    }

    /**
     * 显示充值 BottomSheetDialog（无剩余时间时）
     */
    private void showRechargeDialog() {
        // Reuses the sheet if it is already showing; resetTimeLength depends on the rechargeDialog
        // field still pointing to that sheet.
        if (rechargeDialog != null && rechargeDialog.isShowing()) {
            return;
        }
        rechargeDialog = new BottomSheetDialog(this, R.style.SheetDialog);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_record_transfer_recharge_immediately, null);
        rechargeDialog.setContentView(view);

        View llAvatarTime = rechargeDialog.findViewById(R.id.llAvatarTime);
        ImageView ivUserPhoto = rechargeDialog.findViewById(R.id.iv_user_photo);
        TextView tvName = rechargeDialog.findViewById(R.id.tvName);
        TextView tvTime = rechargeDialog.findViewById(R.id.tvTime);

        UserInfoDurationMode infoDurationMode = userInfoMode;
        // Without user info the avatar/name/time row keeps its layout default visibility and
        // contents.
        UserInfoDurationMode.InfoBean userInfo = infoDurationMode != null ? infoDurationMode.getInfo() : null;
        if (userInfo != null) {
            llAvatarTime.setVisibility(View.VISIBLE);
            String username = userInfo.getUsername();
            String avatar = userInfo.getAvatar();
            int timeLength = userInfo.getTimeLength();
            // The literal string "null" is treated like an empty value for both name and avatar.
            if (!TextUtils.isEmpty(username) && !"null".equals(username)) {
                tvName.setText(username);
            }
            if (!TextUtils.isEmpty(avatar) && !"null".equals(avatar)) {
                // Avatar URL is baseUrl, then the login uid, then "/" and the file name; uid 42
                // and avatar "a.png" give baseUrl + "42/a.png".
                String img_url = ApiConfig.baseUrl + userInfoPresenter.getLoginModel().getUid() + "/" + avatar;
                Glide.with(this).load(img_url)
                        .placeholder(R.drawable.ease_default_image)
                        .error(R.drawable.ease_default_image)
                        .into(ivUserPhoto);
            }
            // Minutes are shown as a number followed by the unit string, e.g. 15 becomes "15" plus
            // the minute unit.
            tvTime.setText(timeLength + getString(R.string.text_user_space_unit_minute));
        }

        rechargeDialog.findViewById(R.id.tvRecharge).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rechargeDialog.dismiss();
                // Recharge is opened for a result under requestRecharge with go_buy_online set.
                startActivityForResult(new Intent(RecordPenInterpretationRecordingActivity.this,
                        RechargeNewActivity.class).putExtra("go_buy_online", true), requestRecharge);
            }
        });
        rechargeDialog.findViewById(R.id.ivClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rechargeDialog.dismiss();
            }
        });
        rechargeDialog.show();
        // Posted on tvTime so it runs on the UI thread; two seconds after the sheet appears the
        // transport text switches to the recording label.
        tvTime.postDelayed(new Runnable() {
            @Override
            public void run() {
                transportText.setText(getString(R.string.text_recording));
            }
        }, 2000);
        showOnlyRecordLabel();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any non-OK result, such as a cancelled picker, changes nothing.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case requestLeftLang:
                // Both pickers return the chosen language under the "selectedLang" extra.
                saveLangModel(true, (TranslateLanModel) data.getSerializableExtra("selectedLang"));
                break;
            case requestRightLang:
                saveLangModel(false, (TranslateLanModel) data.getSerializableExtra("selectedLang"));
                break;
            case requestOfflineLeft:
                // 更新左侧语言（source）
                saveLangModelAndRefresh(true, (TranslateLanModel) data.getSerializableExtra("selectedLang"));
                break;
            case requestOfflineRight:
                // 更新右侧语言（translate/目标语言）
                saveLangModelAndRefresh(false, (TranslateLanModel) data.getSerializableExtra("selectedLang"));
                break;
            case requestRecharge:
                break;
            case requestAddress:
                // The address picker's result goes into the address field of the edit dialog built
                // in showRecordEditDialog.
                String address = data.getStringExtra("Address");
                addressEdit.setText(address);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Same rule as the back icon: confirm while the service is recording, otherwise normal
        // back handling.
        if (RecordPenService.recording) {
            showQuitDialog();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 交换源语言和目标语言。
     */
    private synchronized void swapLanguages() {
        // Reads both sides from preferences rather than the fields and writes them back crossed,
        // so left en / right zh becomes left zh / right en; the broadcast flags a swap, and
        // loadLanguageModels refreshes the fields and labels.
        rightLangModel = (TranslateLanModel) PrefsHelper.getObject(AskApplication.getContext(), "askSpName", "sp_translate_model_left");
        leftLangModel = (TranslateLanModel) PrefsHelper.getObject(AskApplication.getContext(), "askSpName", "sp_translate_model_right");
        PrefsHelper.putObject(AskApplication.getContext(), "askSpName", "sp_translate_model_left", leftLangModel);
        PrefsHelper.putObject(AskApplication.getContext(), "askSpName", "sp_translate_model_right", rightLangModel);
        Intent intent = new Intent("ACTION_TRANS_CODE_MODIFY");
        intent.putExtra("action_switch_lang_model", true);
        sendBroadcast(intent);
        loadLanguageModels();
    }

    private void resumeRecording() {
        // The icon is changed only on the first transition into recording; the bar is shown and
        // the hint hidden every time.
        if (!recording) {
            recording = true;
            actionImage.setImageResource(R.mipmap.ic_record_interpreting_stop);
        }
        transportLayout.setVisibility(View.VISIBLE);
        upHintLayout.setVisibility(View.GONE);
        // The spark hint is shown only while no title text has arrived yet.
        if (TextUtils.isEmpty(upText.getText().toString())) {
            sparkHintView.setVisibility(View.VISIBLE);
        }
        if (editDialog != null) {
            editDialog.dismiss();
        }
    }

    /**
     * Sheet offered when ivAction is tapped while idle: rlRecharge opens recharge without waiting
     * for a result, rlOk starts translation recording and shows the transport bar.
     */
    private void showRechargeSheet() {
        BottomSheetDialog dialog = new BottomSheetDialog(this, R.style.SheetDialog);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_interpretation_transfer, null);
        dialog.setContentView(view);
        dialog.findViewById(R.id.rlRecharge).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                startActivity(new Intent(RecordPenInterpretationRecordingActivity.this,
                        RechargeNewActivity.class).putExtra("go_buy_online", true));
            }
        });
        dialog.findViewById(R.id.ivClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.rlOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent serviceIntent = new Intent("ACTION_RECORD_PEN_START");
                serviceIntent.putExtra("onlyRecord", false);
                sendIntent(serviceIntent);
                transportLayout.setVisibility(View.VISIBLE);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * True only when info and its InfoBean exist and timeLength is above zero; null info or 0
     * minutes give false.
     */
    private boolean hasRemainingTime() {
        UserInfoDurationMode info = this.userInfoMode;
        if (info == null) return false;
        UserInfoDurationMode.InfoBean infoBean = info.getInfo();
        return infoBean != null && infoBean.getTimeLength() > 0;
    }

    /**
     * Shows or reuses the recharge sheet, then forces its time to "0" plus the unit and sets the
     * cached timeLength to 0, saving it so hasRemainingTime returns false afterwards.
     */
    private void resetTimeLength() {
        showRechargeDialog();
        if (rechargeDialog != null) {
            TextView tvTime = rechargeDialog.findViewById(R.id.tvTime);
            UserInfoDurationMode info = userInfoMode;
            UserInfoDurationMode.InfoBean dataBean = (info != null && info.getInfo() != null) ? info.getInfo() : null;
            String s1 = getString(R.string.text_user_space_unit_minute);
            tvTime.setText("0" + s1);
            if (dataBean != null) {
                dataBean.setTimeLength(0);
            }
            if (dataBean != null && userInfoPresenter != null) {
                userInfoPresenter.saveInfoAndTimeLength(userInfoMode);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Leaving the screen restores the foreground flag, unregisters the receiver, closes
        // dialogs and then stops any recording in the service.
        RecordPenService.appInForeground = true;
        unregisterReceiver(actionReceiver);
        if (offlineDialogUtil != null ){
            offlineDialogUtil.dismiss();
        }
        if (editDialog != null) {
            editDialog.dismiss();
        }
        stopRecordService();
        super.onDestroy();
    }

    private void stopRecordService() {
        // getService may return null when the service is not running, in which case nothing is
        // stopped.
        if (RecordPenService.getService() != null) {
            RecordPenService.getService().stopRecording();
        }
    }

    /**
     * A missing preference leaves that side's field and label unchanged, so one side can update
     * while the other keeps its earlier value.
     */
    private void loadLanguageModels() {
        TranslateLanModel savedLeftModel = (TranslateLanModel) PrefsHelper.getObject(AskApplication.getContext(), "askSpName", "sp_translate_model_left");
        TranslateLanModel savedRightModel = (TranslateLanModel) PrefsHelper.getObject(AskApplication.getContext(), "askSpName", "sp_translate_model_right");
        if (savedLeftModel != null) {
            leftLangModel = savedLeftModel;
            updateSourceLangName();
        }
        if (savedRightModel != null) {
            rightLangModel = savedRightModel;
            updateRightLangName();
        }
    }

    private void updateSourceLangName() {
        // The label is the country name for the flag code; for a model named 中文 whose flag code is
        // not "zh" the region name replaces it.
        String flagCode = BltContant.getCountryName(AskApplication.getContext(), leftLangModel.getFlagCode());
        leftLangText.setText(flagCode);
        if (TextUtils.equals(leftLangModel.getName(), "中文") && !TextUtils.equals(leftLangModel.getFlagCode(), "zh")) {
            String flagCode2 = BltContant.getRegion(AskApplication.getContext(), leftLangModel.getFlagCode());
            leftLangText.setText(flagCode2);
        }
    }

    private void updateRightLangName() {
        String flagCode = BltContant.getCountryName(AskApplication.getContext(), rightLangModel.getFlagCode());
        rightLangText.setText(flagCode);
        if (TextUtils.equals(rightLangModel.getName(), "中文") && !TextUtils.equals(rightLangModel.getFlagCode(), "zh")) {
            String flagCode2 = BltContant.getRegion(AskApplication.getContext(), rightLangModel.getFlagCode());
            rightLangText.setText(flagCode2);
        }
    }

    /**
     * 保存语言选择并通知服务。
     */
    private void saveLangModel(boolean isLeft, TranslateLanModel model) {
        // Only the changed side is written and carried in the broadcast, under
        // action_left_lang_model or action_right_lang_model.
        Intent intent = new Intent("ACTION_TRANS_CODE_MODIFY");
        if (isLeft) {
            intent.putExtra("action_left_lang_model", model);
            PrefsHelper.putObject(AskApplication.getContext(), "askSpName", "sp_translate_model_left", model);
        } else {
            intent.putExtra("action_right_lang_model", model);
            PrefsHelper.putObject(AskApplication.getContext(), "askSpName", "sp_translate_model_right", model);
        }
        sendBroadcast(intent);
        loadLanguageModels();
    }

    /**
     * 保存离线语言选择。
     */
    private void saveLangModelAndRefresh(boolean isLeft, TranslateLanModel model) {
        // Offline selections are stored and broadcast exactly like online ones.
        saveLangModel(isLeft, model);
    }

    /**
     * Pulls the current title from the service's static field and refreshes pane visibility.
     */
    private void showLiveText() {
        upText.setText(RecordPenService.recordTitle);
        updateTextVisibility();
    }

    private void setLiveText(String text) {
        // Lower pane is committed text plus the temporary tail: transContent "Hello. " and text
        // "Wor" show "Hello. Wor".
        downText.setText(RecordPenService.transContent + text);
        updateTextVisibility();
    }

    private void updateTextVisibility() {
        // With a title present, text panes replace the hints (only on the first switch from GONE),
        // the transport bar is hidden and both panes scroll to the bottom; with no title the hints
        // come back if text was showing.
        if (!TextUtils.isEmpty(RecordPenService.recordTitle)) {
            if (upText.getVisibility() == View.GONE) {
                upText.setVisibility(View.VISIBLE);
                downText.setVisibility(View.VISIBLE);
                upHintLayout.setVisibility(View.GONE);
                downHintText.setVisibility(View.GONE);
                sparkHintView.setVisibility(View.GONE);
            }
            if (transportLayout.getVisibility() == View.VISIBLE) {
                transportLayout.setVisibility(View.GONE);
            }
            upScroll.fullScroll(View.FOCUS_DOWN);
            downScroll.fullScroll(View.FOCUS_DOWN);
        } else if (upText.getVisibility() == View.VISIBLE) {
            upText.setVisibility(View.GONE);
            downText.setVisibility(View.GONE);
            upHintLayout.setVisibility(View.VISIBLE);
            downHintText.setVisibility(View.VISIBLE);
        }
    }

    private void showTransferFail() {
        transportLayout.setVisibility(View.VISIBLE);
        transportText.setText(getString(R.string.text_record_show_transfering_fail));
    }

    /**
     * Shows the bar with the starting text and asks the service to retry real-time recognition.
     */
    private void startTransfer() {
        transportLayout.setVisibility(View.VISIBLE);
        sendAction("action_real_time_asr_retry");
        transportText.setText(getString(R.string.text_record_start_transfer));
    }

    private void showEditDialogFromIntent(Intent intent) {
        RecordMessage recordMessage = (RecordMessage) intent.getSerializableExtra("message");
        // The dialog is built 100 ms later on the UI thread via transportText's post queue.
        transportText.postDelayed(new Runnable() {
            @Override
            public void run() {
                showRecordEditDialog(recordMessage, true);
            }
        }, 100);
    }

    private PrivacyDialog editDialog;
    private EditText addressEdit;

    /**
     * Fills the dialog from the message; save requires a non-empty trimmed name, sends
     * action_record_end_save with the updated message and closes the screen, while the delete
     * button asks for confirmation first.
     */
    private void showRecordEditDialog(RecordMessage recordMessage, boolean isEdit) {
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_recording_edit, null);
        editDialog = new PrivacyDialog(activity);
        editDialog.setContentView(dialogView);
        EditText etTip = editDialog.findViewById(R.id.etTip);
        addressEdit = editDialog.findViewById(R.id.etAddress);
        etTip.setText(recordMessage.getName());
        etTip.setSelection(etTip.getText().length());
        addressEdit.setText(recordMessage.getAddress());
        TextView tvDown = editDialog.findViewById(R.id.tvCancel);
        TextView tvOk = editDialog.findViewById(R.id.tvOk);
        tvDown.setText(R.string.text_dialog_share_delete);
        tvOk.setText(R.string.text_user_info_save);
        etTip.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // 屏蔽回车换行
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    return true;
                }
                return false;
            }
        });
        addressEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        tvDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String cliendId = recordMessage.getCliendId();
                showDeleteDialog(cliendId);
            }
        });
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String address = addressEdit.getText().toString().trim();
                String updateNname = etTip.getText().toString().trim();
                if (TextUtils.isEmpty(updateNname)) {
                    showMessage(getString(R.string.text_please_enter_the_recording_name));
                    return;
                }
                recordMessage.setAddress(address);
                recordMessage.setName(updateNname);
                editDialog.dismiss();
                Intent intent = new Intent("action_record_end_save");
                intent.putExtra("recordBean", recordMessage);
                sendIntent(intent);
                finish();
            }
        });
        editDialog.show();
    }

    /**
     * Confirming sends ACTION_RECORD_PEN_STOP; the screen itself stays open.
     */
    private void showQuitDialog() {
        ConfirmDialog2 dialog = new ConfirmDialog2(this);
        dialog.getIconView().setVisibility(View.GONE);
        dialog.getTitleView().setText(getString(R.string.text_quit_simultaneous_interpreting));
        dialog.getLeftButton().setText(getString(R.string.text_record_recycle_dialog_no));
        dialog.getRightButton().setText(getString(R.string.text_record_recycle_dialog_ye));
        dialog.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                sendAction("ACTION_RECORD_PEN_STOP");
            }
        });
        dialog.show();
    }

    private void showDeleteDialog(String clientId) {
        ConfirmDialog2 dialog = new ConfirmDialog2(this);
        dialog.getIconView().setVisibility(View.GONE);
        dialog.getTitleView().setText(getString(R.string.text_delete_simultaneous_interpreting));
        dialog.getLeftButton().setText(getString(R.string.text_record_recycle_dialog_no));
        dialog.getRightButton().setText(getString(R.string.text_record_recycle_dialog_ye));
        dialog.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Confirming sends the delete action with the client id and closes the screen.
                Intent intent = new Intent("action_record_end_delete").putExtra("clientId", clientId);
                sendIntent(intent);
                finish();
            }
        });
        dialog.show();
    }

    /**
     * Shared by ivAction and the hint area for the 3-second start guard.
     */
    private long lastActionClickTime = 0;

    /**
     * Kept as a field so showRechargeDialog can skip a second sheet and resetTimeLength can edit
     * the one shown.
     */
    private BottomSheetDialog rechargeDialog;

    // ── 离线模式相关 ──────────────────────────────────────────────────
    /** 防抖：两次有效点击之间最小间隔（毫秒） */
    private static final long CLICK_INTERVAL_MS = 500L;
    /** 防抖：记录上次点击离线开关的时间戳（多线程安全） */
    private volatile long lastSwitchClickTime = 0L;

    /**
     * 从 SP 读取离线模式并应用到 UI。
     * SP key: "sp_use_offline_engine"（boolean）
     */
    private void loadOfflineMode() {
        // A stored offline choice is dropped when fewer than two offline entries are usable, e.g.
        // stored true with 1 usable starts online; the preference itself is not rewritten here.
        offlineMode = PrefsHelper.getBoolean("askSpName", "sp_use_offline_engine", false);
        // 可用离线数量不足两个时退回在线模式
        if (offlineMode && OfflineOpenManager.getInstance().getCanUsedOfflineNumber() < 2) {
            offlineMode = false;
        }
        applyOfflineMode();
    }

    /**
     * 应用 offlineMode 到离线引擎、语言标签和背景。
     */
    private void applyOfflineMode() {
        // The offline engine's language switch is opened only when entering offline mode; the
        // service is notified in both directions before labels and colours refresh.
        if (offlineMode) {
            OfflineOpenManager.getInstance().openOfflineChangeLang();
        }
        OfflineOpenManager.getInstance().notifyService(offlineMode);
        // 重新读取语言选择结果
        loadLanguageModels();
        updateModeBackground();
    }

    /**
     * 切换离线/在线模式。
     * 切换到离线模式时先检查可用离线数量，不足两个时弹出下载提示并阻断切换。
     */
    private synchronized void toggleOfflineMode() {
        // The usable-count check runs only when switching to offline; switching back online is
        // never blocked. 0 or fewer shows the download dialog with an empty message, exactly 1
        // shows the missing-language hint, and both return before anything is saved.
        if (!offlineMode) {
            // 检测可用离线实例选择数
            int usableCount = OfflineOpenManager.getInstance().getCanUsedOfflineNumber();
            if (usableCount <= 0) {
                // ≤0：弹出下载离线弹窗
                offlineDialogUtil.showDownloadOfflineDialog(this,"");
                return;
            }

            if (usableCount == 1) {
                // =1：提示缺少语言，阻断切换
                String msg = getString(R.string.text_offline_si_missing_language_hint);
                offlineDialogUtil.showDownloadOfflineDialog(this, msg);
                return;
            }
        }
        offlineMode = !offlineMode;
        // The new mode is persisted before the toast and applyOfflineMode, so loadOfflineMode
        // restores it next time.
        PrefsHelper.putBoolean("askSpName", "sp_use_offline_engine", offlineMode);
        ToastUtil.getInstance().show(
                RecordPenInterpretationRecordingActivity.this,
                getString(offlineMode
                        ? com.solreto.note.R.string.text_switch_offline_mode
                        : com.solreto.note.R.string.text_switch_online_mode)
        );
        applyOfflineMode();
    }

    /**
     * 显示购买提示弹窗。
     */
    private void showPurchaseDialog() {
        // Purchase prompt for the offline engine when the service reports no time left in offline
        // mode.
        offlineDialogUtil.showPurchaseDialog(this, true);
    }

    /**
     * 根据离线模式更新下方滚动区背景色，并同步 SIOnOfflineSwitchView 的状态。
     */
    private void updateModeBackground() {
        // The switch view is set from offlineMode first, then the lower pane gets one of two fixed
        // colours for offline or online.
        offlineSwitch.setCurrentMode(offlineMode);

        if (offlineMode) {
            downScroll.setBackgroundColor(getResources().getColor(com.solreto.note.R.color.color_transfer_1086a1));
        } else {
            downScroll.setBackgroundColor(getResources().getColor(com.solreto.note.R.color.color_transfer_00b4db));
        }
    }

}
