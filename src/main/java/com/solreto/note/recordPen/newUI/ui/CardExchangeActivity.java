package com.solreto.note.recordPen.newUI.ui;

import android.os.Bundle;
import android.view.View;

import com.solreto.note.R;
import com.solreto.note.core.BaseActivity;

/**
 * The recharge card exchange page, opened from the offline manager's card row. It shows the page
 * with its back button.
 */
public class CardExchangeActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public int getLayoutId(Bundle savedInstanceState) {
        return R.layout.ac_card_exchange;
    }

    @Override
    public void initViews() {
        super.initViews();
        findViewById(R.id.img_back).setOnClickListener(this);
    }

    @Override
    public void initData() {
    }

    @Override
    public void bindEvents() {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_back) {
            finish();
        }
    }
}
