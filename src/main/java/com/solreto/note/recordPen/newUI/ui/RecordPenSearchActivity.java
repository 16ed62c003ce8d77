package com.solreto.note.recordPen.newUI.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.solreto.note.R;
import com.solreto.note.common.WrapContentLinearLayoutManager;
import com.solreto.note.core.BaseActivity;
import com.solreto.note.recordPen.adapter.AllRecordingAdapter;

import java.util.ArrayList;

import app.util.ToastUtil;

public class RecordPenSearchActivity extends BaseActivity implements TextWatcher, View.OnClickListener {
    public EditText searchEdit;
    public RecyclerView resultList;
    public ImageView clearButton;
    public AllRecordingAdapter adapter;


    @Override
    public void bindEvents() {
        // The adapter starts with a fresh empty list; this class never adds items to it.
        ArrayList data = new ArrayList<>();
        adapter = new AllRecordingAdapter(activity, data);
        resultList.setAdapter(adapter);
    }

    @Override
    public void initData() {
        // Adding the listener here needs `searchEdit` to be bound first in `initViews`.
        searchEdit.addTextChangedListener(this);
        resultList.setLayoutManager(new WrapContentLinearLayoutManager(activity, RecyclerView.VERTICAL, false));
    }

    public final void showMessage(String message) {
        ToastUtil.getInstance().show(this, message);
    }


    @Override
    public void afterTextChanged(Editable s) {
        // Trimming hides the clear icon for whitespace-only input. For example, "  " becomes empty
        // and the icon goes to `GONE`.
        String text = s.toString().trim();
        if (TextUtils.isEmpty(text)) {
            clearButton.setVisibility(View.GONE);
        } else {
            clearButton.setVisibility(View.VISIBLE);
        }

        // This runs on every edit, including the clear that the cancel icon triggers, and then the
        // text shown is empty.
        showMessage(text);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }


    @Override
    public void finish() {
        super.finish();
        // Runs after `super.finish()` on every close, whether from the cancel button or a system
        // finish. No enter animation is set (0), and `anim_search_exit` is used for the exit.
        overridePendingTransition(0, R.anim.anim_search_exit);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tvCancel) {
            finish();
        } else if (id == R.id.iv_search_cancel) {
            // Clearing the text fires `afterTextChanged`, which hides this same icon.
            searchEdit.setText("");
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void initViews() {
        super.initViews();
        searchEdit = findViewById(R.id.etSearch);
        resultList = findViewById(R.id.recyclerView);
        clearButton = findViewById(R.id.iv_search_cancel);
        findViewById(R.id.tvCancel).setOnClickListener(this);
        findViewById(R.id.iv_search_cancel).setOnClickListener(this);
    }

    @Override
    public int getLayoutId(Bundle savedInstanceState) {
        return R.layout.ac_record_pen_search_record;
    }

}
