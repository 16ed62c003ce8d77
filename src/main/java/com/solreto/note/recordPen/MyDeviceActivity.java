/*
 * Lists the user's bound recording devices. On each onResume a waiting dialog is shown and
 * RecordPenPresenter is asked for all bound devices under REQUEST_CODE. The result arrives in
 * onSuccess2, replaces the devices list, and refreshList hands it to the adapter and toggles the
 * empty view. For each row, BindDeviceAdapter picks the image, the connection badge and the
 * settings screen from the device's model string. It also checks whether RecordPenService is
 * connected to the device whose IMEI is saved in preferences. loadDevices uses the presenter
 * created in bindEvents, and refreshList uses the views found in initViews and the adapter built
 * in bindEvents.
 */
package com.solreto.note.recordPen;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.solreto.note.AskApplication;
import com.solreto.note.R;
import com.solreto.note.common.WrapContentLinearLayoutManager;
import com.solreto.note.core.BaseActivity;
import com.solreto.note.core.model.BaseModel;
import com.solreto.note.recordPen.model.AllBindDevice;
import com.solreto.note.recordPen.newUI.bean.MyBluetoothDevice;
import com.solreto.note.recordPen.newUI.ui.C06DeviceInfoActivity;
import com.solreto.note.recordPen.newUI.ui.RecordPenSettingActivity;
import com.solreto.note.recordPen.presenter.imp.RecordPenPresenter;
import com.solreto.note.recordPen.service.RecordPenService;

import java.util.ArrayList;
import java.util.List;

import app.util.PrefsHelper;

public class MyDeviceActivity extends BaseActivity implements View.OnClickListener {
    @Override
    public int getLayoutId(Bundle savedInstanceState) {
        return R.layout.ac_my_devices;
    }

    public String tag = getClass().getSimpleName().toString();
    public RecyclerView recyclerView;
    public View emptyView;
    public BindDeviceAdapter bindDeviceAdapter;
    public ArrayList<AllBindDevice> devices;
    /**
     * Tags the presenter request so that onSuccess2 acts only on this response.
     */
    public final int REQUEST_CODE = 19442;
    public RecordPenPresenter presenter;

    @Override
    public void initViews() {
        recyclerView = findViewById(R.id.rvDevices);
        emptyView = findViewById(R.id.emptyView);
        findViewById(R.id.ivClose).setOnClickListener(this);
    }

    @Override
    public void initData() {

    }

    @Override
    public void bindEvents() {
        presenter = new RecordPenPresenter(this);
        initRecyclerView();
    }

    public final void initRecyclerView() {
        devices = new ArrayList<>();
        // The adapter starts with an empty list, which later results replace through setList. The
        // 1 passed to the layout manager is the value of RecyclerView.VERTICAL.
        bindDeviceAdapter = new BindDeviceAdapter(R.layout.item_all_bind_device, devices);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(activity, 1, false));
        recyclerView.setAdapter(bindDeviceAdapter);
    }


    public final void loadDevices() {
        showWaitingDialog(false);
        presenter.getAllBindDevice(REQUEST_CODE);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Loading on every resume refreshes the list when the user returns from a device screen
        // opened from a row.
        loadDevices();
    }

    @Override
    public void onSuccess2(BaseModel baseModel, int requestCode) {
        super.onSuccess2(baseModel, requestCode);
        if (requestCode == REQUEST_CODE) {
            // The response data is cast to a list of AllBindDevice and replaces the field, rather
            // than being merged into the earlier list.
            devices = (ArrayList<AllBindDevice>) baseModel.getData();
            refreshList();
        }
    }

    public final void refreshList() {
        // A null list and an empty list both show the empty view. setList still runs in that
        // branch, so rows from an earlier load do not stay on screen.
        if (devices != null && devices.size() > 0) {
            emptyView.setVisibility(View.GONE);
            bindDeviceAdapter.setList(devices);
        } else {
            bindDeviceAdapter.setList(devices);
            emptyView.setVisibility(View.VISIBLE);
        }
    }


    public class BindDeviceAdapter extends BaseQuickAdapter<AllBindDevice, BaseViewHolder> {

        public BindDeviceAdapter(int layoutResId, List<AllBindDevice> data) {
            super(layoutResId, data);
        }

        @Override
        public void convert(BaseViewHolder helper, AllBindDevice bean) {
            TextView tvDeviceName = (TextView) helper.findView(R.id.tvDeviceName);
            TextView tvDeviceNumber = (TextView) helper.findView(R.id.tvDeviceNumber);
            ImageView ivDevice = (ImageView) helper.findView(R.id.ivDevice);
            View rlDisConnect = helper.findView(R.id.rlDisConnect);
            View rlConnected = helper.findView(R.id.rlConnected);
            View rlMore = helper.findView(R.id.rlMore);


            String model = bean.getSerialNumModel();
            String sn = bean.getSerialNum();
            tvDeviceName.setText("" + model);
            tvDeviceNumber.setText("SN:" + sn);
            // A device without a model name is treated as a C06 device
            boolean isC06 = true;
            ivDevice.setImageResource(R.mipmap.ic_select_device_c06);
            // The model check ignores case, so any model containing "note" keeps the C06 image and
            // screen. Any other non-empty model switches to the S01 image and
            // RecordPenSettingActivity.
            if (!TextUtils.isEmpty(model)) {
                if (model.toLowerCase().contains("note")) {
                    ivDevice.setImageResource(R.mipmap.ic_select_device_c06);
                } else {
                    isC06 = false;
                    ivDevice.setImageResource(R.mipmap.ic_select_device_s01);
                }
            }
            //默认未连接
            rlDisConnect.setVisibility(View.VISIBLE);
            rlConnected.setVisibility(View.GONE);
            // A row shows as connected only when the service's live connection matches this row's
            // serial number.
            if (isConnected(bean.getSerialNum())) {
                rlDisConnect.setVisibility(View.GONE);
                rlConnected.setVisibility(View.VISIBLE);
            }
            // The flag is copied into a final local so the click listener below can capture it.
            boolean finalIsC06 = isC06;
            rlMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (finalIsC06) {
                        // Passing bean through putExtra requires AllBindDevice to be Serializable
                        // or Parcelable. The opened screen receives it under the key bindBean.
                        startActivity(new Intent(MyDeviceActivity.this, C06DeviceInfoActivity.class).putExtra("bindBean", bean));
                    } else {
                        startActivity(new Intent(MyDeviceActivity.this, RecordPenSettingActivity.class).putExtra("bindBean", bean));
                    }
                }
            });
        }


        /**
         * Returns true only when the service instance exists, reports a connection, and the device
         * saved in preferences has an IMEI equal to sn. If no device is saved, the result is false
         * even while the service is connected.
         */
        public final boolean isConnected(String sn) {
            if (RecordPenService.getInstance() != null && RecordPenService.getInstance().isConnected()) {
                MyBluetoothDevice device = (MyBluetoothDevice) PrefsHelper.getObject(AskApplication.getAppContext(), "askSpName", "SP_LOCAL_CONNECT_DEVICE_INFO");
                return device != null && TextUtils.equals(sn, device.getImei());
            }
            return false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // The close icon is the only view registered with this listener, and it closes the screen.
        if (v.getId() == R.id.ivClose) {
            finish();
        }
    }
}
