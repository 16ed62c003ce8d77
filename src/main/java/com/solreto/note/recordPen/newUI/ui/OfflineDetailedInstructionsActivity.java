package com.solreto.note.recordPen.newUI.ui;

import android.os.Bundle;
import android.view.View;

import com.solreto.note.R;
import com.solreto.note.core.BaseActivity;
import com.solreto.note.core.model.BaseModel;
import com.solreto.note.weight.OnOfflineSwitchView;
import com.solreto.note.weight.SIOnOfflineSwitchView;

public class OfflineDetailedInstructionsActivity extends BaseActivity implements View.OnClickListener {
    public OnOfflineSwitchView offlineSwitch;
    public OnOfflineSwitchView onlineSwitch;
    public SIOnOfflineSwitchView siOfflineSwitch;
    public SIOnOfflineSwitchView siOnlineSwitch;

    @Override
    public void bindEvents() {
    }


    @Override
    public void initData() {
        // Each offline switch is set with `true` and each online switch with `false`. The views
        // are looked up in `initViews`, so that must run before this method or these calls throw a
        // `NullPointerException`.
        offlineSwitch.setCurrentMode(true);
        onlineSwitch.setCurrentMode(false);
        siOfflineSwitch.setCurrentMode(true);
        siOnlineSwitch.setCurrentMode(false);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_back) {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        // Nothing extra is released here. The override and the `onSuccess2` below only defer to
        // `BaseActivity`.
        super.onDestroy();
    }


    @Override
    public void onSuccess2(BaseModel model, int requestId) {
        super.onSuccess2(model, requestId);
    }


    @Override
    public void initViews() {
        super.initViews();
        // The two plain switches and the two SI switches are separate view types, but all four
        // take the same `setCurrentMode(boolean)` call in `initData`.
        offlineSwitch = findViewById(R.id.offlineSwitchView);
        onlineSwitch = findViewById(R.id.onlineSwitchView);
        siOfflineSwitch = findViewById(R.id.siOfflineSwitchView);
        siOnlineSwitch = findViewById(R.id.siOnlineSwitchView);
        findViewById(R.id.img_back).setOnClickListener(this);
    }

    @Override
    public int getLayoutId(Bundle savedInstanceState) {
        return R.layout.ac_offline_detailed_instruction;
    }


}
