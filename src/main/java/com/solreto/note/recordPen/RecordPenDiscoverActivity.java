/*
 * Scans for Bluetooth LE devices advertising PenProtocol.SERVICE and keeps one row per MAC
 * address. A tapped row goes to RecordPenService: the running instance is used, or the service is
 * started with the address and name as extras. A scan ends on the SCAN_TIME_MS timeout, a tap, the
 * close broadcast or destroy, all through stopScan; scan errors end in onScanError.
 * connectingAddress is the shared state. It is non-null from a tap until a refusal or disconnect
 * broadcast, and while set it blocks taps, keeps the status line on the connecting message and
 * makes the receiver act on pen broadcasts. A connected broadcast sets RESULT_OK and closes the
 * screen.
 */
package com.solreto.note.recordPen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelUuid;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.polidea.rxandroidble2.exceptions.BleScanException;
import com.polidea.rxandroidble2.scan.ScanFilter;
import com.polidea.rxandroidble2.scan.ScanResult;
import com.polidea.rxandroidble2.scan.ScanSettings;
import com.solreto.note.AskApplication;
import com.solreto.note.R;
import com.solreto.note.common.WrapContentLinearLayoutManager;
import com.solreto.note.core.BaseActivity;
import com.solreto.note.recordPen.service.RecordPenService;
import com.solreto.note.recordPen.utils.LocationPermission;

import java.util.ArrayList;
import java.util.List;

import app.util.ToastUtil;
import ble.PenProtocol;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import permission.BleClient;
import titlebar.TitleBarConfig;

/**
 * Finds record pens nearby (they advertise PenProtocol.SERVICE), lists them and connects to the
 * one tapped through RecordPenService. The service has the server check the pen; the screen
 * closes once the pen is accepted and tells why when it is not.
 */
public class RecordPenDiscoverActivity extends BaseActivity {

    /**
     * Scan length: after 15000 ms the posted scanTimeout runs stopScan, which shows the found
     * count or the no-device view.
     */
    private static final long SCAN_TIME_MS = 15000;

    private TextView statusText;
    private ProgressBar progressBar;
    private View rescanView;
    private View noDeviceView;
    private RecyclerView deviceList;
    /**
     * Scan results in arrival order, one per MAC address; the adapter reads this list directly, so
     * each change is followed by a notify call on the main thread.
     */
    private final List<ScanResult> devices = new ArrayList<>();
    private DeviceAdapter adapter;
    private BleClient bleClient;
    private Disposable scanDisposable;
    private DiscoverReceiver receiver;
    /**
     * MAC of the pen being connected, null when idle; while set, taps are ignored and the receiver
     * handles pen broadcasts.
     */
    private String connectingAddress;
    private final Handler handler = new Handler();
    /**
     * Kept in a field so the same Runnable instance can be removed by stopScan and onScanError.
     */
    private final Runnable scanTimeout = this::stopScan;

    @Override
    public int getLayoutId(Bundle savedInstanceState) {
        return R.layout.ac_record_pen_discover;
    }

    @Override
    public void initViews() {
        super.initViews();
        statusText = findViewById(R.id.tvStatus);
        progressBar = findViewById(R.id.pbSearch);
        rescanView = findViewById(R.id.tvRescan);
        noDeviceView = findViewById(R.id.tvNoDevice);
        deviceList = findViewById(R.id.rvDevices);
        rescanView.setOnClickListener(v -> checkPermissionAndScan());
        noDeviceView.setOnClickListener(v -> startActivity(new Intent(this, NoDeviceFoundActivity.class)));
    }

    @Override
    public void initData() {
        setupToolbar(new TitleBarConfig(getString(R.string.pen_discover_title)));
        bleClient = AskApplication.getSdk(this);
        adapter = new DeviceAdapter();
        // This manager logs, rather than throws, when the list changes between a notify call and
        // the next layout.
        deviceList.setLayoutManager(new WrapContentLinearLayoutManager(this, RecyclerView.VERTICAL, false));
        deviceList.setAdapter(adapter);
        receiver = new DiscoverReceiver();
        IntentFilter filter = new IntentFilter();
        // DiscoverReceiver matches these actions as exact strings; CONNECTTING is registered, but
        // no branch there handles it, so it does nothing.
        filter.addAction("ACTION_RECORD_PEN_BLE_CONNECTTING");
        filter.addAction("ACTION_RECORD_PEN_BLE_CONNECTED");
        filter.addAction("ACTION_RECORD_PEN_BLE_DISCONNECTED");
        filter.addAction("ACTION_RECORD_PEN_IMEI_CHECK_FAIL");
        filter.addAction("action_record_pen_imei_check_problem");
        filter.addAction("action_record_pen_check_imei_not_network");
        filter.addAction("action_close_ble_search");
        // The three-argument overload takes flags, and RECEIVER_NOT_EXPORTED keeps broadcasts from
        // other apps out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(receiver, filter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    @Override
    public void bindEvents() {
        checkPermissionAndScan();
    }

    /**
     * Returns at the first permission not yet granted and leaves the need-permission message on
     * screen; the scan then starts only from onRequestPermissionsResult when the request was
     * granted.
     */
    private void checkPermissionAndScan() {
        for (String permission : bleClient.getPermissions()) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                statusText.setText(R.string.pen_discover_need_permission);
                LocationPermission.requestLocationPermission(this, bleClient);
                return;
            }
        }
        startScan();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (LocationPermission.isRequestLocationPermissionGranted(requestCode, permissions, grantResults, bleClient)) {
            startScan();
        }
    }

    private void startScan() {
        // Disposes any running scan and its timer first, so a rescan never leaves two
        // subscriptions or two timeouts; the widgets stopScan sets are overwritten below.
        stopScan();
        devices.clear();
        adapter.notifyDataSetChanged();
        noDeviceView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        rescanView.setVisibility(View.GONE);
        statusText.setText(R.string.pen_discover_searching);
        ScanSettings settings = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES)
                .build();
        // Only devices advertising the pen service are reported; CALLBACK_TYPE_ALL_MATCHES repeats
        // results for the same device, which addDevice folds into its existing row.
        ScanFilter filter = new ScanFilter.Builder().setServiceUuid(new ParcelUuid(PenProtocol.SERVICE)).build();
        scanDisposable = bleClient.scanBleDevices(settings, filter)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::addDevice, this::onScanError);
        // Armed after subscribing; stopScan and onScanError both remove it.
        handler.postDelayed(scanTimeout, SCAN_TIME_MS);
    }

    private void stopScan() {
        handler.removeCallbacks(scanTimeout);
        // Widgets and status change only when a scan was running, so a later call from connect,
        // onDestroy or the close broadcast leaves the current message alone, including an error
        // message from onScanError.
        if (scanDisposable != null) {
            scanDisposable.dispose();
            scanDisposable = null;
            progressBar.setVisibility(View.GONE);
            rescanView.setVisibility(View.VISIBLE);
            // During a connection the status line keeps the connecting message instead of the scan
            // summary.
            if (connectingAddress == null) {
                if (devices.isEmpty()) {
                    statusText.setText(R.string.pen_discover_none);
                    noDeviceView.setVisibility(View.VISIBLE);
                } else {
                    statusText.setText(getString(R.string.pen_discover_found, devices.size()));
                }
            }
        }
    }

    /**
     * Linear search by MAC: a repeat replaces the stored result in place and rebinds that row, a
     * new address appends. For example, results from pens A, B, A give two rows, with A at index 0
     * holding the third result.
     */
    private void addDevice(ScanResult result) {
        String address = result.getBleDevice().getMacAddress();
        for (int i = 0; i < devices.size(); i++) {
            if (devices.get(i).getBleDevice().getMacAddress().equals(address)) {
                devices.set(i, result);
                adapter.notifyItemChanged(i);
                return;
            }
        }
        devices.add(result);
        adapter.notifyItemInserted(devices.size() - 1);
        if (connectingAddress == null) {
            statusText.setText(getString(R.string.pen_discover_found, devices.size()));
        }
    }

    private void onScanError(Throwable throwable) {
        // The subscription has already terminated, so it is dropped without dispose; a later
        // stopScan then sees null and keeps the error message.
        scanDisposable = null;
        handler.removeCallbacks(scanTimeout);
        progressBar.setVisibility(View.GONE);
        rescanView.setVisibility(View.VISIBLE);
        // Only a disabled Bluetooth adapter gets its own message; every other failure shows the
        // generic scan-failed text.
        if (throwable instanceof BleScanException
                && ((BleScanException) throwable).getReason() == BleScanException.BLUETOOTH_DISABLED) {
            statusText.setText(R.string.pen_discover_bluetooth_off);
        } else {
            statusText.setText(R.string.pen_discover_scan_failed);
        }
    }

    private void connect(ScanResult result) {
        // Scanning stops before the attempt, while connectingAddress still holds its previous
        // value.
        stopScan();
        String address = result.getBleDevice().getMacAddress();
        String name = result.getBleDevice().getName();
        connectingAddress = address;
        statusText.setText(getString(R.string.pen_discover_connecting, TextUtils.isEmpty(name) ? address : name));
        progressBar.setVisibility(View.VISIBLE);
        // A running service is reused directly; otherwise the address and name are passed as
        // extras to the started service.
        RecordPenService service = RecordPenService.getInstance();
        if (service != null) {
            service.connect(address, name);
        } else {
            startService(new Intent(this, RecordPenService.class)
                    .putExtra(RecordPenService.EXTRA_ADDRESS, address)
                    .putExtra(RecordPenService.EXTRA_NAME, name));
        }
        // Full rebind so the tapped row shows the connecting label.
        adapter.notifyDataSetChanged();
    }

    /**
     * Back to idle: clearing connectingAddress re-enables taps and makes the receiver ignore later
     * pen broadcasts, so a disconnect after a refusal keeps the refusal message.
     */
    private void onRefused(int message) {
        connectingAddress = null;
        progressBar.setVisibility(View.GONE);
        rescanView.setVisibility(View.VISIBLE);
        statusText.setText(message);
        adapter.notifyDataSetChanged();
    }

    private class DiscoverReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Handled whether or not a connection is pending.
            if ("action_close_ble_search".equals(action)) {
                stopScan();
                return;
            }
            // Pen broadcasts count only after a tap on this screen; a pen connecting by other
            // means does not close it.
            if (connectingAddress == null) {
                return;
            }
            if ("ACTION_RECORD_PEN_BLE_CONNECTED".equals(action)) {
                ToastUtil.getInstance().show(RecordPenDiscoverActivity.this, getString(R.string.pen_discover_connected));
                // Qualified because BroadcastReceiver declares its own setResult, which hides the
                // activity's method inside the inner class.
                RecordPenDiscoverActivity.this.setResult(RESULT_OK);
                finish();
            } else if ("ACTION_RECORD_PEN_IMEI_CHECK_FAIL".equals(action)) {
                onRefused(R.string.pen_discover_refused);
            } else if ("action_record_pen_imei_check_problem".equals(action)) {
                onRefused(R.string.pen_discover_bound_elsewhere);
            } else if ("action_record_pen_check_imei_not_network".equals(action)) {
                onRefused(R.string.pen_discover_no_network);
            } else if ("ACTION_RECORD_PEN_BLE_DISCONNECTED".equals(action)) {
                // A refusal above already cleared connectingAddress.
                onRefused(R.string.pen_discover_connect_failed);
            }
        }
    }

    @Override
    public void onDestroy() {
        stopScan();
        // Drops any timeout still posted so nothing runs on the destroyed activity.
        handler.removeCallbacksAndMessages(null);
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        super.onDestroy();
    }

    private class DeviceAdapter extends RecyclerView.Adapter<DeviceHolder> {
        @NonNull
        @Override
        public DeviceHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_record_pen_device, parent, false);
            return new DeviceHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull DeviceHolder holder, int position) {
            ScanResult result = devices.get(position);
            String name = result.getBleDevice().getName();
            String address = result.getBleDevice().getMacAddress();
            holder.nameText.setText(TextUtils.isEmpty(name) ? getString(R.string.pen_discover_unnamed) : name);
            holder.addressText.setText(address);
            // Picks the icon from the advertised name: a name containing C06 or "note" in any case
            // shows the C06 picture, any other name or no name shows the S01 one. For example,
            // "pen-c06" upper-cases to "PEN-C06" and matches.
            boolean c06 = name != null && (name.toUpperCase().contains(PenProtocol.MODEL_C06) || name.toLowerCase().contains("note"));
            holder.icon.setImageResource(c06 ? R.mipmap.ic_select_device_c06 : R.mipmap.ic_select_device_s01);
            // Read at bind time, so the label changes only on a rebind, which is why connect and
            // onRefused call notifyDataSetChanged.
            holder.stateText.setText(address.equals(connectingAddress) ? R.string.pen_discover_state_connecting : R.string.pen_discover_state_connect);
            holder.itemView.setOnClickListener(v -> {
                // Ignored while a connection is pending, so only one connection is started at a
                // time.
                if (connectingAddress == null) {
                    connect(result);
                }
            });
        }

        @Override
        public int getItemCount() {
            return devices.size();
        }
    }

    private static class DeviceHolder extends RecyclerView.ViewHolder {
        final TextView nameText;
        final TextView addressText;
        final TextView stateText;
        final ImageView icon;

        DeviceHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tvDeviceName);
            addressText = itemView.findViewById(R.id.tvDeviceAddress);
            stateText = itemView.findViewById(R.id.tvDeviceState);
            icon = itemView.findViewById(R.id.ivDevice);
        }
    }
}
