/*
 * Sends the PIN typed on this page to the server through
 * OfflinePurchaseDownloadPresenter.tansExchange, tagged with a request code. Clicks on the back
 * arrow and the exchange button are routed through one onClick. The reply comes back through the
 * base class's onSuccess2 and is matched by that code.
 */
package com.solreto.note.recordPen.newUI.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.solreto.note.R;
import com.solreto.note.core.BaseActivity;
import com.solreto.note.core.model.BaseModel;
import com.solreto.note.recordPen.presenter.imp.OfflinePurchaseDownloadPresenter;

import app.util.ToastUtil;

/**
 * The recharge card exchange page, opened from the offline manager's card row. The PIN typed in
 * is sent with tansExchange; the server's message is shown whether the card is taken or refused
 * (a refusal reaches the base class's onFailure2).
 */
public class CardExchangeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code of the exchange call; onSuccess2 shows a message only for replies that carry
     * this code.
     */
    private final int requestExchange = 1050;
    private OfflinePurchaseDownloadPresenter presenter;
    private EditText etPinNum;

    @Override
    public int getLayoutId(Bundle savedInstanceState) {
        return R.layout.ac_card_exchange;
    }

    @Override
    public void initViews() {
        super.initViews();
        etPinNum = findViewById(R.id.etPinNum);
        findViewById(R.id.img_back).setOnClickListener(this);
        findViewById(R.id.tvExchange).setOnClickListener(this);
    }

    @Override
    public void initData() {
        // The presenter is given this activity, and its results come back through the base class's
        // callbacks.
        presenter = new OfflinePurchaseDownloadPresenter(this);
    }

    @Override
    public void bindEvents() {
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_back) {
            finish();
        } else if (id == R.id.tvExchange) {
            exchangeCard();
        }
    }

    /**
     * 兑换充值卡
     */
    public final void exchangeCard() {
        // Surrounding spaces are trimmed, so input made only of spaces counts as empty and nothing
        // is sent.
        String pinNum = etPinNum.getText().toString().trim();
        if (TextUtils.isEmpty(pinNum)) {
            ToastUtil.getInstance().show(this, getString(R.string.pay_card_exchange_pin_empty));
            return;
        }
        presenter.tansExchange(requestExchange, pinNum);
    }

    @Override
    public void onSuccess2(BaseModel baseModel, int requestCode) {
        // The base class sees the reply first; only then is the server's message shown for the
        // exchange request.
        super.onSuccess2(baseModel, requestCode);
        if (requestCode == requestExchange) {
            showMessage(baseModel.getMessage());
        }
    }
}
