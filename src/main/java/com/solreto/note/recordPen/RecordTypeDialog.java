/*
 * Shows a chooser of record types and reports the picked type as a number code to typeListener,
 * then dismisses itself. The recording row is refused with a toast whenever the pen service is
 * missing or reports no device connection. The connected flag only drives how the recording row
 * looks. initData applies it once the views exist, and setConnected re-applies it while the
 * fragment is attached.
 */
package com.solreto.note.recordPen;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solreto.note.AskApplication;
import com.solreto.note.R;
import com.solreto.note.core.BaseDialogFragment;
import com.solreto.note.recordPen.service.RecordPenService;

import app.util.ToastUtil;

import listener.OnItemClickListener;

public class RecordTypeDialog extends BaseDialogFragment implements View.OnClickListener {
    /**
     * May stay null: option rows still dismiss the dialog, they just report nothing.
     */
    public OnItemClickListener typeListener;
    public ImageView recordIcon;
    public TextView recordText;
    /**
     * Set through setConnected before showing, this is read in initData to pick the recording
     * row's icon and text color.
     */
    public boolean connected;

    @Override
    public void onContentInflated(View contentView) {
        super.onContentInflated(contentView);
        contentView.findViewById(R.id.ivClose).setOnClickListener(this);
        contentView.findViewById(R.id.llInterpretation).setOnClickListener(this);
        contentView.findViewById(R.id.llTranslation).setOnClickListener(this);
        contentView.findViewById(R.id.llRecording).setOnClickListener(this);
        contentView.findViewById(R.id.bgview).setOnClickListener(this);
        contentView.findViewById(R.id.llImport).setOnClickListener(this);

    }

    @Override
    public int getLayoutId(Bundle savedInstanceState) {
        return R.layout.dialog_recording_type;
    }

    @Override
    public void initViews() {

    }

    @Override
    public void initData() {
        // The two views are only looked up here, so they stay null until initData runs.
        recordIcon = rootView.findViewById(R.id.dialog_iv_record);
        recordText = rootView.findViewById(R.id.dialog_tv_record);
        if (connected) {
            recordIcon.setImageResource(R.mipmap.ic_record_type_record);
            recordText.setTextColor(getResources().getColor(R.color.color_17181A));
        } else {
            recordIcon.setImageResource(R.mipmap.ic_record_type_record_disconnect);
            recordText.setTextColor(getResources().getColor(R.color.color_8E939E));
        }

    }

    @Override
    public void setFullScreenStyle() {
        setStyle(STYLE_NORMAL, R.style.RecordTypeDialog);
    }

    @Override
    public void setTransparentBackground() {
        // getDialog() must already return the created dialog here, or the window call cannot run.
        getDialog().getWindow().setBackgroundDrawableResource(R.color.color_half);
    }

    public void setTypeListener(OnItemClickListener typeListener) {
        this.typeListener = typeListener;
    }

    public void setConnected(boolean connected){
        this.connected = connected;
        // Before attachment only the flag is stored, and initData applies it later; after
        // attachment the views are updated at once.
        if (!isAdded()){
            return;
        }
        if (connected) {
            recordIcon.setImageResource(R.mipmap.ic_record_type_record);
            recordText.setTextColor(getResources().getColor(R.color.color_17181A));
        } else {
            recordIcon.setImageResource(R.mipmap.ic_record_type_record_disconnect);
            recordText.setTextColor(getResources().getColor(R.color.color_8E939E));
        }
    }

    @Override
    public void onClick(View v) {
        // This local shadows the field. The click check asks the service directly, so a stale
        // field changes only the look, never whether recording is allowed; a null service instance
        // counts as disconnected.
        boolean connected = RecordPenService.getInstance() != null && RecordPenService.getInstance().isDeviceConnected();
        // Type codes passed to the listener: 1 interpretation, 2 recording, 3 translation, 4 import
        switch (v.getId()) {
            case R.id.llRecording:
            	// When disconnected, this returns before dismiss(), so the dialog stays open after
            	// the toast.
            	if (!connected){
                    ToastUtil.getInstance().show(AskApplication.getInstance(), getString(R.string.text_device_is_not_currently_connected));
		            return;
	            }
                if (typeListener != null) {
                    typeListener.onItemClick(v, 2);
                }
                dismiss();
                break;
            case R.id.llImport:
                if (typeListener != null) {
                    typeListener.onItemClick(v, 4);
                }
                dismiss();
                break;
            // Close icon and background tap share this branch and dismiss without calling the
            // listener.
            case R.id.ivClose:
            case R.id.bgview:
                dismiss();
                break;
            case R.id.llInterpretation:
                if (typeListener != null) {
                    typeListener.onItemClick(v, 1);
                }
                dismiss();
                break;
            case R.id.llTranslation:
                if (typeListener != null) {
                    typeListener.onItemClick(v, 3);
                }
                dismiss();
                break;
            default:

                break;
        }
    }

}
