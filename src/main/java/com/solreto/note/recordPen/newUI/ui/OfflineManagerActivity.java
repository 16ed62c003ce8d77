package com.solreto.note.recordPen.newUI.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.solreto.note.R;
import com.solreto.note.core.BaseActivity;
import com.solreto.note.core.model.BaseModel;
import com.solreto.note.recordPen.utils.OfflineOpenManager;

import java.util.ArrayList;

import app.util.PrefsHelper;

public class OfflineManagerActivity extends BaseActivity implements View.OnClickListener {

    public ImageView switchImage;

    /**
     * Mirrors the stored preference. It is loaded in `syncSwitchState` and flipped only in
     * `toggleOfflineMode`, which writes it back at once.
     */
    public boolean useOffline;
    public final long debounceMs = 700;
    /**
     * Time of the last accepted switch tap. With `debounceMs`, it drops taps that arrive within
     * 700 ms of the previous one.
     */
    public volatile long lastToggleTime = 0;

    @Override
    public void bindEvents() {
        syncSwitchState();
    }

    public final void syncSwitchState() {
        // The file name and key must match the ones in `toggleOfflineMode`. The value defaults to
        // off when nothing has been stored yet.
        useOffline = PrefsHelper.getBoolean("askSpName", "sp_use_offline_engine", false);
        if (useOffline) {
            switchImage.setImageResource(R.mipmap.ic_switch_open);
        } else {
            switchImage.setImageResource(R.mipmap.ic_switch_close);
        }
    }


    @Override
    public void initData() {
    }

    private synchronized void showOfflineHint() {
    }

    private synchronized void toggleOfflineMode() {
        new ArrayList<>();
        // The check applies only when switching on; switching off always goes through. When it
        // fails, `RechargeNewActivity` opens with request code 102, and `useOffline`, the
        // preference and the image all stay unchanged.
        if (!useOffline && !OfflineOpenManager.getInstance().canUsedOffline()) {
            startActivityForResult(new Intent(this, RechargeNewActivity.class), 102);
            return;
        }

        useOffline = !useOffline;
        // The new value is saved before the image and the manager are updated, so a later
        // `syncSwitchState` reads the same value.
        PrefsHelper.putBoolean("askSpName", "sp_use_offline_engine", useOffline);

        if (useOffline) {
            switchImage.setImageResource(R.mipmap.ic_switch_open);
            // Only the switch to offline calls `openOfflineChangeLang`. Both directions then pass
            // the new value to `notifyService`.
            OfflineOpenManager.getInstance().openOfflineChangeLang();
        } else {
            switchImage.setImageResource(R.mipmap.ic_switch_close);
        }

        OfflineOpenManager.getInstance().notifyService(useOffline);
    }

    @Override
    public void onFailure2(int flag, String message, int requestId) {
        super.onFailure2(flag, message, requestId);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_back) {
            finish();
        } else if (id == R.id.ivOfflineHint) {
            showOfflineHint();
        } else if (id == R.id.ivOfflineSwitch) {
            // Example: a tap at 1000 ms is accepted and the time is stored after the toggle. A tap
            // at 1500 ms (500 < 700) is ignored, and one at 1800 ms (800) goes through. The stamp
            // is also updated when the toggle redirected to recharge.
            if (System.currentTimeMillis() - lastToggleTime < debounceMs) return;
            toggleOfflineMode();
            lastToggleTime = System.currentTimeMillis();
        } else if (id == R.id.purchaseView) {
            startActivity(new Intent(OfflineManagerActivity.this, OfflinePurchaseDownloadActivity.class));
        } else if (id == R.id.cardPurchaseView) {
            startActivity(new Intent(OfflineManagerActivity.this, CardExchangeActivity.class));
        } else if (id == R.id.rechargeView) {
            startActivity(new Intent(OfflineManagerActivity.this, RechargeNewActivity.class));
        } else if (id == R.id.instructionsView) {
            startActivity(new Intent(OfflineManagerActivity.this, OfflineDetailedInstructionsActivity.class));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onError(int flag) {
        super.onError(flag);
    }

    @Override
    public void onSuccess2(BaseModel model, int requestId) {
        super.onSuccess2(model, requestId);
    }


    @Override
    public void initViews() {
        super.initViews();
        switchImage = findViewById(R.id.ivOfflineSwitch);
        findViewById(R.id.img_back).setOnClickListener(this);
        findViewById(R.id.ivOfflineSwitch).setOnClickListener(this);
        findViewById(R.id.ivOfflineHint).setOnClickListener(this);
        findViewById(R.id.purchaseView).setOnClickListener(this);
        findViewById(R.id.cardPurchaseView).setOnClickListener(this);
        findViewById(R.id.rechargeView).setOnClickListener(this);
        findViewById(R.id.instructionsView).setOnClickListener(this);
    }

    @Override
    public int getLayoutId(Bundle savedInstanceState) {
        return R.layout.ac_offline_manager;
    }


}
