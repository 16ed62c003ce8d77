/*
 * Shows and edits the settings of a recording pen: battery level, serial number, storage use,
 * firmware version and the LED light, plus unbinding. Device values are read from shared
 * preferences under "askSpName". The activity sends actions asking for the version and the storage
 * size, and a RecordPenStateReceiver re-reads the preferences when the matching success actions
 * arrive. A reported version starts a firmware check through the home presenter. That result, like
 * the unbind result, comes back to onSuccess2 keyed by request code, and the firmware row opens
 * the upgrade screen only after the check has reported an update.
 */
package com.solreto.note.recordPen.newUI.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solreto.note.R;
import com.solreto.note.core.BaseActivity;
import com.solreto.note.core.model.BaseModel;
import com.solreto.note.recordPen.RecordPenFirmwareUpgradeActivity;
import com.solreto.note.recordPen.model.FirmwareUpdateMode;
import com.solreto.note.recordPen.newUI.bean.RemoveBindBean;
import com.solreto.note.recordPen.presenter.imp.RecordPenHomePresenter;
import com.solreto.note.recordPen.presenter.imp.RecordPenPresenter;

import java.util.HashMap;

import app.util.CommonUtil;
import app.util.PrefsHelper;

public class RecordPenSettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set to true only in onSuccess2, when the firmware check returns a status above zero, and
     * never reset here; the version row ignores taps until then.
     */
    public boolean firmwareUpdateAvailable = false;
    /**
     * Request codes passed to the presenters so that onSuccess2 can tell the firmware-check
     * response from the unbind response.
     */
    public final int firmwareRequestCode = 334;
    public final int unbindRequestCode = 1632;
    public ImageView batteryIcon;
    public TextView batteryText;
    public TextView serialNumberText;
    public TextView spaceText;
    public ImageView lightButton;
    public TextView versionText;
    public RecordPenHomePresenter homePresenter;
    public String version;
    /**
     * Latest firmware-check result, passed as the "bean" extra to the upgrade screen; it is null
     * if the check returned no data.
     */
    public FirmwareUpdateMode firmwareUpdateMode;
    public RecordPenPresenter presenter;
    public RecordPenStateReceiver receiver;
    /**
     * Mirrors the SP_BLE_RECORD_IS_LIGHT preference: refreshLightIcon reloads it, and each light
     * tap flips it.
     */
    public boolean lightOn = false;
    public HashMap map = new HashMap<>();

    @Override
    public int getLayoutId(Bundle savedInstanceState) {
        return R.layout.ac_record_pen_setting;
    }

    /**
     * Creates the receiver and subscribes it to the disconnect, version, LED-change and
     * storage-size actions. onDestroy unregisters this same instance, so this must have run before
     * the activity is destroyed.
     */
    private void registerReceivers() {

        this.receiver = new RecordPenStateReceiver();

        IntentFilter lightFilter = new IntentFilter();
        lightFilter.addAction("ACTION_RECORD_PEN_BLE_DISCONNECTED");
        //获取到版本
        lightFilter.addAction("ACTION_RECORD_GET_VERSION_SUCCESS");
        lightFilter.addAction("action_record_pen_led_change");
        lightFilter.addAction("ACTION_RECORD_GET_RECORD_SIZE_SUCCESS");

        // From API 26 the flags overload is used with RECEIVER_EXPORTED; older versions only have
        // the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(receiver, lightFilter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(receiver, lightFilter);
        }
    }

    @Override
    public void initData() {
        registerReceivers();
        // Needs lightButton to be already bound by initViews, because it sets the icon directly.
        refreshLightIcon();
        //获取空间大小
        sendAction("ACTION_RECORD_GET_RECORD_SIZE");
    }

    @Override
    public void bindEvents() {
        // Both presenters must exist before the receiver's version handling or an unbind tap uses
        // them.
        this.homePresenter = new RecordPenHomePresenter(this);
        this.presenter = new RecordPenPresenter(this);
        sendAction("ACTION_RECORD_GET_VERSION");
        //获取序列号
        String seriesNumber = PrefsHelper.getString("askSpName", "sp_encry_serial_number");
        // An empty or missing serial leaves the layout's text in place; a later firmware-check
        // result can still overwrite it with the serial from the server.
        if (!TextUtils.isEmpty(seriesNumber)) {
            this.serialNumberText.setText(seriesNumber);
        }
        refreshBattery();
    }

    /**
     * Runs only after the server confirms the unbind. It clears the stored device info, sends the
     * unbind action, then closes the screen.
     */
    private void unbindAndExit() {
        PrefsHelper.putObject(RecordPenSettingActivity.this, "askSpName", "SP_LOCAL_CONNECT_DEVICE_INFO", null);
        sendAction("action_record_pen_unbind");
        finish();
    }

    /**
     * Shows a waiting dialog and asks the presenter to remove the binding. Local data is cleared
     * only when onSuccess2 sees status 1 for unbindRequestCode.
     */
    private void unbindDevice() {
        showWaitingDialog(false);
        presenter.removeBinding(unbindRequestCode);
    }

    @Override
    public void initViews() {
        super.initViews();
        this.lightButton = findViewById(R.id.btnLight);
        this.batteryText = findViewById(R.id.tvBattery);
        this.batteryIcon = findViewById(R.id.ivBattery);
        this.versionText = findViewById(R.id.tvFirmwareVersion);
        this.serialNumberText = findViewById(R.id.tvSerialNumber);
        this.spaceText = findViewById(R.id.tvSpace);
        findViewById(R.id.backButton).setOnClickListener(this);
        findViewById(R.id.llVersion).setOnClickListener(this);

        findViewById(R.id.rlUnbind).setOnClickListener(this);
        findViewById(R.id.btnLight).setOnClickListener(this);
    }

    public final void refreshLightIcon() {
        // The default is true, so with no stored value the light is shown as on.
        lightOn = PrefsHelper.getBoolean("askSpName", "SP_BLE_RECORD_IS_LIGHT", true);
        if (lightOn) {
            lightButton.setImageResource(R.mipmap.ic_s01_light_open);
        } else {
            lightButton.setImageResource(R.mipmap.ic_s01_light_close);
        }
    }

    public final void refreshSpaceText() {
        String spaceM = PrefsHelper.getStringOrDefault("askSpName", "SP_BLE_DEVICE_SPACE_SIZE", "");
        // Expects "used+total", for example "120M+1024M". Splitting on '+' gives ["120M","1024M"];
        // each part drops its M and must parse as an int, and the text becomes "120M/1024M". An
        // empty value splits to a single element and returns early, leaving the text unchanged.
        String[] sizes = spaceM.split("\\+");
        if (sizes == null || sizes.length != 2) return;
        try {
            String usedString = sizes[0].replace("M", "");
            String totalString = sizes[1].replace("M", "");
            //两段都需是数字才显示
            int used = Integer.valueOf(usedString);
            int total = Integer.valueOf(totalString);
            this.spaceText.setText(sizes[0] + "/" + sizes[1]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void refreshBattery() {
        // With no stored value "8" is used. The level goes through CommonUtil.mapLevelToValue
        // before it is shown with a percent sign. A non-numeric value throws
        // NumberFormatException, which is caught and leaves the label as it was.
        String batteryValue = PrefsHelper.getStringOrDefault("askSpName", "SP_BLE_DEVICE_BAT", "8");
        try {
            int battery = CommonUtil.mapLevelToValue(Integer.valueOf(batteryValue));
            this.batteryText.setText(battery + "%");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.backButton) {
            finish();
        } else if (v.getId() == R.id.llVersion) {
            // Ignored until a firmware check has reported an update.
            if (this.firmwareUpdateAvailable) {
                startActivity(new Intent(this, RecordPenFirmwareUpgradeActivity.class).putExtra("bean", firmwareUpdateMode));
            }
        } else if (v.getId() == R.id.rlUnbind) {
            unbindDevice();
        } else if (v.getId() == R.id.btnLight) {
            // Flips the cached state, updates the icon and stores the new value before sending
            // ACTION_RECORD_PEN_LIGHT, so the preference already holds the new state when the
            // action goes out.
            lightOn = !lightOn;
            if (lightOn) {
                lightButton.setImageResource(R.mipmap.ic_s01_light_open);
                PrefsHelper.putBoolean("askSpName", "SP_BLE_RECORD_IS_LIGHT", true);
            } else {
                lightButton.setImageResource(R.mipmap.ic_s01_light_close);
                PrefsHelper.putBoolean("askSpName", "SP_BLE_RECORD_IS_LIGHT", false);
            }
            sendAction("ACTION_RECORD_PEN_LIGHT");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the instance created in registerReceivers; unregisterReceiver throws
        // IllegalArgumentException for a receiver that was never registered.
        unregisterReceiver(this.receiver);
    }

    @Override
    public void onSuccess2(BaseModel model, int requestCode) {
        super.onSuccess2(model, requestCode);
        if (requestCode == firmwareRequestCode) {
            this.firmwareUpdateMode = (FirmwareUpdateMode) model.getData();
            // A status above zero marks an update as available. A null result leaves the flag
            // unchanged.
            if (this.firmwareUpdateMode != null && this.firmwareUpdateMode.getStatus() > 0) {
                this.firmwareUpdateAvailable = true;

            }
            if (this.firmwareUpdateMode != null) {
                // The serial from the check result replaces the one read from preferences in
                // bindEvents, but only when it is non-empty.
                String serialNumber = this.firmwareUpdateMode.getEncrySerialNumber();
                if (!TextUtils.isEmpty(serialNumber)) {
                    this.serialNumberText.setText(serialNumber);
                }
                FirmwareUpdateMode.InfoBean version = this.firmwareUpdateMode.getInfo();
            }
        } else if (requestCode == unbindRequestCode) {
            RemoveBindBean removeBindBean = (RemoveBindBean) model.getData();
            // Any status other than 1 keeps the device bound and the screen open.
            if (removeBindBean.getStatus() == 1) {
                //解绑成功，清除本地保存的设备信息
                unbindAndExit();
            }
        }
    }

    /**
     * Runs on the main thread. For each action it reads fresh values from preferences, not from
     * the intent extras.
     */
    public class RecordPenStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("ACTION_RECORD_PEN_BLE_DISCONNECTED".equals(intent.getAction())) {
                //断开连接时不做处理
            } else if ("ACTION_RECORD_GET_VERSION_SUCCESS".equals(intent.getAction())) {
                // The label uses an empty default, which shows just "V", while the check uses "0"
                // as the default version; the check's result arrives in onSuccess2 under
                // firmwareRequestCode.
                versionText.setText("V" + PrefsHelper.getStringOrDefault("askSpName", "SP_BLE_DEVICE_VERSION", ""));
                version = PrefsHelper.getStringOrDefault("askSpName", "SP_BLE_DEVICE_VERSION", "0");
                homePresenter.checkFirmwareUpdate(firmwareRequestCode, version);
            } else if ("action_record_pen_led_change".equals(intent.getAction())) {
                //状态变更
                refreshLightIcon();
            } else if ("ACTION_RECORD_GET_RECORD_SIZE_SUCCESS".equals(intent.getAction())) {
                //空间大小变化
                refreshSpaceText();
            }
        }
    }
}
