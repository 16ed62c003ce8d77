package com.solreto.note.recordPen.newUI.ui;

import android.os.Bundle;
import android.view.View;

import com.solreto.note.R;
import com.solreto.note.core.BaseActivity;

public class PayCommonProblemActivity extends BaseActivity implements View.OnClickListener {
    @Override
    public void bindEvents() {

    }

    @Override
    public void initData() {
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Back is the only clickable view registered in `initViews`.
        if (id == R.id.img_back) {
            finish();
        }
    }

    @Override
    public void initViews() {
        super.initViews();
        findViewById(R.id.img_back).setOnClickListener(this);
    }

    @Override
    public int getLayoutId(Bundle savedInstanceState) {
        return R.layout.ac_pay_common_problem;
    }
}
