/*
 * Shows the user's VIP card details. `initData` creates the pay presenter and `bindEvents` uses it
 * to ask for the card under request id 839. The matching `onSuccess2` answer fills three text
 * views, which `initViews` must have looked up first. This relies on `BaseActivity` calling
 * `initViews`, then `initData`, then `bindEvents`.
 */
package com.solreto.note.recordPen.newUI.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solreto.note.R;
import com.solreto.note.core.BaseActivity;
import com.solreto.note.core.model.BaseModel;
import com.solreto.note.pay.ImplPayPresenter;
import com.solreto.note.recordPen.model.VipCardMode;

public class MyPrivilegeActivity extends BaseActivity implements View.OnClickListener {
    public ImplPayPresenter payPresenter;
    /**
     * Tags the card query so `onSuccess2` can pick out its answer from any other response the base
     * class delivers.
     */
    public final int vipCardRequestId = 839;

    @Override
    public void bindEvents() {
        // `payPresenter` is built in `initData`, so this works only if `initData` has already run.
        payPresenter.queryVipCard(vipCardRequestId);
    }

    @Override
    public void initData() {
        payPresenter = new ImplPayPresenter(this);
    }

    public TextView yearView;
    public TextView minuteView;
    public TextView monthView;

    public final void showVipCard(VipCardMode vipCardMode) {
        // A missing card leaves the three views showing whatever the layout put there.
        if (vipCardMode == null) {
            return;
        }
        yearView.setText(String.valueOf(vipCardMode.getValidDateTime()));
        minuteView.setText(String.valueOf(vipCardMode.getTimeLength()));
        monthView.setText(String.valueOf(vipCardMode.getTimeLengthOfMonth()));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_back) {
            finish();
        }
    }

    @Override
    public void onSuccess2(BaseModel model, int requestId) {
        super.onSuccess2(model, requestId);
        // Responses with any other id are left to the superclass.
        if (requestId == vipCardRequestId) {
            // The cast assumes that a response tagged 839 always carries a `VipCardMode`.
            VipCardMode vipCardMode = (VipCardMode) model.getData();
            showVipCard(vipCardMode);
        }
    }

    @Override
    public void initViews() {
        super.initViews();
        yearView = findViewById(R.id.tvYear);
        minuteView = findViewById(R.id.tvMinute);
        monthView = findViewById(R.id.tvMonth);
        findViewById(R.id.img_back).setOnClickListener(this);
    }

    @Override
    public int getLayoutId(Bundle savedInstanceState) {
        return R.layout.ac_my_privilege;
    }
}
