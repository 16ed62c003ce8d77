/*
 * Shows the text content of recording messages in a list and lets each entry be edited in place.
 * convert sets the text, sizes it from the SP_BLE_RECORD_FONT_SIZE preference and wires the edit
 * icon to openEditDialog. Saving trims the input and writes it to the item, to databaseHelper and
 * to the row's TextView, then broadcasts ACTION_RECORD_PEN_RECORD_REFRESH. The public context and
 * databaseHelper fields must be set before a dialog is opened or saved.
 */
package com.solreto.note.recordPen.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.solreto.note.R;
import com.solreto.note.recordPen.model.RecordMessage;

import app.dialog2.PrivacyDialog;
import app.storage.MessageDatabaseHelper;
import app.util.PrefsHelper;

public class RecordingPlayAdapter extends BaseQuickAdapter<RecordMessage, BaseViewHolder> {


    public MessageDatabaseHelper databaseHelper;
    public Context context;

    @Override
    public void convert(BaseViewHolder helper, RecordMessage item) {
        TextView contentText = helper.getView(R.id.tvContent);
        ImageView editIcon = helper.getView(R.id.ivEdit);
        contentText.setText(item.getContent());

        // Normal (also the default when nothing is stored) is 16 sp, big is 20 and small is 12;
        // any other stored value leaves the current size unchanged.
        String fontSize = PrefsHelper.getStringOrDefault("askSpName", "SP_BLE_RECORD_FONT_SIZE", "SP_BLE_RECORD_FONT_SIZE_NORMAL");
        if ("SP_BLE_RECORD_FONT_SIZE_NORMAL".equals(fontSize)) {

            contentText.setTextSize(16);
        } else if ("SP_BLE_RECORD_FONT_SIZE_BIG".equals(fontSize)) {
            contentText.setTextSize(20);
        } else if ("SP_BLE_RECORD_FONT_SIZE_SMALL".equals(fontSize)) {
            contentText.setTextSize(12);
        }

        editIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openEditDialog(item, contentText);
            }
        });
    }


    public final void openEditDialog(RecordMessage item, TextView contentText) {

        // The dialog layout is inflated with no parent, and its fields are then found through the
        // dialog.
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_recording_content_edit, null);
        PrivacyDialog dialog = new PrivacyDialog(context);
        dialog.setContentView(contentView);
        EditText etContent = dialog.findViewById(R.id.etContent);
        etContent.setText(item.getContent());
        TextView tvCancel = dialog.findViewById(R.id.tvCancel);
        TextView tvOk = dialog.findViewById(R.id.tvOk);

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // The trimmed text is saved even when it is empty.
                String content = etContent.getText().toString().trim();
                item.setContent(content);
                databaseHelper.updateContent(item.getId(), content);
                contentText.setText(content);
                Intent intent = new Intent("ACTION_RECORD_PEN_RECORD_REFRESH");
                context.sendBroadcast(intent);
            }
        });
        dialog.show();
    }

    /**
     * Protected: passes layout id 0 and no data to the base adapter, so only this package or a
     * subclass can create one.
     */
    protected RecordingPlayAdapter() {
        super(0, null);
    }
}
