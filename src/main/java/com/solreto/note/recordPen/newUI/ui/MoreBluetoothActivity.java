/*
 * Shows the more-Bluetooth-devices layout, and its only handled control, the ivClose icon,
 * finishes the screen.
 */
package com.solreto.note.recordPen.newUI.ui;

import android.os.Bundle;
import android.view.View;

import com.solreto.note.R;
import com.solreto.note.core.BaseActivity;

public class MoreBluetoothActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public int getLayoutId(Bundle savedInstanceState) {
        return R.layout.ac_more_bluetooth_devices;
    }

    @Override
    public void initViews() {
        super.initViews();

        //设置点击事件
        findViewById(R.id.ivClose).setOnClickListener(this);
    }

    @Override
    public void initData() {

    }

    @Override
    public void bindEvents() {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ivClose) {
            finish();
        }
    }
}
