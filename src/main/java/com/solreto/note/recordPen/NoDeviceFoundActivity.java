/*
 * Shows the "no device found" help screen, which offers a Chinese and an English image. bindEvents
 * shows the Chinese image and hides the English one only when the stored default language is
 * exactly "zh_CN"; for any other value the layout's own visibility stays. It needs initViews to
 * have found both images first, and the back button closes the screen.
 */
package com.solreto.note.recordPen;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.solreto.note.R;
import com.solreto.note.core.BaseActivity;

import app.util.PrefsHelper;

public class NoDeviceFoundActivity extends BaseActivity implements View.OnClickListener {
    public ImageView zhImage;
    public ImageView enImage;

    @Override
    public void initData() {

    }

    @Override
    public int getLayoutId(Bundle savedInstanceState) {
        return R.layout.ac_no_found_device;
    }

    @Override
    public void bindEvents() {
        String defaultLanguage = PrefsHelper.getString("askSpName", "defaultLanguage");
        if (TextUtils.equals(defaultLanguage, "zh_CN")) {
            zhImage.setVisibility(View.VISIBLE);
            enImage.setVisibility(View.GONE);
        }
    }

    @Override
    public void initViews() {
        super.initViews();
        zhImage = findViewById(R.id.ivZhImage);
        enImage = findViewById(R.id.ivEnImage);
        findViewById(R.id.img_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.img_back) {
            finish();
        }
    }

}
