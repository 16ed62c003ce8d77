/*
 * Runs the screen for a recording-pen session: it starts or attaches to recording in
 * RecordPenService by sending action intents, and it reads the service's static flags and
 * singleton to drive a 500 ms voice-icon loop and a 1 s timer title. ActivityReceiver takes the
 * service's broadcasts and turns them into changes of isRecording, paused and transferPending and
 * into status text. The stored left language, the offline-engine switch and the user's remaining
 * minutes decide whether live transcription may start. Ending or reopening a session shows an edit
 * dialog that names the record and sends a save action before the activity finishes. initData
 * needs the views found in initViews, and the receiver handlers need the transfer dialog built in
 * initData.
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
import android.widget.CheckBox;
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
import com.solreto.note.recordPen.utils.TimeUtil;
import com.solreto.note.translate.model.BltContant;
import com.solreto.note.weight.OnOfflineSwitchView;
import com.solreto.note.weight.WaveformView;
import com.solreto.note.weight.wareView.SimpleWaveform;

import java.util.Random;

import api.ApiConfig;
import app.util.PrefsHelper;
import app.util.ToastUtil;

import app.dialog2.PrivacyDialog;
import app.dialog2.ConfirmDialog2;

/**
 * Also acts as the click listener for every view wired in initViews. Most fields are public and
 * are read or changed from dialog callbacks, handler runnables and the inner receiver, all of
 * which run on the main thread.
 */
public class RecordPenRecordingActivity extends BaseActivity implements View.OnClickListener {
    public UserInfoDurationMode userInfo;
    public UserInformationDurationPresenter presenter;
    /**
     * Set and cleared only by the pause and resume broadcasts in ActivityReceiver.
     */
    public boolean paused;//暂停翻译
    /**
     * Built once in initTransferDialog. updateUserInfoView looks up child views in it without a
     * null check, so it must run after initData.
     */
    public BottomSheetDialog transferDialog;
    public ActivityReceiver receiver;
    /**
     * Drives the 500 ms startPolling loop. It is cleared before each restart so that two loops
     * never run at once.
     */
    public Handler recordHandler = new Handler();
    /**
     * Drives the 1 s scheduleTimerRefresh loop. onStop and onDestroy clear it, and onResume
     * restarts it while the service is recording.
     */
    public Handler refreshHandler = new Handler();
    public PrivacyDialog editDialog;
    public TextView contentText;
    public ScrollView scrollView;
    public TextView transportText;
    public RelativeLayout transportLayout;
    public RecordMessage recordMessage;
    public TextView bottomLangText;
    public View normalContentView;
    public View bottomView;
    public ImageView voiceImage;
    public WaveformView waveformView;
    public TextView recordHintText;
    public OnOfflineSwitchView offlineSwitchView;
    public ImageView startImage;
    public DownloadOfflineDialogUtil offlineDialogUtil;
    public BottomSheetDialog rechargeDialog;

    /**
     * Debounce window. A click that comes within 500 ms of lastClickTime is dropped. The
     * tvTransfer, offline-switch and ivStart handlers share this one timestamp, so a tap on one
     * also blocks the others for that window.
     */
    public final long clickIntervalMillis = 500;
    public volatile long lastClickTime = 0;
    public EditText addressEdit;

    /**
     * Request codes for startActivityForResult. onActivityResult dispatches on them.
     */
    public final int requestLeftLang = 0X01;//自己的语言code集
    public final int requestOfflineLang = 0X03;
    public final int requestAddress = 0x156;
    public final int requestRecharge = 0x2266;
    public int retryCount = 112;

    public TranslateLanModel leftLang;
    public boolean isRecording = false;
    public int startType = 0;//0 语音转写，1录音
    /**
     * Matched in onSuccess2 to recognise the user-info response.
     */
    public final int requestUserInfo = 0x000072A;
    public TextView titleText;
    public SimpleWaveform simpleWaveform;
    public boolean isResumed = false;
    /**
     * Set when real-time ASR fails. A tap on rlTransport consumes it once to retry the transfer.
     */
    public boolean transferPending=false;
    /**
     * Persisted under sp_use_offline_engine. When true, transcription may start without remaining
     * online minutes.
     */
    public boolean useOfflineEngine = false;
    public float lastTouchX = 0;
    public int touchCount = 0;
    public float lastTouchY = 0;

    /**
     * Created during activity construction on the main thread, so it is bound to the main looper.
     * Message 1 is posted when the service reports that ASR closed automatically: it hides the
     * transfer bar and asks whether to resume transcription.
     */
    public Handler closeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1:
                    transportLayout.setVisibility(View.GONE);
                    showIdleCloseDialog();
                    break;
            }


        }
    };

    /**
     * Must be balanced by unregisterReceiver in onDestroy. The three-argument registerReceiver
     * overload with flags exists only from API 26, so older devices fall back to the two-argument
     * form. RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
     */
    private void registerReceivers(){
        receiver = new ActivityReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_RECORD_PEN_PAUSE_MUC");
        filter.addAction("ACTION_RECORD_PEN_RESUME_MUC");
        filter.addAction("ACTION_RECORD_PEN_CLOSE");
        filter.addAction("ACTION_RECORD_PEN_BLE_RECORDING");
        filter.addAction("action_record_transfer_refresh");
        filter.addAction("action_real_time_asr_fail");
        filter.addAction("action_real_time_asr_already");
        filter.addAction("action_aliyun_asr_auto_close");
        filter.addAction("action_transcribe_no_time");
        filter.addAction("ACTION_RECORD_PEN_SHOW_EDIT_DIALOG");
        filter.addAction("action_offline_auth_need_network");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Android 8.0 及之后版本
             registerReceiver(receiver,filter,RECEIVER_NOT_EXPORTED);
        } else {
            // Android 8.0 以下版本
            registerReceiver(receiver,filter);
        }
    }

    /**
     * The message extra is read immediately, but the dialog is built 100 ms later through a post
     * on transportText, so it is inflated on the UI thread after the current broadcast returns.
     */
    private void showEditDialogFromIntent(Intent intent) {
        RecordMessage message = (RecordMessage) intent.getSerializableExtra("message");
        transportText.postDelayed(new Runnable() {
            @Override
            public void run() {
                showEditDialog(message, true);
            }
        }, 100);
    }

    /**
     * Three steps in order: broadcast the new left-language model as ACTION_TRANS_CODE_MODIFY,
     * persist it under sp_translate_model_left, then reload from prefs. The labels therefore
     * always show the stored value rather than the raw argument.
     */
    private void saveLeftLanguage(boolean isUserAction, TranslateLanModel model){

        Intent intent = new Intent("ACTION_TRANS_CODE_MODIFY");
        intent.putExtra("action_left_lang_model", model);
        PrefsHelper.putObject(AskApplication.getContext(), "askSpName", "sp_translate_model_left", model);
        sendBroadcast(intent);
        loadTranslateLanguages();
    }

    /**
     * The offline picker result is saved the same way as the online one.
     */
    private void saveLeftLanguageAndRefresh(boolean isUserAction, TranslateLanModel model) {
        saveLeftLanguage(isUserAction, model);
    }

    /**
     * Confirm restarts live transcription and sends the ASR retry action. Cancel only dismisses,
     * and recording goes on without transcription.
     */
    private void showIdleCloseDialog() {
        ConfirmDialog2 dialog = new ConfirmDialog2(this);
        dialog.getTitleView().setVisibility(View.GONE);
        dialog.getMessageView().setText(getString(R.string.text_record_show_transfering_idle_close));
        dialog.getConfirmView().setText(getString(R.string.text_record_show_transfering_idle_close_continue));
        dialog.getCancelView().setText(getString(R.string.text_record_show_transfering_idle_close_record));
        dialog.getConfirmView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 startTransfer(true);
                dialog.dismiss();
            }
        });
        dialog.getCancelView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * Two modes. With isSave true, a finished record is being named: cancel closes the whole
     * activity, and OK writes name and address into message and sends action_record_end_save. With
     * isSave false, a running session is being stopped: cancel only dismisses, and OK sends
     * ACTION_RECORD_PEN_STOP and then action_record_not_finished_save with the title and address.
     * An empty trimmed title blocks both modes.
     */
    private void showEditDialog(RecordMessage message, boolean isSave) {
        View contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_recording_edit, null);
        editDialog = new PrivacyDialog(activity);
        editDialog.setContentView(contentView);
        EditText mEtTip = editDialog.findViewById(R.id.etTip);
        addressEdit = editDialog.findViewById(R.id.etAddress);
        if (message != null) {
            mEtTip.setText(message.getName());
            addressEdit.setText(message.getAddress());
        } else {
            // With no message, the default name is the stored SP_BLE_DEVICE_TIME value formatted
            // by TimeUtil.getDateString.
            mEtTip.setText(TimeUtil.getDateString(PrefsHelper.getStringOrDefault("askSpName", "SP_BLE_DEVICE_TIME", "")));

        }
        // Places the cursor after the prefilled name.
        mEtTip.setSelection(mEtTip.getText().length());
        TextView tvCancel = editDialog.findViewById(R.id.tvCancel);
        TextView tvOk = editDialog.findViewById(R.id.tvOk);
        // Consumes editor actions that carry an Enter key event, so Enter does nothing in the
        // title field. Other actions fall through to default handling.
        mEtTip.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                    return true;
                return false;
            }
        });
        if (isSave) {
            tvCancel.setText(R.string.text_dialog_again_cancel);
        } else {
            tvCancel.setText(R.string.text_dialog_record_back_left);
            tvOk.setText(R.string.text_dialog_record_back_right);
        }
        addressEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In save mode, cancelling abandons the screen. editDialog.dismiss still runs
                // after finish is requested.
                if (isSave) {
                    finish();
                }
                editDialog.dismiss();
            }
        });
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String address = addressEdit.getText().toString().trim();
                String title = mEtTip.getText().toString().trim();
                if (TextUtils.isEmpty(title)) {
                    showMessage(getString(R.string.text_please_enter_the_recording_name));
                    return;
                }
                if (isSave) {
                    // Mutates the caller's RecordMessage before it is sent as the recordBean
                    // extra.
                    message.setAddress(address);
                    message.setName(title);
                    Intent intent = new Intent("action_record_end_save");
                    intent.putExtra("recordBean", message);
                    sendIntent(intent);

                } else {
                    // The stop action is sent before the unfinished-save action.
                    sendAction("ACTION_RECORD_PEN_STOP");
                    Intent intent = new Intent("action_record_not_finished_save");
                    intent.putExtra("title", title);
                    intent.putExtra("address", address);
                    sendIntent(intent);

                }
                editDialog.dismiss();
                // Every successful OK closes the activity, in either mode.
                finish();

            }
        });
        editDialog.show();
    }

    /**
     * Requires leftLang to be set. The bottom label normally shows the country name for the flag
     * code. A "中文" entry whose flag code is not "zh" shows the region name at the bottom instead,
     * while the transfer dialog keeps the country name.
     */
    private void updateLeftLanguageLabel() {
        String leftLangName = BltContant.getCountryName(AskApplication.getContext(), leftLang.getFlagCode());
        bottomLangText.setText(leftLangName);
        updateLangLabelInDialog(leftLangName);
        if (TextUtils.equals(leftLang.getName(), "中文") && !TextUtils.equals(leftLang.getFlagCode(), "zh")) {
            String region = BltContant.getRegion(AskApplication.getContext(), leftLang.getFlagCode());
            bottomLangText.setText(region);
            updateLangLabelInDialog(leftLangName);
        }
    }

    /**
     * Turning the offline engine on requires at least one usable offline slot, otherwise the
     * download dialog opens and nothing changes. Turning it off is always allowed. The new mode is
     * persisted, announced by toast and then applied.
     */
    private synchronized void toggleOfflineMode() {
        if (!useOfflineEngine && OfflineOpenManager.getInstance().getCanUsedOfflineNumber() <= 0) {
            offlineDialogUtil.showDownloadOfflineDialog(this, "");
            return;
        }
        useOfflineEngine = !useOfflineEngine;
        PrefsHelper.putBoolean("askSpName", "sp_use_offline_engine", useOfflineEngine);
        ToastUtil.getInstance().show(this, useOfflineEngine ? getString(R.string.text_switch_offline_mode) : getString(R.string.text_switch_online_mode));
        applyOfflineEngine();
    }

    private void updateOfflineSwitch() {
        offlineSwitchView.setCurrentMode(useOfflineEngine);
    }

    private void showTransferFailure() {
        transportLayout.setVisibility(View.VISIBLE);
        transportText.setText(getString(R.string.text_record_show_transfering_fail));
    }

    /**
     * Opens the offline or the online language picker depending on the current engine.
     * onActivityResult handles the selection under the matching request code.
     */
    public final void chooseLeftLanguage(boolean isUserAction, boolean showOfflineCodes) {
        if (useOfflineEngine) {
            startActivityForResult(new Intent(this, SelectOfflineLangActivity.class).putExtra("isLeft", true), requestOfflineLang);
        } else {
            startActivityForResult(new Intent(this, SelectLangActivity.class).putExtra("isLeft", true), requestLeftLang);
        }
    }

    /**
     * Returns false when userInfo or its info is missing. Otherwise it tests the minutes:
     * timeLength 30 gives true, and 0 or a negative value gives false.
     */
    private boolean hasRemainingTime() {
        if (userInfo == null) {
            return false;
        }
        UserInfoDurationMode.InfoBean info = userInfo.getInfo();
        int timeLength = 0;
        if (info != null) {
            timeLength = info.getTimeLength();
        }
        return timeLength > 0;
    }

    /**
     * Silently does nothing until userInfo has loaded. Online mode with no minutes opens the
     * recharge dialog instead, and offline mode skips the minutes check.
     */
    public final void startRecordingOrTransfer() {
        //转写
        if (userInfo == null)
            return;

        if (!hasRemainingTime() && !useOfflineEngine) {
            showRechargeDialog();
            return;
        }
        //转写
        transferDialog.dismiss();
        isRecording = true;
        //启动同步记录模式
        if (!RecordPenService.recording) {
            Intent it = new Intent("ACTION_RECORD_PEN_START");
            it.putExtra("onlyRecord", false);
            sendIntent(it);
            transportLayout.setVisibility(View.VISIBLE);



        } else {
            sendAction("action_real_time_asr_retry");
            updateLeftLanguageLabel();
        }

    }


    /**
     * With addRetry false, only the transfer bar and its status text are updated and nothing is
     * sent to the service.
     */
    public final void startTransfer(boolean addRetry) {
        transportLayout.setVisibility(View.VISIBLE);
        if (addRetry) {
            sendAction("action_real_time_asr_retry");
        }
        transportText.setText(getString(R.string.text_record_start_transfer));

    }


    private void showPurchaseDialog() {
        offlineDialogUtil.showPurchaseDialog(this, true);
    }

    /**
     * Handles running out of online minutes. It opens or reuses the recharge dialog, zeroes the
     * cached time length, shows "0" plus the minute unit, and persists the zeroed info through the
     * presenter. Because showRechargeDialog returns early when its dialog is already showing, this
     * can update an existing dialog's tvTime.
     */
    private void resetTimeLength() {
        showRechargeDialog();
        if (rechargeDialog != null) {
            UserInfoDurationMode.InfoBean info = null;
            if (userInfo != null && userInfo.getInfo() != null) {
                info = userInfo.getInfo();
            }
            TextView mTvTime = rechargeDialog.findViewById(R.id.tvTime);
            if(info!=null) {
                info.setTimeLength(0);
            }
            mTvTime.setText("0" + getString(R.string.text_user_space_unit_minute));
            if (info != null && presenter != null) {
                presenter.saveInfoAndTimeLength(userInfo);
            }
        }

    }


    public void updateDuration(long t) {
        // The title becomes the recording label, a space, and the duration formatted by
        // TimeUtil.getStringTime.
        String strTime = TimeUtil.getStringTime((int) t);
        titleText.setText(getString(R.string.text_record_all_list_recording) + " " + strTime);
        int num = new Random().nextInt(100);
    }


    /**
     * Self-rescheduling 1 s tick. It updates the title only while the activity is resumed, but
     * keeps rescheduling for as long as RecordPenService.recording is true. When the flag drops,
     * it clears its own handler and the loop ends.
     */
    private void scheduleTimerRefresh() {
        refreshHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isResumed) {
                    if (RecordPenService.getInstance() != null) {
                        long duration = RecordPenService.getInstance().getDuration();
                        updateDuration(duration);
                    }
                }
                if (RecordPenService.recording) {
                    scheduleTimerRefresh();
                } else {
                    refreshHandler.removeCallbacksAndMessages(null);
                }

            }
        }, 1000);
    }

    /**
     * Returns early while a recharge dialog is already showing, so dialogs never stack. Name,
     * avatar and minutes come from userInfo. The string "null" is treated the same as an empty
     * value.
     */
    private void showRechargeDialog() {
        if (rechargeDialog != null && rechargeDialog.isShowing()) {
            return;
        }
        rechargeDialog = new BottomSheetDialog(this, R.style.SheetDialog);
        View handyView = LayoutInflater.from(this).
                inflate(R.layout.dialog_record_transfer_recharge_immediately, null);
        rechargeDialog.setContentView(handyView);
        View llUserInfo = rechargeDialog.findViewById(R.id.llAvatarTime);
        ImageView mIvAvatar = rechargeDialog.findViewById(R.id.iv_user_photo);
        TextView mTvName = rechargeDialog.findViewById(R.id.tvName);
        TextView mTvTime = rechargeDialog.findViewById(R.id.tvTime);
        View mTvRecharge = rechargeDialog.findViewById(R.id.tvRecharge);
        View mIvClose = rechargeDialog.findViewById(R.id.ivClose);
        mIvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rechargeDialog.dismiss();
            }
        });
        UserInfoDurationMode.InfoBean info = null;
        if (userInfo != null) {
            info = userInfo.getInfo();
        }
        if (info != null) {
            llUserInfo.setVisibility(View.VISIBLE);
            String username = info.getUsername();
            String avatar = info.getAvatar();
            int timeLength = info.getTimeLength();
            if (!TextUtils.isEmpty(username) && !"null".equals(username)) {
                mTvName.setText(username);
            }
            if (!TextUtils.isEmpty(avatar) && !"null".equals(avatar)) {
                // Avatar URL is base URL + login uid + "/" + file name, for example base +
                // "42/a.png".
                String url = ApiConfig.avatarBaseUrl + presenter.getLoginModel().getUid() + "/" + avatar;
                Glide.with(this)
                        .load(url)
                        .placeholder(R.drawable.ease_default_image)
                        .error(R.drawable.ease_default_image)
                        .into(mIvAvatar);
            }
            mTvTime.setText(timeLength + getString(R.string.text_user_space_unit_minute));
        }
        mTvRecharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rechargeDialog.dismiss();
                // Opens the recharge screen with requestRecharge as its request code.
                startActivityForResult(new Intent(RecordPenRecordingActivity.this, RechargeNewActivity.class).
                    putExtra("go_buy_online", true), requestRecharge);
            }
        });
        mIvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rechargeDialog.dismiss();
            }
        });

        rechargeDialog.show();
        // Two seconds after the dialog appears, the transfer status text reverts to the recording
        // label.
        mTvTime.postDelayed(new Runnable() {
            @Override
            public void run() {
                transportText.setText(getString(R.string.text_recording));
            }
        }, 2000);


    }

    private void stopServiceRecording() {
        if (RecordPenService.getInstance() != null) {
            RecordPenService.getInstance().stopRecording();
        }
    }

    /**
     * Copies user name, avatar and remaining minutes from userInfo into the header of the transfer
     * dialog. It does nothing while userInfo is null.
     */
    public final void updateUserInfoView() {
        if (userInfo != null) {
            ImageView avatarView = transferDialog.findViewById(R.id.iv_user_photo);
            TextView tvName = transferDialog.findViewById(R.id.tvName);
            TextView tvTime = transferDialog.findViewById(R.id.tvTime);
            View rlRecharge = transferDialog.findViewById(R.id.rlRecharge);
            View rlOk = transferDialog.findViewById(R.id.rlOk);
            TextView tvTitle = transferDialog.findViewById(R.id.tvTitle);
            TextView tvContent = transferDialog.findViewById(R.id.tvContent);
            UserInfoDurationMode.InfoBean info = userInfo.getInfo();
            userInfo.getSpace();
            if (info != null) {
                String username = info.getUsername();
                String avatar = info.getAvatar();
                int timeLength = info.getTimeLength();
                if (!TextUtils.isEmpty(username) && !"null".equals(username)) {
                    tvName.setText(username);
                }
                if (!TextUtils.isEmpty(avatar) && !"null".equals(avatar)) {
                    String url = ApiConfig.avatarBaseUrl + presenter.getLoginModel().getUid() + "/" + avatar;
                    Glide.with(this)
                            .load(url)
                            .placeholder(R.drawable.ease_default_image)
                            .error(R.drawable.ease_default_image)
                            .into(avatarView);
                }
                tvTime.setText(timeLength + getString(R.string.text_user_space_unit_minute));
            }
        }
    }

    /**
     * Only the left model is applied. If nothing is stored, leftLang keeps its previous value,
     * which is null on first launch.
     */
    private void loadTranslateLanguages() {
        TranslateLanModel left = (TranslateLanModel) PrefsHelper.getObject(AskApplication.getContext(), "askSpName", "sp_translate_model_left");
        TranslateLanModel right = (TranslateLanModel) PrefsHelper.getObject(AskApplication.getContext(), "askSpName", "sp_translate_model_right");
        if (left != null) {
            leftLang = left;
            updateLeftLanguageLabel();
        }

    }

    /**
     * Restores the saved engine choice, defaulting to online, and pushes it to the service and the
     * UI.
     */
    private void loadOfflineSetting() {
        useOfflineEngine = PrefsHelper.getBoolean("askSpName", "sp_use_offline_engine", false);
        applyOfflineEngine();
    }

    /**
     * Opening the offline language set happens only when offline is on. The service is told the
     * current mode in both cases, and then the labels and the switch view are resynced.
     */
    private void applyOfflineEngine() {
        if (useOfflineEngine) {
            OfflineOpenManager.getInstance().openOfflineChangeLang();
        }
        OfflineOpenManager.getInstance().notifyService(useOfflineEngine);
        loadTranslateLanguages();
        updateOfflineSwitch();
    }

    /**
     * Clears pending ticks before rescheduling, so returning to the screen never leaves two timer
     * loops running.
     */
    @Override
    public void onResume() {
        super.onResume();
        isResumed = true;
        if (RecordPenService.recording) {
            refreshHandler.removeCallbacksAndMessages(null);
            scheduleTimerRefresh();
        }

    }


    @Override
    public void initViews() {
        super.initViews();
        contentText = findViewById(R.id.tvContent);
        bottomLangText = findViewById(R.id.tvBottomLang);
        bottomView = findViewById(R.id.bottom);
        voiceImage = findViewById(R.id.ivVoice);
        transportLayout = findViewById(R.id.rlTransport);
        transportText = findViewById(R.id.tvTransport);
        scrollView = findViewById(R.id.scroll);
        titleText = findViewById(R.id.tv_title);
        simpleWaveform = findViewById(R.id.simple_audio_wave);
        normalContentView = findViewById(R.id.llNormalContent);
        offlineSwitchView = findViewById(R.id.onOfflineSwitchView);
        startImage = findViewById(R.id.ivStart);
        recordHintText = findViewById(R.id.tvRecordHintOne);
        waveformView = findViewById(R.id.waveformView);
        // Each view registered here is dispatched by id in onClick.
        findViewById(R.id.img_back).setOnClickListener(this);
        findViewById(R.id.rlStopRecord).setOnClickListener(this);
        findViewById(R.id.rlBottomLang).setOnClickListener(this);
        findViewById(R.id.rlTransport).setOnClickListener(this);
        findViewById(R.id.rlNormalStop).setOnClickListener(this);
        findViewById(R.id.onOfflineSwitchView).setOnClickListener(this);
        findViewById(R.id.ivStart).setOnClickListener(this);

    }

    @Override
    public int getLayoutId(Bundle savedInstanceState) {
        return R.layout.ac_record_recording;
    }

    @Override
    public void initData() {
        presenter = new UserInformationDurationPresenter(this);
        // Stays false while this screen exists. onDestroy sets it back to true.
        RecordPenService.appInForeground = false;
        // Starts from the presenter's cached user info. onSuccess2 replaces it when fresh data
        // arrives.
        userInfo = presenter.getInfoAndTimeLength();
        paused = false;
        startType = getIntent().getIntExtra("startType", 0);
        contentText.setMovementMethod(ScrollingMovementMethod.getInstance());
        // The dialog is built before the receiver is registered, because broadcast handlers can
        // touch transferDialog.
        initTransferDialog();
        registerReceivers();
        offlineDialogUtil = new DownloadOfflineDialogUtil();
        updateRecordingHint();
    }

    @Override
    public void bindEvents() {
        // Applies the offline setting first, so the language loaded afterwards comes from the
        // store the engine mode expects.
        loadOfflineSetting();
        loadTranslateLanguages();
        // Reopened only to name and save a finished record
        if (getIntent().getBooleanExtra("saveData", false)) {
            recordMessage = (RecordMessage) getIntent().getSerializableExtra("message");
            restoreSavedRecord();
            return;
        }
        initFromIntent();
    }

    /**
     * Record mode 2 shows the call-recording hint, and any other mode shows the note-recording
     * hint.
     */
    public final void updateRecordingHint() {
        if (RecordPenService.recordMode == 2) {
            recordHintText.setText(getString(R.string.text_c6_call_recroding));
        } else {
            recordHintText.setText(getString(R.string.text_c6_note_recroding));
        }
    }

    /**
     * Safe to call before the dialog exists: it does nothing until transferDialog is built.
     */
    public final void updateLangLabelInDialog(String label) {
        if (transferDialog != null) {
            TextView langText = transferDialog.findViewById(R.id.tvSelectLang);
            langText.setText(label);
        }
    }

    /**
     * Layout for record-only sessions: the recording panel is shown and the transcript bar, bottom
     * bar and offline switch are hidden.
     */
    public final void showNormalContent() {
        normalContentView.setVisibility(View.VISIBLE);
        bottomView.setVisibility(View.INVISIBLE);
        transportLayout.setVisibility(View.GONE);
        offlineSwitchView.setVisibility(View.GONE);
        titleText.setVisibility(View.VISIBLE);
    }

    /**
     * Layout for live transcription: the transcript bar and bottom bar are shown and the start
     * button is hidden.
     */
    public final void showTransferContent() {
        normalContentView.setVisibility(View.GONE);
        bottomView.setVisibility(View.VISIBLE);
        transportLayout.setVisibility(View.VISIBLE);
        startImage.setVisibility(View.INVISIBLE);
    }

    /**
     * Three entry cases. A recordMessage extra resumes an existing session and shows its
     * transcript; this branch relies on the service singleton being present. startType 1 attaches
     * polling to a running recording. Otherwise a record-only session is started if the service is
     * idle.
     */
    public final void initFromIntent() {
        recordMessage = (RecordMessage) getIntent().getSerializableExtra("recordMessage");
        if (recordMessage != null) {
            isRecording = true;
            refreshTransferView();
            recordHandler.removeCallbacksAndMessages(null);
            startPolling();
            if (RecordPenService.getInstance().onlyRecord) {
                showNormalContent();
            } else {
                showTransferContent();
            }
            return;
        }
        if (startType == 1) {
            isRecording = true;
            recordHandler.removeCallbacksAndMessages(null);
            startPolling();
            showNormalContent();
            return;
        }
        if (!RecordPenService.recording) {
            Intent it = new Intent("ACTION_RECORD_PEN_START");
            it.putExtra("onlyRecord", true);
            sendIntent(it);
        }
        showNormalContent();
    }

    /**
     * Record type 2 uses the recording layout. Type 3 uses the transcript layout and shows the
     * saved content. Other types leave the layout unchanged. The naming dialog then opens in save
     * mode.
     */
    public final void restoreSavedRecord() {
        int type = recordMessage.getType();
        if (type == 2) {
            showNormalContent();
        } else if (type == 3) {
            showTransferContent();
            contentText.setText(recordMessage.getContent());
        }
        showEditDialog(recordMessage, true);
    }

    /**
     * Transparent backgrounds on the sheet and the window let the layout's own shape show. The
     * dialog cannot be cancelled by back or an outside touch, so only its buttons close it.
     */
    public final void initTransferDialog() {
        transferDialog = new BottomSheetDialog(this, R.style.SheetDialog);
        View handyView = View.inflate(this, R.layout.dialog_record_luyin_transfer, null);
        transferDialog.setContentView(handyView);
        transferDialog.getDelegate().
            findViewById(com.google.android.material.R.id.design_bottom_sheet).
            setBackgroundResource(android.R.color.transparent);
        transferDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        transferDialog.findViewById(R.id.ivClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                transferDialog.dismiss();
            }
        });
        transferDialog.setCancelable(false);
        transferDialog.setCanceledOnTouchOutside(false);
        CheckBox checkBox = handyView.findViewById(R.id.checkbox);
        TextView selectLangView = handyView.findViewById(R.id.tvSelectLang);
        // Record-only start: the dialog is dismissed and isRecording is set even if the service
        // was already recording.
        transferDialog.findViewById(R.id.tvRecord).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                transferDialog.dismiss();
                isRecording = true;
                if (!RecordPenService.recording) {
                    Intent it = new Intent("ACTION_RECORD_PEN_START");
                    it.putExtra("onlyRecord", true);
                    sendIntent(it);
                }
            }
        });
        handyView.findViewById(R.id.tvTransfer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Debounced through the shared lastClickTime before the gated start in
                // startRecordingOrTransfer.
                if (System.currentTimeMillis() - lastClickTime < clickIntervalMillis) {
                    return;
                }
                lastClickTime = System.currentTimeMillis();
                startRecordingOrTransfer();
            }
        });
        handyView.findViewById(R.id.rlRecharge).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started without a request code, so no result comes back from this path.
                startActivity(new Intent(RecordPenRecordingActivity.this, RechargeNewActivity.class).
                    putExtra("go_buy_online", true));
            }
        });
        handyView.findViewById(R.id.llRemember).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBox.setChecked(!checkBox.isChecked());
            }
        });
        selectLangView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseLeftLanguage(true, false);
            }
        });
    }

    /**
     * The status text is the recording label only when the service instance exists and is
     * record-only. Otherwise it shows the transcribing label. The transcript text comes from
     * RecordPenService.recordTitle, and the scroll view jumps to the bottom so the newest text
     * stays visible.
     */
    public void refreshTransferView() {
        if (transportLayout.getVisibility() == View.GONE) {
            transportLayout.setVisibility(View.VISIBLE);
        }

        if (RecordPenService.getInstance() != null) {
            if (RecordPenService.getInstance().onlyRecord) {
                transportText.setText(getString(R.string.text_recording));
            } else {
                transportText.setText(getString(R.string.text_record_show_transfering_result));
            }
        } else {
            transportText.setText(getString(R.string.text_record_show_transfering_result));
        }
        final String result = RecordPenService.recordTitle;
        contentText.setText(result);
        scrollView.fullScroll(View.FOCUS_DOWN);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        System.currentTimeMillis();
        if (id == R.id.img_back) {
            finish();
            return;
        }
        // Stopping is only offered during a session. The edit dialog opens in stop mode, and
        // recordMessage may be null here.
        if (id == R.id.rlStopRecord || id == R.id.rlNormalStop) {
            if (isRecording) {
                showEditDialog(recordMessage, false);
            }
            return;
        }
        if (id == R.id.rlBottomLang) {
            // The language cannot change while live transcription is running. Record-only sessions
            // and idle screens may switch.
            if (isRecording) {
                if (RecordPenService.getInstance().onlyRecord == false) {
                    ToastUtil.getInstance().show(RecordPenRecordingActivity.this, getString(R.string.text_asring_cannot_switch_languages));
                    return;
                }
            }
            chooseLeftLanguage(false, true);
            return;
        }

        if(id == R.id.rlTransport){
            // Checks and clears transferPending under a class-wide lock, so one failure notice
            // yields at most one retry.
            synchronized (RecordPenRecordingActivity.class){
                if(transferPending){
                    transferPending=false;
                    startTransfer(true);
                }
            }
            return;
        }
        if (id == R.id.onOfflineSwitchView) {
            // The engine cannot be switched mid-recording. lastClickTime is stamped after the
            // toggle.
            if (isRecording||System.currentTimeMillis() - lastClickTime < clickIntervalMillis) {
                return;
            }
            toggleOfflineMode();
            lastClickTime = System.currentTimeMillis();
        } else if (id == R.id.ivStart) {
            if (System.currentTimeMillis() - lastClickTime < clickIntervalMillis) {
                return;
            }
            lastClickTime = System.currentTimeMillis();
            startRecordingOrTransfer();
            startImage.setVisibility(View.INVISIBLE);
        }
    }



    @Override
    public void onError(int code) {

    }

    @Override
    public void onFailure2(int error, String message, int requestCode) {

    }

    /**
     * Only the user-info response is handled: it is cached through the presenter and then rendered
     * into the transfer dialog.
     */
    @Override
    public void onSuccess2(BaseModel model, int requestCode) {
        super.onSuccess2(model, requestCode);
        if (requestCode == requestUserInfo) {
            userInfo = (UserInfoDurationMode) model.getData();
            presenter.saveInfoAndTimeLength(userInfo);
            updateUserInfoView();
        }


    }

    /**
     * 500 ms loop for the voice animation. It animates only when both the service and this screen
     * consider recording active. It stops rescheduling once the service stops or the activity is
     * finishing. recordHandler runs on the main looper, so runOnUiThread executes its runnable
     * directly.
     */
    public final void startPolling() {
        recordHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (RecordPenService.recording) {
                    if (isRecording) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateVoiceImage();
                            }
                        });
                    }

                    if (!isFinishing()) {
                        startPolling();
                    }
                }
            }
        }, 500);
    }

    /**
     * Random.nextInt(5) yields 0 to 4, one value per frame, so each tick shows a random level
     * image and suggests a changing voice level.
     */
    public synchronized void updateVoiceImage() {
        try {

            int position = new Random().nextInt(5);
            switch (position) {
                case 0:

                    voiceImage.setImageResource(R.mipmap.img_recoard_1);
                    break;

                case 1:

                    voiceImage.setImageResource(R.mipmap.img_recoard_2);
                    break;

                case 2:

                    voiceImage.setImageResource(R.mipmap.img_recoard_3);
                    break;

                case 3:

                    voiceImage.setImageResource(R.mipmap.img_recoard_4);
                    break;

                case 4:

                    voiceImage.setImageResource(R.mipmap.img_recoard_5);
                    break;

            }
        } catch (Exception e) {

        }
    }

    /**
     * Stops the timer while the screen is not visible. onResume restarts it.
     */
    @Override
    public void onStop() {
        super.onStop();
        isResumed = false;
        refreshHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Teardown order: hand foreground status back to the service, unregister the receiver, report
     * a session started here without a recordMessage, stop both loops, dismiss any open dialogs,
     * then stop recording in the service.
     */
    @Override
    public void onDestroy() {
        RecordPenService.appInForeground = true;
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        if (isRecording && recordMessage == null) {
            sendAction("action_record_pen_recording");
        }
        recordHandler.removeCallbacksAndMessages(null);
        refreshHandler.removeCallbacksAndMessages(null);
        if (transferDialog != null && transferDialog.isShowing()) {
            transferDialog.dismiss();
        }
        if (editDialog != null && editDialog.isShowing()) {
            editDialog.dismiss();
        }
        offlineDialogUtil.dismiss();
        if (rechargeDialog != null && rechargeDialog.isShowing()) {
            rechargeDialog.dismiss();
        }
        stopServiceRecording();
        super.onDestroy();

    }

    /**
     * Only RESULT_OK results are used. requestAddress writes into addressEdit, which exists only
     * after an edit dialog has been built.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case requestLeftLang:
                    TranslateLanModel model = (TranslateLanModel) data.getSerializableExtra("selectedLang");
                    saveLeftLanguage(true, model);
                    break;
                case requestOfflineLang:
                    model = (TranslateLanModel) data.getSerializableExtra("selectedLang");
                    saveLeftLanguageAndRefresh(true,model);
                    break;
                case requestAddress:
                    String address = data.getStringExtra("Address");
                    addressEdit.setText(address);
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Registered without a handler, so onReceive runs on the main thread and can update views
     * directly. It translates service broadcasts into state flags and UI changes.
     */
    public class ActivityReceiver extends BroadcastReceiver {
        public ActivityReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            if ("ACTION_RECORD_PEN_PAUSE_MUC".equals(intent.getAction())) {
                paused = true;
            } else if ("ACTION_RECORD_PEN_RESUME_MUC".equals(intent.getAction())) {
                paused = false;
            } else if ("ACTION_RECORD_PEN_CLOSE".equals(intent.getAction())) {
                isRecording = false;
            } else if ("ACTION_RECORD_PEN_BLE_RECORDING".equals(intent.getAction())) {
                // The service reports that recording began. Polling always restarts, and the timer
                // restarts only if the screen is resumed. Any open edit dialog is dismissed.
                isRecording = true;
                transportLayout.setVisibility(View.VISIBLE);
                recordHandler.removeCallbacksAndMessages(null);
                startPolling();
                if (isResumed) {
                    refreshHandler.removeCallbacksAndMessages(null);
                    scheduleTimerRefresh();
                }
                if (editDialog != null) {
                    editDialog.dismiss();
                }
                if (RecordPenService.getInstance() != null) {
                    // Record-only sessions end here with the recording label. The code below runs
                    // only for transcription sessions.
                    if (RecordPenService.getInstance().onlyRecord) {
                        transportText.setText(getString(R.string.text_recording));
                        return;
                    }
                }
                // Once live transcription is confirmed, the transfer dialog is no longer needed
                // and is closed.
                if (RecordPenService.recording && !RecordPenService.onlyRecord) {
                    if(transferDialog!=null&& transferDialog.isShowing()) {
                        transferDialog.dismiss();
                    }
                }

                transportText.setText(getString(R.string.text_record_show_transfering_result));
                startImage.setVisibility(View.INVISIBLE);
            } else if ("action_record_transfer_refresh".equals(intent.getAction())) {
                refreshTransferView();
                updateRecordingHint();
            } else if ("action_real_time_asr_fail".equals(intent.getAction())) {
                showTransferFailure();
                // Arms the single retry that a tap on rlTransport triggers.
                transferPending=true;
            } else if ("action_real_time_asr_already".equals(intent.getAction())) {
                transportText.setText(getString(R.string.text_record_start_transfer_start_success));
            } else if ("action_aliyun_asr_auto_close".equals(intent.getAction())) {
                // Routed through closeHandler as message 1, which hides the bar and asks whether
                // to continue.
                Message msg = closeHandler.obtainMessage();
                msg.what = 1;
                closeHandler.sendMessage(msg);
            } else if ("action_transcribe_no_time".equals(intent.getAction())) {
                // Running out in offline mode offers a purchase, and running out online zeroes the
                // minutes and offers a recharge.
                boolean isOffline = intent.getBooleanExtra("isOffline", false);
                if (isOffline) {
                    showPurchaseDialog();
                } else {
                    resetTimeLength();
                }
            } else if ("ACTION_RECORD_PEN_SHOW_EDIT_DIALOG".equals(intent.getAction())) {
                showEditDialogFromIntent(intent);
            } else if ("action_offline_auth_need_network".equals(intent.getAction())) {
                offlineDialogUtil.showOfflineAuthResetDialog(RecordPenRecordingActivity.this);
            }

        }
    }
}
