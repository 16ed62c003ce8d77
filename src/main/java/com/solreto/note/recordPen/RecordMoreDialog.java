/*
 * Shows the details of one recording (duration, character count, audio file size, creation and
 * modification dates, address) and offers font size, copy, export, address and delete actions.
 * Callers set recordMessage and moreListener before the dialog is shown. Views are bound in
 * onContentInflated, and initData must run after that because it updates the font icons. Every
 * action is reported through moreListener.onItemClick with a code: 1 to 3 for small, normal and
 * big font, 4 for an address change, 5 for a confirmed delete, 6 for copy and 7 for export.
 */
package com.solreto.note.recordPen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solreto.note.AskApplication;
import com.solreto.note.R;
import com.solreto.note.core.BaseDialogFragment;
import com.solreto.note.recordPen.model.RecordMessage;
import com.solreto.note.recordPen.utils.TimeUtil;

import java.io.File;

import listener.OnItemClickListener;

import app.storage.MessageDatabaseHelper;
import app.util.FileUtils;
import app.util.PrefsHelper;

import app.dialog2.ConfirmDialog2;

/**
 * Serves as the click listener for every tappable view in the layout and tells them apart by view
 * id in onClick.
 */
public class RecordMoreDialog extends BaseDialogFragment implements View.OnClickListener {
    /**
     * The recording shown; while it is null, initViews leaves every detail field as the layout
     * defines it, and onActivityResult dereferences it without a check.
     */
    public RecordMessage recordMessage;
    /**
     * When null, the font buttons do nothing at all, not even saving the preference, while copy
     * and export still dismiss the dialog.
     */
    public OnItemClickListener moreListener;
    public TextView durationText;
    public TextView fontNumberText;
    public TextView fileSizeText;
    public TextView createTimeText;
    public TextView alterTimeText;
    public TextView addressText;
    public ImageView fontLessIcon;
    public ImageView fontNormalIcon;
    public ImageView fontAddIcon;
    public View copyLayout;
    public View exportLayout;

    /**
     * Created in initData, so onActivityResult relies on initData having run first.
     */
    public MessageDatabaseHelper recordStore = null;

    @Override
    public void onContentInflated(View view) {
        super.onContentInflated(view);
        durationText = view.findViewById(R.id.tvDuration);
        fontNumberText = view.findViewById(R.id.tvFontNumber);
        fileSizeText = view.findViewById(R.id.tvFileSize);
        createTimeText = view.findViewById(R.id.tvCreateTime);
        alterTimeText = view.findViewById(R.id.tvAlterTime);
        addressText = view.findViewById(R.id.tvAddress);
        fontLessIcon = view.findViewById(R.id.ivFontLess);
        fontNormalIcon = view.findViewById(R.id.ivFontNormal);
        fontAddIcon = view.findViewById(R.id.ivFontAdd);
        copyLayout = view.findViewById(R.id.llCopy);
        exportLayout = view.findViewById(R.id.llExport);
        // The cancel row and the background view both lead to dismiss in onClick.
        view.findViewById(R.id.rlCancel).setOnClickListener(this);
        view.findViewById(R.id.ivFontLess).setOnClickListener(this);
        view.findViewById(R.id.ivFontNormal).setOnClickListener(this);
        view.findViewById(R.id.ivFontAdd).setOnClickListener(this);
        view.findViewById(R.id.llAddress).setOnClickListener(this);
        view.findViewById(R.id.rlDelete).setOnClickListener(this);
        view.findViewById(R.id.llCopy).setOnClickListener(this);
        view.findViewById(R.id.llExport).setOnClickListener(this);
        view.findViewById(R.id.bgview).setOnClickListener(this);
    }

    @Override
    public int getLayoutId(Bundle savedInstanceState) {
        return R.layout.dialog_recording_more;
    }

    @Override
    public void initViews() {
        if (recordMessage != null) {
            durationText.setText(TimeUtil.longToString(recordMessage.getSeconds()));
            // Shows the length of the content string followed by the localized word unit, e.g. 120
            // characters gives 120 plus that suffix.
            fontNumberText.setText(recordMessage.getContent().length() + getString(R.string.text_word));

            // Private app storage is checked before the shared record location; if neither holds a
            // file, the size text keeps its layout default.
            if (FileUtils.hasPrivateRecordFile(recordMessage, AskApplication.getInstance())) {
                String recordPath = FileUtils.getPrivateRecordPath(recordMessage.getCliendId(), AskApplication.getInstance());
                fileSizeText.setText(FileUtils.formatFileSize(new File(recordPath).length()));
            } else if (FileUtils.hasRecordFile(recordMessage)) {
                String recordPath = FileUtils.getRecordPath(recordMessage.getCliendId());
                fileSizeText.setText(FileUtils.formatFileSize(new File(recordPath).length()));
            }

            // The creation date is formatted from the client id value, while the modification date
            // comes from the update time.
            String createDate = TimeUtil.getDateString(recordMessage.getCliendId());
            String modifyDate = TimeUtil.getUpdateDate(recordMessage.getUpdateTime());
            createTimeText.setText(createDate);
            // When the formatted update time is empty, the modification row repeats the creation
            // date.
            if (TextUtils.isEmpty(modifyDate)) {
                alterTimeText.setText(createDate);
            } else {
                alterTimeText.setText(modifyDate);
            }
            addressText.setText(recordMessage.getAddress());
        }
    }

    @Override
    public void initData() {
        recordStore = new MessageDatabaseHelper(AskApplication.getInstance());
        updateFontSizeIcons();
    }

    @Override
    public void setFullScreenStyle() {
        setStyle(STYLE_NORMAL, R.style.RecordTypeDialog);
    }

    @Override
    public void setTransparentBackground() {
        getDialog().getWindow().setBackgroundDrawableResource(R.color.translucent20);
    }

    /**
     * The stored size defaults to normal; all three icons are first reset to unselected, so at
     * most one shows as selected, and an unrecognised value leaves none selected.
     */
    public void updateFontSizeIcons() {
        String curFontSize = PrefsHelper.getStringOrDefault("askSpName", "SP_BLE_RECORD_FONT_SIZE", "SP_BLE_RECORD_FONT_SIZE_NORMAL");
        fontLessIcon.setImageResource(R.mipmap.ic_recording_more_font_less);
        fontNormalIcon.setImageResource(R.mipmap.ic_recording_more_font_normal);
        fontAddIcon.setImageResource(R.mipmap.ic_recording_more_font_add);
        if ("SP_BLE_RECORD_FONT_SIZE_SMALL".equals(curFontSize)) {
            fontLessIcon.setImageResource(R.mipmap.ic_recording_more_font_less_sel);
        } else if ("SP_BLE_RECORD_FONT_SIZE_NORMAL".equals(curFontSize)) {
            fontNormalIcon.setImageResource(R.mipmap.ic_recording_more_font_normal_sel);
        } else if ("SP_BLE_RECORD_FONT_SIZE_BIG".equals(curFontSize)) {
            fontAddIcon.setImageResource(R.mipmap.ic_recording_more_font_add_sel);
        }
    }

    /**
     * Sends a broadcast that carries only the action, with no extras.
     */
    public void sendAction(String action) {
        Intent intent = new Intent(action);
        getContext().sendBroadcast(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // Request code 12 carries the chosen address; only the "Address" extra is shown,
            // stored on the record and written to the database.
            if (requestCode == 12) {
                data.getStringExtra("DetailedAddress");
                String address = data.getStringExtra("Address");
                data.getStringExtra("Ing");
                data.getStringExtra("Iat");
                addressText.setText(address);
                recordMessage.setAddress(address);
                // Writes the record's current name back unchanged together with the new address.
                recordStore.updateNameAndAddress(recordMessage.getId(), recordMessage.getName(), address);
                if (moreListener != null) {
                    // Reports code 4 with a null view, because no clicked view belongs to this
                    // result.
                    moreListener.onItemClick(null, 4);
                }
                // Broadcasts so that other screens listening for this action reload the record.
                sendAction("ACTION_RECORD_PEN_RECORD_REFRESH");
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ivFontLess) {
            if (moreListener != null) {
                // The preference is written before the listener runs, so the listener can read the
                // new size; the normal branch calls the listener before refreshing the icons, but
                // the preference is already saved by then.
                PrefsHelper.putString("askSpName", "SP_BLE_RECORD_FONT_SIZE", "SP_BLE_RECORD_FONT_SIZE_SMALL");
                updateFontSizeIcons();
                moreListener.onItemClick(view, 1);
            }
        } else if (view.getId() == R.id.ivFontNormal) {
            if (moreListener != null) {
                PrefsHelper.putString("askSpName", "SP_BLE_RECORD_FONT_SIZE", "SP_BLE_RECORD_FONT_SIZE_NORMAL");
                moreListener.onItemClick(view, 2);
                updateFontSizeIcons();
            }
        } else if (view.getId() == R.id.ivFontAdd) {
            if (moreListener != null) {
                PrefsHelper.putString("askSpName", "SP_BLE_RECORD_FONT_SIZE", "SP_BLE_RECORD_FONT_SIZE_BIG");
                updateFontSizeIcons();
                moreListener.onItemClick(view, 3);
            }
        } else if (view.getId() == R.id.llAddress) {
            // Clicks on the address row are consumed without action.
        } else if (view.getId() == R.id.rlDelete) {
            showDeleteDialog();
        } else if (view.getId() == R.id.rlCancel || view.getId() == R.id.bgview) {
            dismiss();
        } else if (view.getId() == R.id.llCopy) {
            // Copy and export close the dialog even when no listener is set.
            if (moreListener != null) {
                moreListener.onItemClick(view, 6);
            }
            dismiss();
        } else if (view.getId() == R.id.llExport) {
            if (moreListener != null) {
                moreListener.onItemClick(view, 7);
            }
            dismiss();
        }
    }

    /**
     * Builds a confirmation dialog with no title. The left button only closes the confirmation;
     * the right button closes it and then passes the delete on to the listener.
     */
    public final void showDeleteDialog() {
        final ConfirmDialog2 confirmDialog = new ConfirmDialog2(getContext());
        confirmDialog.getTitleView().setVisibility(View.GONE);
        confirmDialog.getContentView().setText(getString(R.string.text_record_all_delete_dialog_content));
        confirmDialog.getLeftButton().setText(getString(R.string.text_record_all_delete_dialog_left_btn));
        confirmDialog.getRightButton().setText(getString(R.string.text_record_all_delete_dialog_right_btn));
        confirmDialog.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.cancel();
            }
        });

        confirmDialog.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.cancel();
                // Without a listener, confirming only closes the confirmation, and this dialog
                // stays open.
                if (moreListener != null) {
                    // This dialog is dismissed before code 5 is reported, so the listener gets the
                    // delete once the sheet is already closing.
                    RecordMoreDialog.this.dismiss();
                    moreListener.onItemClick(v, 5);
                }
            }
        });
        confirmDialog.show();
    }
}
