/*
 * Drives a firmware upgrade of the pen from an update description passed in the intent. Tapping
 * the download row and confirming opens a non-cancelable progress dialog and downloads the
 * firmware file on a worker thread. After the download it broadcasts ACTION_OTA_MODE, and when
 * ACTION_OTA_MODE_SUCCESS arrives, a FirmwareUpgrader built on the service's device connection
 * sends the file to the pen. Progress runs on one 0–105 scale: the download fills steps 0–5 and
 * the device transfer fills steps 5–105, both drawn through updateProgress on the UI thread.
 * Reaching the end sets upgradeFinished and shows the success dialog, while an upgrade failure or
 * a repeated disconnect before that returns to the home screen.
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
import m3.FirmwareUpgrader;
import device.UpgradeError;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import app.util.FileUtils;
import app.util.ToastUtil;

import app.dialog2.ConfirmDialog;
import app.dialog2.PrivacyDialog;

import titlebar.TitleBarConfig;

public class RecordPenFirmwareUpgradeActivity extends BaseActivity implements FirmwareUpgrader.UpgradeListener, View.OnClickListener {
    private RelativeLayout downloadLayout;
    private TextView codeText;
    private TextView sizeLabel;
    private TextView sizeText;
    private TextView titleText;
    private TextView contentText;
    private LinearLayout hintLayout;
    private PrivacyDialog upgradingDialog;
    private ProgressBar progressBar;
    private TextView hintText;
    /**
     * Rebuilt by initUpgrader for each upgrade attempt and released in onDestroy.
     */
    private FirmwareUpgrader upgrader;
    private FirmwareUpdateMode updateMode;
    private String firmwarePath;
    private OtaBroadcastReceiver otaReceiver;
    /**
     * Last status reported by the upgrader through onStatusChanged; upgrade only begins a transfer
     * while it is 1, its starting value.
     */
    private int upgradeStatus = 1;
    private FirmwareDownloadTask downloadTask;
    String tag=RecordPenFirmwareUpgradeActivity.class.getSimpleName();
    /**
     * Set from onProgress once progress reaches the bar's max minus one; after that a disconnect
     * broadcast no longer sends the user to the home screen.
     */
    private boolean upgradeFinished = false; // 标志位，表示升级是否已经完成
    /**
     * Any message starts the download, whatever its what value. showUpgradingDialog posts one, so
     * the download begins on the main thread after the dialog and its progress views are set up.
     */
    @SuppressLint("HandlerLeak")
    private Handler progressHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            startDownload(progressBar);
        }
    };

    @Override
    public int getLayoutId(Bundle savedInstanceState) {
        return R.layout.ac_record_firmware_upgrade;
    }

    @Override
    public void initViews() {
        super.initViews();
        downloadLayout = findViewById(R.id.rlDownload);
        codeText = findViewById(R.id.tvCode);
        sizeLabel = findViewById(R.id.tvSizeField);
        sizeText = findViewById(R.id.tvSizeValue);
        titleText = findViewById(R.id.tvTitle);
        contentText = findViewById(R.id.tvContent);
        hintLayout = findViewById(R.id.llHint);

        findViewById(R.id.rlDownload).setOnClickListener(this);
    }

    @Override
    public void initData() {
        TitleBarConfig titleBarConfig = new TitleBarConfig(getString(R.string.text_record_manage_firmware_code_update));
        setupToolbar(titleBarConfig);
        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setTextSize(15);
        tv_title.setTextColor(getColor(R.color.color_3333333));
        // Only builds the success dialog here; onProgress shows it when the transfer completes.
        showSuccessDialog();
    }

    @Override
    public void bindEvents() {
        // Reads the update description from the "bean" extra. Its version, size and description
        // fill the screen, and its URL, size and version later drive the download and the upgrade.
        updateMode = (FirmwareUpdateMode) getIntent().getSerializableExtra("bean");
        codeText.setText("V" + updateMode.getInfo().getNewVersion());
        sizeText.setText(FileUtils.formatSize(updateMode.getInfo().getSize()));
        contentText.setText(updateMode.getInfo().getDescription());
        otaReceiver = new OtaBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_OTA_MODE_SUCCESS");
        intentFilter.addAction("ACTION_RECORD_PEN_BLE_DISCONNECTED");
        intentFilter.addAction("action_start_firmware_update");
        // From API 26 the flags overload is used so the receiver is registered as not exported;
        // older releases use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(otaReceiver, intentFilter,Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(otaReceiver, intentFilter);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rlDownload) {
            showDownloadDialog();
        }
    }


    @Override
    public void onSuccess2(BaseModel model, int flag) {
        super.onSuccess2(model, flag);
    }


    public class OtaBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // startDownload broadcasts ACTION_OTA_MODE after a finished download, and this is the
            // action the activity waits for before calling upgrade.
            if ("ACTION_OTA_MODE_SUCCESS".equals(intent.getAction())) {
                upgrade();
            } else if ("ACTION_RECORD_PEN_BLE_DISCONNECTED".equals(intent.getAction())) {
                // A disconnect only leaves the screen when the service has counted more than one
                // disconnect and the upgrade has not reached its end.
                if (RecordPenService.disconnectCount > 1 && !upgradeFinished){
                     startActivity(new Intent(RecordPenFirmwareUpgradeActivity.this, RecordPenHomeActivity.class));
                    RecordPenFirmwareUpgradeActivity.this.finish();
                }
            }
        }
    }

    private void showSuccessDialog() {
        successDialog = new ConfirmDialog(RecordPenFirmwareUpgradeActivity.this);
        successDialog.setMessage(getString(R.string.text_gwf_update_success_dialog_content));
        successDialog.getCancelButton().setVisibility(View.GONE);
        successDialog.getConfirmButton().setText(R.string.text_dialog_delete_sure);
        successDialog.setCancelable(false);
        successDialog.getConfirmButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(RecordPenFirmwareUpgradeActivity.this, RecordPenHomeActivity.class));
                finish();
            }
        });

    }


    /**
     * Downloads the firmware URL into the file named by getFirmwareFile(version). It reports to
     * the listener on whatever thread runs it, so listeners must switch to the UI thread
     * themselves.
     */
    public class FirmwareDownloadTask implements Runnable {
        private String url;
        private String version;
        private FirmwareDownloadListener listener;

        public FirmwareDownloadTask(String path, String version, FirmwareDownloadListener listener) {
            this.url = path;
            this.version = version;
            this.listener = listener;
        }

        @Override
        public void run() {
            OkHttpClient client = new OkHttpClient();
            File firmwareFile = getFirmwareFile(version);
            RandomAccessFile accessFile = null;
            InputStream is = null;
            try {
                // Any earlier file for this version is removed, so each download writes a fresh
                // copy from offset 0.
                if (firmwareFile.exists()) {
                    firmwareFile.delete();
                }
                // The Range header starting at byte 0 requests the whole file.
                Request request = new Request.Builder()
                        .url(url)
                        .addHeader("RANGE", "bytes=" + 0 + "-")
                        .get()
                        .build();

                Response response = client.newCall(request).execute();
                if (response.isSuccessful()) {
                    is = response.body().byteStream();
                    accessFile = new RandomAccessFile(firmwareFile, "rw");
                    accessFile.seek(0);
                    // Reads in 100 KB chunks, and pos is the running byte total. For example, if
                    // each read fills the buffer, a 307200-byte body reports 102400, 204800 and
                    // 307200.
                    byte[] buffer = new byte[1024 * 100];
                    int len = -1;
                    long pos = 0;
                    while ((len = is.read(buffer)) != -1) {
                        accessFile.write(buffer, 0, len);
                        pos += len;
                        listener.onProgress(pos);
                    }
                    listener.onSuccess();
                } else {
                    // On a non-success response the body is never read: the response is closed,
                    // the target file is deleted and the failure is reported.
                    response.close();
                    firmwareFile.delete();
                    listener.onFailure();
                }
            } catch (IOException e) {
                e.printStackTrace();
                listener.onFailure();
            } finally {
                // Both streams are closed on success and on failure; closeStream skips nulls,
                // which covers failures before either stream was opened.
                closeStream(is);
                closeStream(accessFile);
            }

        }
    }

    /**
     * Ignores null and only logs a failed close, so one failing close in the finally block cannot
     * stop the other stream from being closed.
     */
    private void closeStream(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Callbacks from FirmwareDownloadTask; onProgress receives the cumulative number of bytes
     * written.
     */
    public interface FirmwareDownloadListener {
        void onProgress(long current);

        void onFailure();

        void onSuccess();
    }

    private void showDownloadDialog() {
        // There is nothing to download until bindEvents has read the update description.
        if (updateMode == null) return;
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_recording_firmaware_upgrade, null);
        PrivacyDialog dialog = new PrivacyDialog(RecordPenFirmwareUpgradeActivity.this);
        dialog.setContentView(view);
        View tvCancel = view.findViewById(R.id.tvCancel);
        View tvOk = view.findViewById(R.id.tvOk);

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                showUpgradingDialog();
            }
        });
        dialog.show();
    }


    /**
     * Starts the download on a new thread. progressBar and hintText must already be set by
     * showUpgradingDialog, since every progress callback draws into them.
     */
    private void startDownload(ProgressBar pb) {
        downloadTask = new FirmwareDownloadTask(updateMode.getInfo().getFirmwareUrl(), updateMode.getInfo().getNewVersion() + "", new FirmwareDownloadListener() {
            @Override
            public void onProgress(final long bytes) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // size is the expected byte count from the update description. For
                        // example, 600000 of 1200000 bytes gives 0.5 × 5 = 2.5, truncated to step
                        // 2 and shown as 2%.
                        long size = updateMode.getInfo().getSize();
                        float current = bytes;
                        // Download covers the first 5 of 105 progress steps
                        int p = (int) ((current * 1.f / size) * 5.0F);
                        updateProgress(p);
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
                        // Only the dialog is dismissed; the activity stays open and the download
                        // row remains clickable for another attempt.
                        ToastUtil.getInstance().show(RecordPenFirmwareUpgradeActivity.this, getErrorMessage(R.string.text_firmware_upgrade_fail));
                    }
                });
            }

            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The transfer itself starts only when ACTION_OTA_MODE_SUCCESS reaches
                        // OtaBroadcastReceiver.
                        sendBroadcast(new Intent("ACTION_OTA_MODE"));
                    }
                });
            }
        });
        new Thread(downloadTask).start();
    }

    /**
     * The user cannot cancel this dialog, so it stays up until download failure, upgrade failure,
     * completion or onDestroy dismisses it.
     */
    private void showUpgradingDialog() {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_recording_firmaware_upgrading, null);
        upgradingDialog = new PrivacyDialog(RecordPenFirmwareUpgradeActivity.this);
        upgradingDialog.setCancelable(false);
        upgradingDialog.setContentView(view);
        upgradingDialog.show();
        progressBar = view.findViewById(R.id.pb);
        hintText = view.findViewById(R.id.tvUpdateHint);
        progressHandler.sendEmptyMessage(1);
    }





    private ConfirmDialog successDialog;

    /**
     * Stops and releases any earlier upgrader first, then builds one on the service's current
     * connection with this activity as its listener.
     */
    private void initUpgrader() {
        if (null != upgrader) {
            upgrader.stop();
            upgrader.release();
        }
        DeviceConnection connection = RecordPenService.getInstance().getConnection();
        upgrader = new FirmwareUpgrader(connection);
        upgrader.addListener(this);
    }

    private void upgrade() {
        // Only status 1 allows a new upgrade; any other last-reported status shows an error toast
        // instead.
        if (upgradeStatus == 1) {
            initUpgrader();
            // Uses the same version string and therefore the same path as the download, so the
            // upgrader reads the file FirmwareDownloadTask wrote.
            File file = getFirmwareFile(String.valueOf(updateMode.getInfo().getNewVersion()));
            upgrader.setFilePath(file.getAbsolutePath());
            firmwarePath = upgrader.getFilePath();
            upgrader.begin();
        } else {
            Toast.makeText(this, getString(R.string.text_firmware_upgrade_status_error), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Progress is on a 0–105 scale. The percentage is progress/105 rounded half-up to two
     * decimals, times 100: 52 gives 0.4952 → 0.50 → 50%, and 105 gives 100%.
     */
    private void updateProgress(int progress) {
        BigDecimal total = new BigDecimal(105);
        BigDecimal p = new BigDecimal(progress);
        BigDecimal percent = p.divide(total, 2, BigDecimal.ROUND_HALF_UP).multiply(new BigDecimal(100));
        progressBar.setProgress(progress);
        hintText.setText(getString(R.string.text_firmware_upgrading) + "..." + percent.intValue() + "%");
    }

    /**
     * Builds ota<version>.bin in the download directory, so version 12 gives ota12.bin; the file
     * may not exist yet.
     */
    public File getFirmwareFile(String version) {
        String firmwarePath = FileUtils.getDownloadPath();
        File firmwareFile = new File(firmwarePath, "ota" + version + ".bin");
        return firmwareFile;
    }


    /**
     * Records the status for upgrade's check. When status 3 is reported, it posts upgrader.start
     * on titleText to run on the main thread 5 seconds later.
     */
    @Override
    public void onStatusChanged(final int status) {
        this.upgradeStatus = status;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (status == 3) {
                    titleText.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            upgrader.start();
                        }
                    }, 5000L);
                }
            }
        });
    }

    @Override
    public void onError(UpgradeError error) {
    }

    /**
     * The device transfer fills steps 5–105: pos 50 of size 100 gives 0.5 × 100 + 5 = 55, shown as
     * 52%.
     */
    @Override
    public void onProgress(final int pos, final int size) {
        // Writing to the device covers progress steps 5 to 105
        int p = (int) ((pos * 1.f / size) * 100.0F + 5.0F);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateProgress(p);
                // Completion is taken as reaching the bar's max minus one. The success dialog is
                // shown only if it is not already showing, and the download row is hidden along
                // with the upgrading dialog.
                if (p >= progressBar.getMax() - 1) {
                    upgradeFinished = true;
                    if (successDialog != null && !successDialog.isShowing()) {
                        successDialog.show();
                    }
                    if (upgradingDialog != null) {
                        upgradingDialog.dismiss();
                        downloadLayout.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Dismisses the progress dialog, sends action_ota_update_fail and returns to the home screen.
     * Starting the home activity is skipped if this activity is already destroyed, but finish is
     * always called.
     */
    @Override
    public void onUpgradeFailed(int type, String errorText) {
        runOnUiThread(new Runnable() {
            public void run() {
                if (upgradingDialog != null) {
                    upgradingDialog.dismiss();
                }
                sendAction("action_ota_update_fail");
                if (!RecordPenFirmwareUpgradeActivity.this.isDestroyed()) {
                    startActivity(new Intent(RecordPenFirmwareUpgradeActivity.this, RecordPenHomeActivity.class));
                }
                finish();
            }
        });

    }

    @Override
    public void onDataReceived(int pos, int all, byte[] datas) {

    }


    /**
     * Unregisters the receiver registered in bindEvents and releases the upgrader; both dialogs
     * are dismissed so their windows do not outlive the activity.
     */
    @Override
    public void onDestroy() {
        unregisterReceiver(otaReceiver);
        if (upgrader != null) {
            upgrader.release();
        }
        if (upgradingDialog != null) {
            upgradingDialog.dismiss();
        }
        if (successDialog != null) {
            successDialog.dismiss();
        }
        super.onDestroy();
    }

}
