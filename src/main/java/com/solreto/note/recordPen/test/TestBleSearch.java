/*
 * Runs two independent Bluetooth LE scans, each feeding its own list and RecyclerView, to compare
 * their results side by side. Each button disposes that slot's previous scan, starts a new one
 * with the same settings and an empty filter, and appends every emitted result on the main thread
 * before refreshing the matching adapter. Both scans are disposed when the activity is destroyed.
 */
package com.solreto.note.recordPen.test;

import com.polidea.rxandroidble2.exceptions.BleScanException;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.polidea.rxandroidble2.scan.ScanResult;

import com.polidea.rxandroidble2.scan.ScanFilter;
import com.polidea.rxandroidble2.scan.ScanSettings;
import com.solreto.note.AskApplication;
import com.solreto.note.R;
import com.solreto.note.common.WrapContentLinearLayoutManager;
import com.solreto.note.core.BaseActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import permission.BleClient;

/**
 * test
 */
public class TestBleSearch extends BaseActivity {

    /**
     * Shared client taken from the application in initData.
     */
    public BleClient rxBleClient;

    public Button scanOneButton;
    public Button scanTwoButton;
    public RecyclerView listOne;
    public RecyclerView listTwo;

    public Disposable scanOneSubscription;
    public Disposable scanTwoSubscription;
    /**
     * The same list object goes to adapterOne on every update, so the adapter always reads the
     * live list.
     */
    public List<ScanResult> devicesOne = new ArrayList<>();
    public DeviceAdapter adapterOne;
    public List<ScanResult> devicesTwo = new ArrayList<>();
    public DeviceAdapter adapterTwo;

    @Override
    public void bindEvents() {
    }

    @Override
    public void initData() {
        // The buttons and lists are used here, so this relies on initViews having run first.
        rxBleClient = AskApplication.getSdk(this);
        scanOneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startScanOne();
            }
        });
        scanTwoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startScanTwo();
            }
        });

        adapterOne = new DeviceAdapter();
        adapterTwo = new DeviceAdapter();
        // Each RecyclerView gets its own layout manager, since one LayoutManager can be attached
        // to only one RecyclerView.
        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(activity, RecyclerView.VERTICAL, false);
        listOne.setLayoutManager(layoutManager);
        listOne.setAdapter(adapterOne);
        WrapContentLinearLayoutManager layoutManager2 = new WrapContentLinearLayoutManager(activity, RecyclerView.VERTICAL, false);
        listTwo.setLayoutManager(layoutManager2);
        listTwo.setAdapter(adapterTwo);
    }

    public final void startScanOne() {


        // Disposing any earlier scan keeps at most one scan per slot running.
        if (scanOneSubscription != null) {
            scanOneSubscription.dispose();
        }


        ScanSettings settings = new ScanSettings
                .Builder()
                .setScanMode(2)
                .setCallbackType(1)
                .build();

        // A filter built with no criteria matches every device.
        ScanFilter filter = new ScanFilter.Builder().build();

        // Results are observed on the main thread, so adding to the list and notifyDataSetChanged
        // both run on the UI thread.
        scanOneSubscription = rxBleClient.scanBleDevices(settings, filter)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(this::onScanFinished)
                .subscribe(result -> addDevice(result), throwable -> handleScanError(throwable));


    }

    private void addDevice(ScanResult result) {
        // Every result is appended with no check for duplicates, so repeated reports from one
        // device show as separate rows.
        devicesOne.add(result);
        adapterOne.setData(devicesOne);
    }

    private void handleScanError(Throwable throwable) {
        // Only BleScanException is examined; every other error is ignored.
        if (throwable instanceof BleScanException) {
            logScanError((BleScanException) throwable);
        }
    }

    private void logScanError(BleScanException exception) {


        exception.getReason();

    }

    private void onScanFinished() {

    }

    public final void startScanTwo() {
        // Same steps as startScanOne, using the second subscription, list and adapter.
        if (scanTwoSubscription != null) {
            scanTwoSubscription.dispose();
        }

        ScanSettings settings = new ScanSettings
                .Builder()
                .setScanMode(2)
                .setCallbackType(1)
                .build();

        ScanFilter filter = new ScanFilter.Builder().build();

        scanTwoSubscription = rxBleClient.scanBleDevices(settings, filter)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(this::onScanFinished)
                .subscribe(result -> addDevice2(result), throwable -> handleScanError(throwable));

    }

    private void addDevice2(ScanResult result) {
        devicesTwo.add(result);
        adapterTwo.setData(devicesTwo);
    }

    @Override
    public void initViews() {

        super.initViews();
        // Binds the buttons and lists that initData wires up.
        scanOneButton = (Button) findViewById(R.id.btnOne);
        scanTwoButton = (Button) findViewById(R.id.btnTwo);
        listOne = (RecyclerView) findViewById(R.id.rvOne);
        listTwo = (RecyclerView) findViewById(R.id.rvTwo);
    }

    @Override
    public void onDestroy() {
        // Disposing both subscriptions stops any scan still running.
        if (scanOneSubscription != null) {
            scanOneSubscription.dispose();
        }
        if (scanTwoSubscription != null) {
            scanTwoSubscription.dispose();
        }
        super.onDestroy();
    }

    @Override
    public int getLayoutId(Bundle savedInstanceState) {
        return R.layout.test_ble_search_activity;
    }

    public class DeviceAdapter extends RecyclerView.Adapter<DeviceViewHolder> {

        public List<ScanResult> devices;

        @Override
        public DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // Inflated with no parent, so the item layout's own layout params are not applied.
            View view = View.inflate(parent.getContext(), R.layout.test_item_ble_search, null);

            return new DeviceViewHolder(view);
        }

        public void setData(List<ScanResult> devices) {
            this.devices = devices;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // Reports zero rows until the first setData.
            return devices != null ? devices.size() : 0;
        }

        @Override
        public void onBindViewHolder(DeviceViewHolder holder, int position) {
            bindDevice(holder, position);
        }

        public void bindDevice(DeviceViewHolder holder, int position) {
            ScanResult scanResult = devices.get(position);
            // String.valueOf turns a missing device name into the text "null" rather than failing.
            holder.nameView.setText(String.valueOf(scanResult.getBleDevice().getName()));
        }
    }

    public class DeviceViewHolder extends RecyclerView.ViewHolder {

        public TextView nameView;

        public DeviceViewHolder(View itemView) {
            super(itemView);

            nameView = (TextView) itemView.findViewById(R.id.tvName);
        }
    }
}
