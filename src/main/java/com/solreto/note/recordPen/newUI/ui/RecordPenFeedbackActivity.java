package com.solreto.note.recordPen.newUI.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.solreto.note.R;
import com.solreto.note.core.BaseActivity;
import com.solreto.note.core.model.BaseModel;
import com.solreto.note.recordPen.presenter.imp.RecordPenPresenter;

import java.util.ArrayList;

import app.util.ToastUtil;

public class RecordPenFeedbackActivity extends BaseActivity implements TextWatcher, View.OnClickListener {
    public EditText feedbackEdit;
    public EditText phoneEdit;
    public TextView countText;

    public CheckBox option1Box;
    public CheckBox option2Box;
    public CheckBox option3Box;
    public CheckBox option4Box;
    public CheckBox option5Box;

    public RecordPenPresenter presenter;
    /**
     * Holds a 1-based option number, or -1 when no row has been chosen; -1 is still sent as "-1".
     */
    public int selectedOption = -1; // 默认没有选择
    /**
     * The list order defines the index that `selectOption` receives: index 0 is `option1Box`, and
     * so on. It is filled in `initData`, so the boxes must already be bound by `initViews`.
     */
    public ArrayList<CheckBox> optionBoxes = new ArrayList<>(); // 选项CheckBox列表
    public final int feedbackRequestId = 1294;

    @Override
    public void bindEvents() {
        presenter = new RecordPenPresenter(this);
    }

    @Override
    public void initData() {
        feedbackEdit.addTextChangedListener(this);

        // 初始化选项CheckBox列表
        optionBoxes.add(option1Box);
        optionBoxes.add(option2Box);
        optionBoxes.add(option3Box);
        optionBoxes.add(option4Box);
        optionBoxes.add(option5Box);

    }

    // 选择选项时的处理
    public final void selectOption(int index) {
        // Every box is reset each time, which makes the choice exclusive. Example:
        // `selectOption(2)` checks only the third box and sets `selectedOption` to 3. An index
        // outside 0–4 unchecks all boxes and leaves `selectedOption` at its previous value.
        for (int i = 0; i < optionBoxes.size(); i++) {
            CheckBox box = optionBoxes.get(i);
            if (index == i) {
                box.setChecked(true);
                selectedOption = i + 1; // 选项从1开始
            } else {
                box.setChecked(false);
            }
        }
    }


    public final void submitFeedback() {
        String feedback = feedbackEdit.getText().toString();
        String contact = phoneEdit.getText().toString();

        // Both checks look only for an empty string, so text made of spaces still passes. Text is
        // checked before contact, so when both are empty only the content toast appears.
        if (TextUtils.isEmpty(feedback)) {
            ToastUtil.getInstance().show(this, getString(R.string.text_user_feedback_lack_content));
            return;
        }

        if (TextUtils.isEmpty(contact)) {
            ToastUtil.getInstance().show(this, getString(R.string.text_user_feedback_lack_phone));
            return;
        }

        // The dialog stays open until the base class handles the response. Only success with id
        // 1294 finishes the screen here.
        showWaitingDialog(true);
        presenter.userFeedback(feedbackRequestId, feedback, String.valueOf(selectedOption), contact);
    }

    @Override
    public void afterTextChanged(Editable s) {

        // Example: typing "hello" sets the counter to "5/200". The counter only reports the
        // length; this method does not cut the text.
        if (TextUtils.isEmpty(s)) {
            countText.setText("0/200");
            return;
        }
        // 获取输入框中的字符数
        int charCount = s.length();
        // 更新UI
        countText.setText(charCount + "/200");
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_back) {
            finish();
        } else if (id == R.id.rlOne) {
            selectOption(0);
        } else if (id == R.id.rlTwo) {
            selectOption(1);
        } else if (id == R.id.rlThree) {
            selectOption(2);
        } else if (id == R.id.rlFlour) {
            // The view id is spelled `rlFlour` in the layout, and it is the fourth row, index 3.
            selectOption(3);
        } else if (id == R.id.rlFive) {
            selectOption(4);
        } else if (id == R.id.rlComplete) {
            submitFeedback();
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }


    @Override
    public void onSuccess2(BaseModel model, int requestId) {
        super.onSuccess2(model, requestId);
        // Other request ids fall through to the superclass only.
        if (requestId == feedbackRequestId) {
            ToastUtil.getInstance().show(this, getString(R.string.text_user_feedback_submit_success));
            finish();
        }
    }

    @Override
    public void initViews() {
        super.initViews();
        countText = findViewById(R.id.tvNumber);
        feedbackEdit = findViewById(R.id.etFeed);
        phoneEdit = findViewById(R.id.etPhone);
        option1Box = findViewById(R.id.checkbox1);
        option2Box = findViewById(R.id.checkbox2);
        option3Box = findViewById(R.id.checkbox3);
        option4Box = findViewById(R.id.checkbox4);
        option5Box = findViewById(R.id.checkbox5);
        findViewById(R.id.img_back).setOnClickListener(this);
        findViewById(R.id.rlOne).setOnClickListener(this);
        findViewById(R.id.rlTwo).setOnClickListener(this);
        findViewById(R.id.rlThree).setOnClickListener(this);
        findViewById(R.id.rlFlour).setOnClickListener(this);
        findViewById(R.id.rlFive).setOnClickListener(this);
        findViewById(R.id.rlComplete).setOnClickListener(this);
    }

    @Override
    public int getLayoutId(Bundle savedInstanceState) {
        return R.layout.ac_record_feedback;
    }
}
