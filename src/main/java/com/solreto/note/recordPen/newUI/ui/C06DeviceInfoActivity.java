/*
 * Shows details of a bound recording pen passed in as the "bindBean" extra. If the pen is the one
 * currently connected, the screen registers with DeviceInfoManager, shows the cached hex status
 * string and asks the service for fresh info. Later updates arrive through onDeviceInfoUpdated and
 * onStatusReceived. If the pen is not connected, only the serial number and a not-connected status
 * are shown. Unbinding goes through the presenter. A reply with status 1 clears the stored
 * connected-device record, sends an unbind action and closes the screen.
 */
package com.solreto.note.recordPen.newUI.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solreto.note.AskApplication;
import com.solreto.note.R;
import com.solreto.note.core.BaseActivity;
import com.solreto.note.core.model.BaseModel;
import com.solreto.note.recordPen.model.AllBindDevice;
import com.solreto.note.recordPen.newUI.bean.MyBluetoothDevice;
import com.solreto.note.recordPen.newUI.bean.RemoveBindBean;
import com.solreto.note.recordPen.presenter.imp.RecordPenPresenter;
import com.solreto.note.recordPen.service.RecordPenService;
import com.solreto.note.recordPen.utils.DeviceInfoManager;

import listener.DeviceInfoListener;

import app.util.PrefsHelper;

public class C06DeviceInfoActivity extends BaseActivity implements DeviceInfoListener, View.OnClickListener {

    public View unbindLayout;

    public TextView serialNumberText;

    public TextView spaceText;

    public TextView firmwareText;

    public TextView connectStatusText;

    public View batteryLayout;

    public TextView batteryText;

    public ImageView batteryIcon;

    public TextView modeText;

    public View modeLayout;

    public View spaceLayout;

    public View firmwareLayout;

    public RecordPenPresenter presenter;

    public AllBindDevice bindDevice;

    /**
     * Set only by loadBindBean. It also decides whether onDestroy unregisters the listener,
     * keeping registration and removal paired.
     */
    public boolean isDisconnected;

    public boolean isLocalDevice;

    /**
     * Tags the removal call so onSuccess2 can recognise its reply.
     */
    public final int unbindRequestCode = 1632;

    @Override
    public int getLayoutId(Bundle savedInstanceState) {
        return R.layout.ac_device_info;
    }

    @Override
    public void initViews() {
        super.initViews();

        //初始化成员变量
        unbindLayout = findViewById(R.id.rlUnbind);
        serialNumberText = findViewById(R.id.tvSerialNumber);
        spaceText = findViewById(R.id.tvSpace);
        firmwareText = findViewById(R.id.tvFirmwareVersion);
        connectStatusText = findViewById(R.id.tvConnectStatus);
        batteryLayout = findViewById(R.id.llBattery);
        batteryText = findViewById(R.id.tvBattery);
        batteryIcon = findViewById(R.id.ivBattery);
        modeText = findViewById(R.id.tvMode);
        modeLayout = findViewById(R.id.clMode);
        spaceLayout = findViewById(R.id.llSpace);
        firmwareLayout = findViewById(R.id.llFirmware);

        //设置点击事件
        findViewById(R.id.backButton).setOnClickListener(this);
        findViewById(R.id.rlUnbind).setOnClickListener(this);
        findViewById(R.id.tvFirmwareVersion).setOnClickListener(this);
    }

    @Override
    public void initData() {
        // Must run before the check below and before bindEvents, since both read isDisconnected.
        loadBindBean();

        //未连接状态
        if (isDisconnected) {
            showUnboundState();
            return;
        }

        // Registered only for a connected pen. onDestroy removes it under the same condition.
        DeviceInfoManager.getInstance().addListener(this);
    }

    public final void loadBindBean() {
        //获取绑定设备
        bindDevice = (AllBindDevice) getIntent().getSerializableExtra("bindBean");
        // With no extra, both flags stay false, so the screen is treated as connected: it
        // registers the listener and shows the cached info.
        if (bindDevice == null) {
            return;
        }

        //是否是在连接中的设备
        isLocalDevice = isConnectedTo(bindDevice.getSerialNum());
        //是否是未连接的状态
        isDisconnected = !isLocalDevice;
    }

    public final boolean isConnectedTo(String imei) {
        // True only when the service exists, reports a connection, and the stored connected
        // device's IMEI equals the given serial number.
        if (RecordPenService.getInstance() != null && RecordPenService.getInstance().isConnected()) {
            MyBluetoothDevice gattDevice = (MyBluetoothDevice) PrefsHelper.getObject(AskApplication.getAppContext(), "askSpName", "SP_LOCAL_CONNECT_DEVICE_INFO");
            if (gattDevice != null && TextUtils.equals(imei, gattDevice.getImei())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void bindEvents() {
        presenter = new RecordPenPresenter(this);

        //不是未连接的状态
        if (!isDisconnected) {
            // Fills the fields from the cached string first, then asks the service for fresh info,
            // which is expected through onDeviceInfoUpdated.
            refreshDeviceInfo();
            if (RecordPenService.getInstance() != null) {
                RecordPenService.getInstance().requestDeviceInfo();
            }
        }
    }

    @Override
    public void onStatusReceived(String result) {
        // The status string holds the mode code at indices 6–7: "02" shows CALL and any other
        // value shows NOTE.
        if (!TextUtils.isEmpty(result)) {
            //更新模式
            showMode(result.substring(6, 8));
        }
    }

    private void refreshDeviceInfo() {
        // A fixed-width hex string, sliced by position below. An empty string leaves every field
        // "", so the parsers fail quietly and the firmware and mode fall back to blank and NOTE.
        String deviceInfo = DeviceInfoManager.getInstance().getC06DeviceInfo();
        String space = "";
        String total = "";
        String used = "";
        String speedMode = "";
        String firmware = "";
        String vip = "";
        if (!TextUtils.isEmpty(deviceInfo)) {
            try {
                // Fixed slices: 0–8 total, 8–16 used, 16–18, 18–20 (shown as battery), 20–22,
                // 22–28 firmware, 28–30, 30–32 (shown as mode).
                total = deviceInfo.substring(0, 8);
                used = deviceInfo.substring(8, 16);
                speedMode = deviceInfo.substring(16, 18);
                space = deviceInfo.substring(18, 20);
                String deviceMode = deviceInfo.substring(20, 22);
                firmware = deviceInfo.substring(22, 28);
                String batteryCharging = deviceInfo.substring(28, 30);
                vip = deviceInfo.substring(30, 32);
            } catch (Exception e) {
                firmware = "";
                e.printStackTrace();
            }
        }
        //显示连接状态
        updateConnectStatus();
        //显示电量
        showBattery(space);
        //显示容量
        showSpace(total, used);
        //显示固件版本
        showFirmware(firmware);
        //显示模式
        showMode(vip);
        //显示设备Imei
        showImei();
    }

    private void showBattery(String battery) {
        try {
            // Reads two hex digits as a percentage, so "64" shows "100%". Unparsable input leaves
            // the previous text on screen.
            int value = Integer.parseInt(battery, 16);
            batteryText.setText(value + "%");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void showSpace(String total, String used) {
        try {
            long totalValue = Long.parseLong(total, 16);
            long usedValue = Long.parseLong(used, 16);
            // Both values are hex megabyte counts. For example, total "00001000" and used
            // "00000800" show "2048M/4096M".
            spaceText.setText(usedValue + "M/" + totalValue + "M");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void showFirmware(String firmware) {
        firmwareText.setText(firmware);
    }

    public final void showMode(String mode) {
        // Any value other than "02", including "", shows NOTE.
        if (TextUtils.equals("02", mode)) {
            modeText.setText("CALL");
        } else {
            modeText.setText("NOTE");
        }
    }

    public final void showImei() {
        MyBluetoothDevice gattDevice = (MyBluetoothDevice) PrefsHelper.getObject(this, "askSpName", "SP_LOCAL_CONNECT_DEVICE_INFO");
        if (gattDevice != null) {
            String imei = gattDevice.getImei();
            if (!TextUtils.isEmpty(imei)) {
                serialNumberText.setText(imei);
            }
        }
    }

    public final void updateConnectStatus() {
        // The battery row is visible only while the service reports a connection.
        boolean isConnected = RecordPenService.getInstance() != null ? RecordPenService.getInstance().isConnected() : false;
        if (isConnected) {
            batteryLayout.setVisibility(View.VISIBLE);
            connectStatusText.setText(getString(R.string.text_c06_ble_connected));
        } else {
            connectStatusText.setText(getString(R.string.text_c06_ble_disConnect));
            batteryLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Used for a pen that is not connected. It hides the battery, mode, storage and firmware rows
     * and shows the serial number from the bind bean.
     */
    public final void showUnboundState() {
        if (bindDevice != null) {
            connectStatusText.setText(R.string.text_record_connect_status_not);
            batteryLayout.setVisibility(View.GONE);
            modeLayout.setVisibility(View.GONE);
            spaceLayout.setVisibility(View.GONE);
            firmwareLayout.setVisibility(View.GONE);
            serialNumberText.setText(bindDevice.getSerialNum());
        }
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.backButton) {
            finish();
        } else if (vId == R.id.rlUnbind) {
            unbindDevice();
        }
    }

    public final void unbindDevice() {
        // The waiting dialog stays up while the removal request runs.
        showWaitingDialog(false);
        presenter.removeBinding(unbindRequestCode);
    }

    @Override
    public void onSuccess2(BaseModel data, int requestCode) {
        super.onSuccess2(data, requestCode);

        if (requestCode == unbindRequestCode) {
            RemoveBindBean removeBindBean = (RemoveBindBean) data.getData();
            // Only status 1 counts as success. Any other status leaves the screen open and the
            // stored device unchanged.
            if (removeBindBean.getStatus() == 1) {
                onUnbindSuccess();
            }
        }
    }

    @Override
    public void onError(int code) {
        super.onError(code);
    }

    public final void onUnbindSuccess() {
        // Clears the same stored record that isConnectedTo and showImei read, so no later screen
        // matches this pen as connected.
        PrefsHelper.putObject(this, "askSpName", "SP_LOCAL_CONNECT_DEVICE_INFO", null);
        sendAction("action_record_pen_unbind");
        finish();
    }

    @Override
    public void onDeviceInfoUpdated() {
        // Updates arriving while the screen is closing are ignored so its views are not refreshed.
        if (isFinishing()) {
            return;
        }

        refreshDeviceInfo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        //未连接状态下没有注册监听
        if (isDisconnected) {
            return;
        }

        // Reached only for a connected pen, matching the registration in initData.
        DeviceInfoManager.getInstance().removeListener(this);
    }
}
