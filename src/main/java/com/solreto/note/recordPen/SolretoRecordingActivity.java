/*
 * Runs the pen-recorder recording screen. It either opens straight into an edit dialog for a saved
 * recording or starts or joins a live recording. While live, a Handler loop polls RecordPenService
 * every 100 ms to feed the waveform and the elapsed-time label. A private BroadcastReceiver reacts
 * to pause, resume, close and "recording started" actions by flipping the `recording` and `paused`
 * flags and starting or stopping that loop. One edit dialog, held in fields so the receiver and
 * onDestroy can dismiss it, collects a title and address and ends the screen on confirm. The
 * battery label is parsed from a hex slice of the device info string and refreshed through the
 * DeviceInfoListener callback.
 */
package com.solreto.note.recordPen;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.solreto.note.R;
import com.solreto.note.core.BaseActivity;
import com.solreto.note.recordPen.model.RecordMessage;
import com.solreto.note.recordPen.service.RecordPenService;
import com.solreto.note.recordPen.utils.DeviceInfoManager;
import com.solreto.note.recordPen.utils.TimeUtil;
import com.solreto.note.weight.WaveformView;

import app.dialog2.PrivacyDialog;
import listener.DeviceInfoListener;
import app.util.PrefsHelper;

import java.util.concurrent.TimeUnit;

/**
 * 笔录音 开始录音
 */
public class SolretoRecordingActivity extends BaseActivity implements DeviceInfoListener, View.OnClickListener {
    private WaveformView waveformView;
    private ImageView stopContinueView, recordTypeView;
    private TextView timeView, titleView, batteryView, completeView;
    private RecordActionReceiver receiver;
    /**
     * True once a live recording is joined or reported by broadcast, and false after
     * ACTION_RECORD_PEN_CLOSE. It decides whether "complete" opens the edit dialog and whether
     * onDestroy sends the still-recording broadcast.
     */
    private boolean recording = false;
    /**
     * Changed only by the pause and resume broadcasts, never by the button click itself. It
     * chooses between pause and resume on the next click, and stops a cancelled dialog from
     * restarting the timer.
     */
    private boolean paused = false;
    /**
     * Read from the "startType" extra; the value 1 makes startRecordingIfNeeded treat recording as
     * already running instead of sending a start request.
     */
    private int startType = 0;
    private RecordMessage recordMessage;

    private final Handler handler = new Handler();
    /**
     * Checked on each tick so a tick already queued when onDestroy runs does not reschedule
     * itself.
     */
    private boolean destroyed = false;

    /**
     * Each tick reads the static volume and the service's second count, then reposts itself. The
     * loop therefore runs until removeCallbacks is called or destroyed is set.
     */
    private final Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            if (!destroyed) {
                // 添加波形振幅数据
                waveformView.addAmplitude(RecordPenService.currentVolume);
                // 更新时间显示
                long seconds;
                seconds = RecordPenService.getInstance().getRecordSeconds();
                // For example, 3725 seconds shows as 01:02:05.
                timeView.setText(formatDuration(seconds));
                // 每0.1秒刷新一次
                handler.postDelayed(this, 100);
            }
        }
    };

    @Override
    public int getLayoutId(Bundle savedInstanceState) {
        return R.layout.ac_solreto_recording;
    }

    @Override
    public void initViews() {
        super.initViews();
        waveformView = findViewById(R.id.waveformView);
        stopContinueView = findViewById(R.id.ivStopContinue);
        recordTypeView = findViewById(R.id.ivRecordType);
        timeView = findViewById(R.id.tvTime);
        titleView = findViewById(R.id.tvTitle);
        batteryView = findViewById(R.id.tvBattery);
        completeView = findViewById(R.id.tvComplete);
        findViewById(R.id.img_back).setOnClickListener(this);
        findViewById(R.id.tvComplete).setOnClickListener(this);
        findViewById(R.id.ivStopContinue).setOnClickListener(this);
    }

    @Override
    public void initData() {
        // Kept false while this screen exists; onDestroy sets it back to true.
        RecordPenService.appInForeground = false;
        startType = getIntent().getIntExtra("startType", 0);
        registerReceivers();
        updateRecordTypeIcon();
        DeviceInfoManager.getInstance().addListener(this);
        // Without pause support the complete button is hidden, and the stop/continue button ends
        // the recording instead (see onClick).
        if (!RecordPenService.getInstance().supportPause){
            completeView.setVisibility(View.GONE);
        }
    }

    @Override
    public void bindEvents() {
        // With "saveData" the screen only edits an existing record from the "message" extra and
        // never starts recording.
        if (getIntent().getBooleanExtra("saveData", false)) {
            recordMessage = (RecordMessage) getIntent().getSerializableExtra("message");
            showSavedEditDialog();
        } else {
            startRecordingIfNeeded();
        }
        updateBatteryFromDevice();
    }

    private void registerReceivers() {
        receiver = new RecordActionReceiver();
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
        // The flag-taking registerReceiver overload exists from API 26; older versions use the
        // two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(receiver, filter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    /**
     * 更新录音文件类型图标
     *
     * 根据录音模式设置不同的图标：
     * - 通话录音模式 (2)：显示电话图标 (ic_file_type_call)
     * - 其他模式：显示笔记图标 (ic_file_type_note)
     */
    private void updateRecordTypeIcon() {
        if (RecordPenService.recordMode == 2) {
            recordTypeView.setImageResource(R.mipmap.ic_file_type_call);
        } else {
            recordTypeView.setImageResource(R.mipmap.ic_file_type_note);
        }
    }

    /**
     * 显示编辑对话框
     *
     * 有录音消息时用其名称和地址填充输入框，否则以设备时间生成默认标题。
     * 已保存状态下确认会发送更新后的录音信息；否则先停止录音再保存。
     *
     * @param recordMessage 录音消息对象，可以为 null
     * @param isSaved       是否为已保存状态
     */
    private void showEditDialog(RecordMessage recordMessage, boolean isSaved) {
        // 加载对话框布局
        View recordEditDialog = LayoutInflater.from(activity)
                .inflate(R.layout.dialog_recording_edit, null);
        editDialog = new PrivacyDialog(activity);
        editDialog.setContentView(recordEditDialog);

        // 获取对话框控件
        EditText etTitle = editDialog.findViewById(R.id.etTip);
        addressEdit = editDialog.findViewById(R.id.etAddress);

        // A missing message means a new recording, so the title defaults to the stored device
        // time, falling back to the default passed to PrefsHelper when nothing is stored.
        if (recordMessage != null) {
            // 设置已保存录音的标题和地址
            etTitle.setText(recordMessage.getName());
            addressEdit.setText(recordMessage.getAddress());
        } else {
            // 设置未保存录音的默认标题（基于设备时间）
            String currentTime = PrefsHelper.getStringOrDefault("askSpName", "SP_BLE_DEVICE_TIME", "");
            etTitle.setText(TimeUtil.getDateString(currentTime));
        }

        // 光标移到标题末尾
        etTitle.setSelection(etTitle.getText().length());

        // 获取按钮控件
        TextView btnCancel = editDialog.findViewById(R.id.tvCancel);
        TextView btnConfirm = editDialog.findViewById(R.id.tvOk);

        // 禁止回车键换行
        etTitle.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // 判断是否是回车键
                return event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
            }
        });

        // 设置按钮文本
        if (isSaved) {
            // 已保存录音的按钮文本
            btnCancel.setText(R.string.text_dialog_again_cancel);
        } else {
            // 未保存录音的按钮文本
            btnCancel.setText(R.string.text_dialog_record_back_left);
            btnConfirm.setText(R.string.text_dialog_record_back_right);
        }

        // 点击地址输入框
        addressEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // 取消按钮点击事件
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling a saved recording closes the whole screen. In unsaved mode the
                // dialog closes and the timer continues unless paused.
                if (isSaved) {
                    // 已保存录音时，取消相当于放弃编辑
                    finish();
                } else if (!paused) {
                    startTimer();
                }
                editDialog.dismiss();
            }
        });

        // 确认按钮点击事件
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String address = addressEdit.getText().toString().trim();
                String name = etTitle.getText().toString().trim();

                // A blank name, after trimming, keeps the dialog open and only shows a hint.
                if (TextUtils.isEmpty(name)) {
                    // 提示输入录音名称
                    showMessage(getString(R.string.text_please_enter_the_recording_name));
                } else {
                    // In saved mode the parameter object (not the field) is updated and sent back
                    // whole under "recordBean".
                    if (isSaved) {
                        // 更新已保存录音信息
                        recordMessage.setAddress(address);
                        recordMessage.setName(name);

                        Intent intent = new Intent("action_record_end_save");
                        intent.putExtra("recordBean", recordMessage);
                        sendIntent(intent);
                    } else {
                        // 保存未保存的录音文件
                        sendAction("ACTION_RECORD_PEN_STOP");

                        Intent intent = new Intent("action_record_not_finished_save");
                        intent.putExtra("title", name);
                        intent.putExtra("address", address);
                        sendIntent(intent);
                    }

                    // 关闭对话框和当前Activity
                    editDialog.dismiss();
                    finish();
                }
            }
        });

        editDialog.show();
    }

    /**
     * 显示保存编辑对话框
     *
     * 委托给showEditDialog方法处理，传入当前录音消息和已保存状态
     */
    private void showSavedEditDialog() {
        // 显示已保存录音的编辑对话框，传入 isSaved = true
        showEditDialog(recordMessage, true);
    }

    /**
     * 格式化持续时间为 HH:mm:ss 格式
     *
     * 将秒数转换为小时、分钟、秒的格式字符串
     *
     * @param seconds 要格式化的总秒数
     * @return 格式化后的时间字符串，格式为 "HH:mm:ss"
     */
    @SuppressLint("DefaultLocale")
    private String formatDuration(long seconds) {
        // Hours are not wrapped, so 90000 seconds gives 25:00:00. Minutes take 62 % 60 = 2 for
        // 3725 seconds.
        long hours = TimeUnit.SECONDS.toHours(seconds);
        long minutes = TimeUnit.SECONDS.toMinutes(seconds) % 60;
        long remainingSeconds = seconds % 60;

        return String.format("%02d:%02d:%02d", hours, minutes, remainingSeconds);
    }

    private void updateBattery(String battery) {
        try {
            // The battery value is hexadecimal, so "5A" shows as 90%. Empty or malformed text
            // throws, is caught and leaves the label unchanged.
            int batteryNow = Integer.parseInt(battery, 16);
            batteryView.setText(batteryNow + "%");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 从设备信息中取出电量（第 18~20 位的十六进制值）并显示
     */
    private void updateBatteryFromDevice() {
        // Battery is characters 18–19 of the device info string. A string shorter than 20
        // characters throws before assignment, leaving battery empty. A string of 20–31 characters
        // still keeps the battery value, because the exception comes after the assignment.
        String deviceInfo = DeviceInfoManager.getInstance().getC06DeviceInfo();
        String battery = "";
        if (!TextUtils.isEmpty(deviceInfo)) {
            try {
                deviceInfo.substring(0, 8);
                deviceInfo.substring(8, 16);
                deviceInfo.substring(16, 18);
                battery = deviceInfo.substring(18, 20);
                deviceInfo.substring(20, 22);
                deviceInfo.substring(22, 28);
                deviceInfo.substring(28, 30);
                deviceInfo.substring(30, 32);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        updateBattery(battery);
    }

    @Override
    public void onDeviceInfoUpdated() {
        // Device updates arriving while the activity is finishing are ignored.
        if (!isFinishing()) {
            updateBatteryFromDevice();
        }
    }

    @Override
    public void onStatusReceived(String data) {

    }

    @Override
    public void onError(int code) {

    }

    @Override
    public void onFailure2(int code, String message, int error) {

    }

    /**
     * 有录音消息或 startType 为 1 时视为正在录音，更新标题并恢复计时；
     * 否则在未录音时发送开始录音广播
     */
    private void startRecordingIfNeeded() {
        // This path reads the "recordMessage" extra, unlike the saved path, which reads "message".
        recordMessage = (RecordMessage) getIntent().getSerializableExtra("recordMessage");
        if (recordMessage != null) {
            recording = true;
            updateCreateTime();
            resumeTimer();
        } else if (startType == 1){
            recording = true;
            updateCreateTime();
            resumeTimer();
        } else if (!RecordPenService.recording) {
            // 开始录音
            Intent intent = new Intent("ACTION_RECORD_PEN_START");
            intent.putExtra("onlyRecord", true);
            sendIntent(intent);
        }
    }

    public void updateCreateTime() {
        // The title shows the creation time built from the stored device time and stays unchanged
        // if either step yields empty text.
        String bleDateTime = PrefsHelper.getString("askSpName", "SP_BLE_DEVICE_TIME");
        if (!TextUtils.isEmpty(bleDateTime)) {
            String createTime = TimeUtil.getRecordCreateTime(bleDateTime);
            if (!TextUtils.isEmpty(createTime)) {
                titleView.setText(createTime);
            }
        }
    }

    private void pauseRecording() {
        RecordPenService instance = RecordPenService.getInstance();
        if (instance != null) {
            instance.pauseRecord();
        }
    }

    private void resumeRecording() {
        RecordPenService instance = RecordPenService.getInstance();
        if (instance != null) {
            instance.resumeRecord();
        }
    }

    /**
     * Restarts the waveform from scratch. Removing callbacks first ensures only one tick loop runs
     * even if called repeatedly.
     */
    public void resumeTimer() {
        waveformView.restart();
        handler.removeCallbacks(timerRunnable);
        handler.post(timerRunnable);
    }

    /**
     * Same as resumeTimer but continues the existing waveform instead of restarting it.
     */
    public void startTimer() {
        waveformView.resume();
        handler.removeCallbacks(timerRunnable);
        handler.post(timerRunnable);
    }

    /**
     * Halts the tick loop and freezes the waveform; used by the complete button and the pause
     * broadcast.
     */
    public void stopTimer() {
        handler.removeCallbacks(timerRunnable);
        waveformView.pause();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Shows the "continue" icon while paused; showRecordingUi restores the "stop" icon.
     */
    private void showPausedUi() {
        stopTimer();
        stopContinueView.setImageResource(R.mipmap.ic_recording_continue);
    }

    private void showRecordingUi() {
        startTimer();
        stopContinueView.setImageResource(R.mipmap.ic_recording_stop);
    }

    private class RecordActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if ("ACTION_RECORD_PEN_PAUSE_MUC".equals(intent.getAction())) {
                paused = true;
                showPausedUi();
            } else if ("ACTION_RECORD_PEN_RESUME_MUC".equals(intent.getAction())) {
                paused = false;
                showRecordingUi();
            } else if ("ACTION_RECORD_PEN_CLOSE".equals(intent.getAction())) {
                recording = false;
            } else if ("ACTION_RECORD_PEN_BLE_RECORDING".equals(intent.getAction())) {
                recording = true;
                paused = false;
                if (editDialog != null){
                    editDialog.dismiss();
                }
                updateCreateTime();
                resumeTimer();
            } else if ("action_record_transfer_refresh".equals(intent.getAction())) {
                updateRecordTypeIcon();
            } else if ("ACTION_RECORD_PEN_SHOW_EDIT_DIALOG".equals(intent.getAction())) {
                showEditDialogFromIntent(intent);
            }
        }
    }

    /**
     * 从Intent中显示编辑对话框
     *
     * 当通过Intent传递录音消息时，显示已保存的编辑对话框
     *
     * @param intent 包含录音消息的Intent
     */
    private void showEditDialogFromIntent(Intent intent) {
        RecordMessage recordMessage = (RecordMessage) intent.getSerializableExtra("message");
        showEditDialog(recordMessage, true);
    }

    private PrivacyDialog editDialog;
    private EditText addressEdit;

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.img_back) {
            finish();
        } else if (i == R.id.tvComplete) {
            if (recording) {
                showEditDialog(recordMessage, false);
            }
            stopTimer();
        }else if (i == R.id.ivStopContinue) {
            // 暂停继续操作
            if (RecordPenService.getInstance().supportPause){
                if (!paused) {
                    // 暂停
                    pauseRecording();
                } else {
                    // 继续
                    resumeRecording();
                }
            }else{
                // 结束
                if (recording) {
                    showEditDialog(recordMessage, false);
                }
                stopTimer();
            }
        }
    }

    @Override
    public void onDestroy() {
        RecordPenService.appInForeground = true;
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        // A live session that was not opened from an existing message is announced as still
        // recording when the screen goes away.
        if (recording && recordMessage == null) {
            sendAction("action_record_pen_recording");
        }
        if (editDialog != null && editDialog.isShowing()) {
            editDialog.dismiss();
        }
        destroyed = true;
        DeviceInfoManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


}
