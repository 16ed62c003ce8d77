/*
 * Activity with no data loading or event wiring that only supplies the ac_device_info layout to
 * BaseActivity.
 */
package com.solreto.note.recordPen;

import android.os.Bundle;

import com.solreto.note.R;
import com.solreto.note.core.BaseActivity;

public class UIActivity extends BaseActivity {

    @Override
    public void initData() {
    }

    @Override
    public void bindEvents() {
    }

    @Override
    public int getLayoutId(Bundle savedInstanceState) {
        return R.layout.ac_device_info;
    }
}
