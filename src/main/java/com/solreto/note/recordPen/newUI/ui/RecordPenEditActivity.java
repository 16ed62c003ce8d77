package com.solreto.note.recordPen.newUI.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.solreto.note.R;
import com.solreto.note.core.BaseActivity;
import com.solreto.note.recordPen.model.RecordMessage;

import app.storage.MessageDatabaseHelper;

public class RecordPenEditActivity extends BaseActivity implements View.OnClickListener {
    public MessageDatabaseHelper editHelper;
    public RecordMessage recordMessage;
    public EditText contentEdit;
    public boolean editTrans;


    @Override
    public void bindEvents() {
        // Without a message the box stays empty and `editTrans` keeps its default of false.
        recordMessage = (RecordMessage) getIntent().getSerializableExtra("recordMessage");
        if (recordMessage == null) {
            return;
        }
        editTrans = getIntent().getBooleanExtra("editTrans", false);
        if (editTrans) {
            contentEdit.setText(recordMessage.getTransContent());
        } else {
            contentEdit.setText(recordMessage.getContent());
        }
        // Puts the cursor after the loaded text. For example, content "note" gives selection 4.
        contentEdit.setSelection(contentEdit.getText().toString().length());
    }

    @Override
    public void initData() {
        editHelper = new MessageDatabaseHelper(getApplicationContext());
        contentEdit.setSelection(contentEdit.getText().toString().length());
        // The 200 ms delay lets the window settle before focus is requested and the soft keyboard
        // is asked to show. `inputMethodManager` comes from `BaseActivity`.
        contentEdit.postDelayed(new Runnable() {
            @Override
            public void run() {
                contentEdit.requestFocus();
                inputMethodManager.showSoftInput(contentEdit, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 200);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_back) {
            finish();
        } else if (id == R.id.tvSave) {
            String content = contentEdit.getText().toString();
            // The same flag that chose the field in `bindEvents` decides which field the edited
            // text replaces, so the other field is kept as loaded.
            if (editTrans) {
                recordMessage.setTransContent(content);
            } else {
                recordMessage.setContent(content);
            }

            // The edited message is saved, and the caller gets it with the flag telling which
            // field changed. The broadcast tells "ACTION_RECORD_PEN_RECORD_REFRESH" listeners to
            // reload.
            Intent intent = new Intent();
            intent.putExtra("recordMessage", recordMessage);
            intent.putExtra("editTrans", editTrans);
            // The database is updated before the broadcast, so any listener that reloads on it
            // sees the saved text.
            editHelper.updateMessage(recordMessage);
            activity.sendBroadcast(new Intent("ACTION_RECORD_PEN_RECORD_REFRESH"));
            // The result is set before `finish()` so that it reaches the caller.
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void initViews() {
        super.initViews();
        contentEdit = findViewById(R.id.etContent);
        findViewById(R.id.img_back).setOnClickListener(this);
        findViewById(R.id.tvSave).setOnClickListener(this);
    }

    @Override
    public int getLayoutId(Bundle savedInstanceState) {
        return R.layout.ac_record_pen_edit;
    }

}
