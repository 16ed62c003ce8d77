/*
 * Runs a record pen firmware update. It shows the new version's details, and after the user
 * confirms it downloads the firmware to a local .bin file and then broadcasts ACTION_OTA_MODE.
 * When ACTION_OTA_MODE_SUCCESS comes back, the receiver starts an UpgradeSession. Once that
 * session reports STATE_PREPARED, it sends the file after 5 s. Progress values run from 0 to about
 * 105: the download fills 0–5 and the device transfer adds 5 upward, and nearing the bar's max
 * shows the prebuilt success dialog. Errors, and disconnects before completion, send the user back
 * to the home activity.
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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solreto.note.R;
import com.solreto.note.core.BaseActivity;
import com.solreto.note.core.model.BaseModel;
import com.solreto.note.recordPen.model.FirmwareUpdateMode;
import com.solreto.note.recordPen.service.RecordPenService;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.math.BigDecimal;

import device.DeviceConnection;
import device.UpgradeError;

import app.dialog2.ConfirmDialog;
import app.dialog2.PrivacyDialog;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import titlebar.TitleBarConfig;

import upgrade.UpgradeSession;
import upgrade.UpgradeState;

import app.util.FileUtils;
import app.util.ToastUtil;

public class C06FirmwareUpgradeActivity extends BaseActivity implements UpgradeSession.Callback, View.OnClickListener {
    public RelativeLayout downloadLayout;
    public TextView codeText;
    public TextView sizeLabelText;
    public TextView sizeText;
    public TextView titleText;
    public TextView contentText;

    public LinearLayout hintLayout;
    public FirmwareUpdateMode updateMode;
    public PrivacyDialog upgradingDialog;
    public ProgressBar progressBar;
    public TextView progressHint;
    /**
     * Holds the last state reported through onStateChanged; startUpgrade proceeds only while it is
     * STATE_IDLE.
     */
    public UpgradeState state = UpgradeState.STATE_IDLE;
    public String upgradeTaskId;
    public OtaStateReceiver otaReceiver;
    public UpgradeSession upgrader;
    public FirmwareDownloadTask downloadTask;
    public String tag = C06FirmwareUpgradeActivity.class.getSimpleName();

    public ConfirmDialog successDialog;
    /**
     * Set once device progress nears the bar's max, so a later disconnect broadcast no longer
     * sends the user home.
     */
    public boolean finished=false;
    @Override
    public void bindEvents() {
        // The "bean" extra is required, because every line below and the download use its info.
        updateMode = (FirmwareUpdateMode) getIntent().getSerializableExtra("bean");
        codeText.setText("V" + updateMode.getInfo().getNewVersion());
        sizeText.setText(FileUtils.formatSize(updateMode.getInfo().getSize()));
        contentText.setText(updateMode.getInfo().getDescription());

        // This receiver is paired with unregisterReceiver in onDestroy.
        otaReceiver = new OtaStateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_OTA_MODE_SUCCESS");
        filter.addAction("ACTION_RECORD_PEN_BLE_DISCONNECTED");
        filter.addAction("action_start_firmware_update");
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(otaReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(otaReceiver, filter);
        }
    }

    @Override
    public void initData() {
        setupToolbar(
                new TitleBarConfig(getString(R.string.text_record_manage_firmware_code_update))
        );
        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setTextSize(15);
        tv_title.setTextColor(getColor(R.color.color_3333333));
        // The dialog is only built here; onProgress shows it when the transfer completes.
        showSuccessDialog();
    }

    @Override
    public int getLayoutId(Bundle savedInstanceState) {
        return R.layout.ac_record_firmware_upgrade;
    }


    /**
     * Any message starts the download, whatever its what value, and the work runs on the looper of
     * the thread that created the activity.
     */
    public Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            startDownload(progressBar);
        }
    };

    @Override
    public void onRaw(int pos, int total, byte[] data) {

    }

    @Override
    public void onProgress(int current, int total) {
        // 下载占前 5%，设备升级进度从 5 开始计算
        int progress = (int) (current * 1.0f / total * 100 + 5);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateProgressText(progress);
                // For example, if the bar's max were 105, any progress of 104 or more counts as
                // done.
                if (progress >= (progressBar.getMax()-1)){
                    finished=true;
                    if (successDialog != null && !successDialog.isShowing()) {
                        successDialog.show();
                    }

                    // The download row is hidden only when an upgrading dialog exists.
                    if (upgradingDialog != null) {
                        upgradingDialog.dismiss();
                        downloadLayout.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
    }

    @Override
    public void onError(int code, String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (upgradingDialog != null) {
                    upgradingDialog.dismiss();
                }
                // On failure the activity broadcasts the failure, opens home unless it is already
                // destroyed, and finishes in both cases.
                sendAction("action_ota_update_fail");
                if (!isDestroyed())
                    startActivity(new Intent(C06FirmwareUpgradeActivity.this, RecordPenHomeActivity.class));
                finish();
            }
        });

    }

    @Override
    public void onDeviceError(UpgradeError upgradeError) {

    }

    /**
     * A null stream is skipped and an IOException is only printed, so the finally block below
     * always tries to close both streams.
     */
    public final void closeQuietly(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public final void showDownloadDialog() {
        if (updateMode == null) return;

        // The dialog is built on each call, and its buttons only dismiss it or move on to the
        // upgrading dialog.
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_recording_firmaware_upgrade,  null);
        PrivacyDialog dialog = new PrivacyDialog(this);
        dialog.setContentView(dialogView);

        View cancel = dialogView.findViewById(R.id.tvCancel);
        View ok = dialogView.findViewById(R.id.tvOk);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

                showUpgradingDialog();
            }
        });
        dialog.show();
    }

    public final void startDownload(ProgressBar progressBar) {
        // The version becomes a string here in the same form String.valueOf gives in startUpgrade,
        // so both map to the same file name.
        downloadTask = new FirmwareDownloadTask(updateMode.getInfo().getFirmwareUrl(), updateMode.getInfo().getNewVersion() + "", new DownloadListener() {
            @Override
            public void onProgress(long soFarBytes) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        long total = updateMode.getInfo().getSize();
                        // Download progress is scaled to 0–5 against the size from the update
                        // info, not the HTTP length. For example, 2 MB of 4 MB gives 0.5*5 = 2.5,
                        // which truncates to 2.
                        int progress = (int) ((soFarBytes * 1.0f / total) * 5);
                        updateProgressText(progress);
                    }
                });
            }
            @Override
            public void onFailure() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (upgradingDialog != null) {
                            upgradingDialog.dismiss();
                        }
                        ToastUtil.getInstance().show(C06FirmwareUpgradeActivity.this, getErrorMessage(R.string.text_firmware_upgrade_fail));
                    }
                });
            }

            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The download does not start the device upgrade itself. The receiver
                        // waits for ACTION_OTA_MODE_SUCCESS before calling startUpgrade.
                        sendBroadcast(new Intent("ACTION_OTA_MODE"));
                    }
                });
            }

        });
        // The task runs on a plain thread, and each listener callback moves to the UI thread
        // through runOnUiThread.
        new Thread(downloadTask).start();
    }

    public final void showUpgradingDialog() {
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_recording_firmaware_upgrading,  null);


        upgradingDialog = new PrivacyDialog(this);
        // The dialog is not cancelable, so it stays up until success, an error or a download
        // failure dismisses it.
        upgradingDialog.setCancelable(false);
        upgradingDialog.setContentView(dialogView);
        upgradingDialog.show();

        // progressBar and progressHint exist only after this dialog is shown, and
        // updateProgressText needs both, so the download is started only after they are assigned.
        progressBar = dialogView.findViewById(R.id.pb);
        progressHint = dialogView.findViewById(R.id.tvUpdateHint);
        progressHandler.sendEmptyMessage(1);
    }

    @Override
    public void onStateChanged(final UpgradeState state) {
        // The state is stored before the UI dispatch, so startUpgrade sees it at once.
        this.state = state;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (state) {
                    case STATE_PREPARED:
                        // The view is used only for its main-thread queue. sendFirmware runs 5000
                        // ms after STATE_PREPARED, and other states do nothing.
                        titleText.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                upgrader.sendFirmware();
                            }
                        },(1000*5));
                        break;
                    default:
                        break;
                }
            }
        });
    }


    /**
     * The download writes to this path and startUpgrade reads from it: the save dir plus
     * "ota<version>.bin".
     */
    public File getFirmwareFile(String version) {
        String dir = FileUtils.getSaveDir();
        File file = new File(dir, "ota" + version + ".bin");
        return file;
    }


    public interface DownloadListener {

        void onProgress(long soFarBytes);
        void onFailure();
        void onSuccess();
    }


    public class FirmwareDownloadTask implements Runnable {
        public String url;
        public String version;
        public DownloadListener callback;

        public FirmwareDownloadTask(String url, String version, DownloadListener callback) {
            this.url = url;
            this.version = version;
            this.callback = callback;
        }

        @Override
        public void run() {
            InputStream is = null;
            RandomAccessFile randomAccessFile = null;

            OkHttpClient okhttp = new OkHttpClient();
            long total = 0;
            File file = getFirmwareFile(version);
            try {
                // Any earlier file is deleted and total is still 0, so the Range header asks for
                // "bytes=0-", the whole file, written from offset 0.
                if (file.exists()) {
                    file.delete();
                }

                Request request = new Request.Builder()
                        .url(url)
                        .addHeader("RANGE", "bytes=" + total + "-")
                        .get()
                        .build();

                Response response = okhttp.newCall(request).execute();
                // On a non-success response the response is closed, the file is removed and
                // failure is reported.
                if (response.isSuccessful()) {
                    is = response.body().byteStream();
                    randomAccessFile = new RandomAccessFile(file, "rw");
                    randomAccessFile.seek(0);
                    byte[] buffer = new byte[1024 * 100];
                    int len = -1;
                    // Each read of up to 100 KB is written and reported as the running byte total,
                    // not the chunk size.
                    while ((len = is.read(buffer)) != -1) {
                        randomAccessFile.write(buffer, 0, len);
                        total += len;
                        callback.onProgress(total);
                    }
                    callback.onSuccess();
                } else {
                    response.close();
                    file.delete();
                    callback.onFailure();
                }
            } catch (IOException e) {
                e.printStackTrace();
                callback.onFailure();
            } finally {
                closeQuietly(is);
                closeQuietly(randomAccessFile);
            }
        }
    }

    public final void createUpgrader() {
        // A previous session is stopped and released before a new one is made on the service's
        // current device connection.
        if (upgrader != null) {
            upgrader.stop();
            upgrader.release();
        }
        DeviceConnection deviceConnection = RecordPenService.getInstance().getDeviceConnection();
        upgrader = new UpgradeSession(C06FirmwareUpgradeActivity.this, deviceConnection);
        upgrader.setCallback(C06FirmwareUpgradeActivity.this);
    }
    public final void showSuccessDialog(){
        successDialog = new ConfirmDialog(this);

        // The dialog has only a confirm button and cannot be cancelled, so the confirm click,
        // which opens home and finishes, is the way out.
        successDialog.setMessage(getString(R.string.text_gwf_update_success_dialog_content));

        successDialog.getCancelView().setVisibility(View.GONE);
        successDialog.getConfirmView().setText(R.string.text_dialog_delete_sure);

        successDialog.setCancelable(false);
        successDialog.getConfirmView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(C06FirmwareUpgradeActivity.this, RecordPenHomeActivity.class));
                finish();
            }
        });
    };
    public final void startUpgrade() {
        // Only an idle state starts a session; once callbacks have moved the state on, another OTA
        // success broadcast just shows an error toast.
        if (state == UpgradeState.STATE_IDLE) {
            createUpgrader();
            File file = getFirmwareFile(String.valueOf(updateMode.getInfo().getNewVersion()));
            upgrader.setFilePath(file.getAbsolutePath());
            upgradeTaskId = upgrader.getTaskId();
            upgrader.start();
        }else{
            Toast.makeText(this, getString(R.string.text_firmware_upgrade_status_error), Toast.LENGTH_LONG).show();
        }
    }
    public final void updateProgressText(int percentage) {
        // 设置百分比进度数值
        BigDecimal big100=new BigDecimal(105);
        BigDecimal small=new BigDecimal(percentage);
        BigDecimal result=small.divide(big100,2,BigDecimal.ROUND_HALF_UP);
        BigDecimal resultgg=result.multiply(new BigDecimal(100));

        progressBar.setProgress(percentage);
        progressHint.setText(getString(R.string.text_firmware_upgrading)+"..."+resultgg.intValue()+"%");
    }

    @Override
    public void onCode(int code) {

    }

    @Override
    public void onClick(View view) {
        // Only the download row registers this listener in initViews.
        if (view.getId() == R.id.rlDownload) {
            showDownloadDialog();
        }
    }

    public class OtaStateReceiver extends BroadcastReceiver {
        public OtaStateReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("ACTION_OTA_MODE_SUCCESS".equals(intent.getAction())) {
                startUpgrade();
            } else if ("ACTION_RECORD_PEN_BLE_DISCONNECTED".equals(intent.getAction())) {
                // Leaves for home only after the service has counted more than one disconnect and
                // the transfer has not finished.
                if(RecordPenService.disconnectCount>1 && !finished){
                    startActivity(new Intent(C06FirmwareUpgradeActivity.this, RecordPenHomeActivity.class));
                    finish();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // The receiver, session and dialogs are released here, before the base class teardown.
        unregisterReceiver(otaReceiver);
        if (upgrader != null) {
            upgrader.release(); // 资源释放
        }
        if (upgradingDialog != null) {
            upgradingDialog.dismiss();
        }
        if (successDialog != null) {
            successDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onSuccess2(BaseModel baseModel, int requestCode) {
        super.onSuccess2(baseModel, requestCode);
    }

    @Override
    public void initViews() {
        super.initViews();
        downloadLayout = findViewById(R.id.rlDownload);
        codeText = findViewById(R.id.tvCode);
        sizeLabelText = findViewById(R.id.tvSizeField);
        sizeText = findViewById(R.id.tvSizeValue);
        titleText = findViewById(R.id.tvTitle);
        contentText = findViewById(R.id.tvContent);
        hintLayout = findViewById(R.id.llHint);
        findViewById(R.id.rlDownload).setOnClickListener(this);
    }

}
