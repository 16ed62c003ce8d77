/*
 * Holds the user on a Bluetooth guide screen until Bluetooth is on. bindEvents starts a poll that
 * checks the default adapter every second and reschedules itself while Bluetooth stays off. Once
 * Bluetooth is on, the screen finishes, first opening RecordPenDiscoverActivity unless it was
 * launched from the search screen. The settings row opens a dialog that asks the system to enable
 * Bluetooth, and a result for that request with Bluetooth on finishes the screen with RESULT_OK.
 * How the close button and back key behave depends on the DoNotCloseSearch extra.
 */
package com.solreto.note.recordPen;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;

import com.solreto.note.R;
import com.solreto.note.core.BaseActivity;

import app.dialog2.ConfirmDialog2;

public class RecordPenGuideActivity extends BaseActivity implements View.OnClickListener {
    /**
     * From the fromSearchActivity extra; when true, the screen finishes without opening the
     * discover screen.
     */
    private boolean fromSearch;
    /**
     * From the DoNotCloseSearch extra; when false, the back key is swallowed, and closing with
     * Bluetooth still off sends action_close_ble_search.
     */
    private boolean doNotCloseSearch;
    /**
     * Ties onActivityResult to the enable-Bluetooth request made from the settings dialog.
     */
    private final int bluetoothRequestCode = 112;
    private Handler handler=new Handler();

    @Override
    public int getLayoutId(Bundle savedInstanceState) {
        return R.layout.ac_record_search_guide;
    }

    @Override
    public void initViews() {
        super.initViews();
        findViewById(R.id.rlGoSetting).setOnClickListener(this);
        findViewById(R.id.ivClose).setOnClickListener(this);
    }

    @Override
    public void initData() {
        fromSearch = getIntent().getBooleanExtra("fromSearchActivity", false);
        doNotCloseSearch = getIntent().getBooleanExtra("DoNotCloseSearch", false);
    }

    @Override
    public void bindEvents() {
        waitForBluetooth();
    }
    /**
     * Each run reschedules itself after 1000 ms until Bluetooth is on, and onDestroy clears the
     * handler so polling stops with the activity. On a device with no adapter the poll keeps
     * repeating.
     */
    public void waitForBluetooth(){
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isBluetoothEnabled()){//开启
                    if (!fromSearch){
                        startActivity(new Intent(activity,RecordPenDiscoverActivity.class));
                    }
                    finish();
                }else {
                    waitForBluetooth();
                }
            }
        },1000);
    }

    public boolean isBluetoothEnabled(){
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A device without a Bluetooth adapter counts as disabled.
        return adapter == null ? false : adapter.isEnabled();
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == bluetoothRequestCode) {
            // The enable request is only started when an adapter exists, so getDefaultAdapter
            // returns one here.
            if (BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                setResult(Activity.RESULT_OK);
                finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ivClose) {//关闭
            if (!doNotCloseSearch) {
                boolean isEnabled = isBluetoothEnabled();
                if (!isEnabled) {
                    sendAction("action_close_ble_search");
                }
            }
            finish();
        } else if (id == R.id.rlGoSetting) {//去设置
            showGoToSettingDialog();
        }
    }

    private void showGoToSettingDialog() {
        ConfirmDialog2 dialog = new ConfirmDialog2(activity);
        dialog.getTitleView().setVisibility(View.GONE);
        dialog.getMessageView().setText(getString(R.string.text_record_search_open_go_to_set_dialog_content));
        dialog.getCancelButton().setText(getString(R.string.text_record_search_open_go_to_set_dialog_btn));
        dialog.getConfirmButton().setText(getString(R.string.text_record_search_open_go_to_set_dialog_btn_open_ble));
        dialog.getCancelButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.getConfirmButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                //开启蓝牙
                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (null != bluetoothAdapter && !bluetoothAdapter.isEnabled()) {
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBtIntent, bluetoothRequestCode);
                }
            }
        });
        dialog.show();
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back is consumed and ignored unless DoNotCloseSearch was set.
                if (!doNotCloseSearch) {
                    return true;
                } else {
                    return super.onKeyDown(keyCode, event);
                }
            default:
                return super.onKeyDown(keyCode, event);
        }
    }
}
