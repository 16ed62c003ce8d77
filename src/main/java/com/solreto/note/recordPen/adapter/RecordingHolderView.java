/*
 * Renders one recording-pen file row in a RecyclerView and drives its upload controls. bindData
 * looks up every child view and resets them to the waiting-for-upload look. It then picks an
 * upload state from the message state, RecordPenService.offlineUploading and the client id stored
 * in preferences under SP_BLE_RECORD_OFFLINE_CLIENTID, and ends with updateSelectionView. Clicks
 * do not upload directly: they send broadcasts carrying client ids, and progress, duration and
 * recording-time changes arrive later through the public update methods. Those methods use the
 * view fields that bindData fills in, so bindData must run first; one static timestamp throttles
 * clicks across all rows.
 */
package com.solreto.note.recordPen.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.util.PrefsHelper;
import app.util.ToastUtil;

import com.bumptech.glide.Glide;
import com.solreto.note.R;
import com.solreto.note.recordPen.model.RecordMessage;
import com.solreto.note.recordPen.service.RecordPenService;
import com.solreto.note.recordPen.utils.TimeUtil;
import com.solreto.note.weight.CircleProgressBar;

/**
 * 录音笔录音列表
 */
public class RecordingHolderView extends RecyclerView.ViewHolder {
    public RecordingHolderView(@NonNull View itemView) {
        super(itemView);
    }

    /**
     * Child views; all stay null until bindData looks them up, and they are looked up again on
     * every bind.
     */
    public View rootView;
    public ImageView icon;
    public ImageView recordTypeIcon;
    public ImageView uploadIcon;
    public View uploadLayout;
    public View iconLayout;
    public ImageView gifIcon;
    public TextView name;
    public TextView date;
    public TextView timeText;
    public TextView secondText;
    public View newIcon;
    public View addressIcon;
    public ImageView circleIcon;
    public CircleProgressBar progressBar;
    //上次点击时间，所有条目共用
    public static long time = 0;
    /**
     * Last value passed to updateUploadProgress; setUploadState(0) resets it to 0.
     */
    public int uploadProgress = 0;
    /**
     * Minimum gap in milliseconds between accepted clicks. Each holder has its own interval, but
     * all of them compare against the shared static time, so the throttle spans rows.
     */
    public int interval = 1000;
    public ImageView editStatusIcon;


    /**
     * Set through setSelectMode but only read by updateSelectionView, so a change shows only after
     * updateSelectionView or a rebind.
     */
    public boolean selectMode = false;


    /**
     * Record bound last; replaced on each bindData and read by the update methods and
     * updateSelectionView.
     */
    public RecordMessage message;

    public RecordMessage getRecordMessage() {
        return message;
    }

    /**
     * Because a holder is reused for different records, every view is first put back to a known
     * default (no gif, no badge, waiting-for-upload text, icon area visible) before this record's
     * own state is applied.
     */
    @SuppressLint("StringFormatInvalid")
    public void bindData(RecordMessage message) {
        this.message = message;
        icon = itemView.findViewById(R.id.ivIcon);
        recordTypeIcon = itemView.findViewById(R.id.ivRecordType);
        secondText = itemView.findViewById(R.id.tvSecond);
        timeText = itemView.findViewById(R.id.tvTime);
        name = itemView.findViewById(R.id.tvName);
        date = itemView.findViewById(R.id.tvDate);
        progressBar = itemView.findViewById(R.id.circleProgressBar);
        uploadIcon = itemView.findViewById(R.id.ivUploadIcon);
        gifIcon = itemView.findViewById(R.id.ivRecordGif);
        circleIcon = itemView.findViewById(R.id.ivCircle);
        newIcon = itemView.findViewById(R.id.ivNew);
        addressIcon = itemView.findViewById(R.id.ivAddress);
        uploadLayout = itemView.findViewById(R.id.rlUploadIcon);
        iconLayout = itemView.findViewById(R.id.llIcon);
        rootView = itemView.findViewById(R.id.rlRootView);
        editStatusIcon = itemView.findViewById(R.id.ivEditStatus);

        gifIcon.setVisibility(View.GONE);
        newIcon.setVisibility(View.GONE);
        editStatusIcon.setVisibility(View.GONE);
        iconLayout.setVisibility(View.VISIBLE);

        //默认状态等待上传
        secondText.setVisibility(View.VISIBLE);
        secondText.setText(secondText.getContext().getString(R.string.text_wait_upload));
        secondText.setTextColor(secondText.getContext().getResources().getColor(R.color.color_e6e6e6));
        // Client id of the record the offline upload is working on, or empty when none is stored;
        // compared below against this record's id.
        String offlineUploadingClientId = PrefsHelper.getStringOrDefault("askSpName", "SP_BLE_RECORD_OFFLINE_CLIENTID", "");
        newIcon.setVisibility(View.GONE);
        circleIcon.setVisibility(View.VISIBLE);
        addressIcon.setVisibility(View.VISIBLE);

        // A fresh listener is attached on each bind, so a click carries the record bound now
        // rather than one from an earlier bind.
        uploadLayout.setOnClickListener(new UploadClickListener(this, message));
        //上传中点击
        progressBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                long now = System.currentTimeMillis();
                // Throttled with the shared static time. The stop broadcast goes out for this
                // record's id, and 500 ms later the row switches locally to the waiting look
                // (upload layout shown, progress bar and upload icon hidden) without any reply
                // being awaited.
                if (now - time > interval) {
                    time = now;
                    sendPenBroadcast("ACTION_RECORD_PEN_FILE_UP_OFF", message.getCliendId());
                    //延迟隐藏
                    progressBar.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                            uploadIcon.setVisibility(View.GONE);
                            icon.setImageResource(R.mipmap.ic_record_upload_wait);
                            uploadLayout.setVisibility(View.VISIBLE);
                        }
                    }, 500);
                }
            }
        });
        gifIcon.setVisibility(View.GONE);
        date.setText("");

        // The date comes from TimeUtil.getRecordCreateTime on the client id; an empty or null id
        // leaves the date blank, as cleared above.
        String clientId = message.getCliendId();
        if (!TextUtils.isEmpty(clientId)) {
            String recordCreateTime = TimeUtil.getRecordCreateTime(clientId);
            date.setText("" + recordCreateTime);
        }
        name.setText(message.getName());
        name.setTextColor(name.getContext().getColor(R.color.color_3333333));
        // State 1 hides the upload controls through setUploadState(3), which also marks the
        // message MSG_STATE_SUCCESS. State 4 shows the recording gif and replaces the name with
        // the recording label in blue. Any other state depends on the stored id: during an offline
        // upload a matching row shows uploading (1); with no upload running a matching row shows
        // waiting (2); every other row shows waiting with its progress reset (0).
        if (1 == message.getState()) {
            setUploadState(3);
        } else if (4 == message.getState()) {
            gifIcon.setVisibility(View.VISIBLE);

            Glide.with(gifIcon.getContext()).
                    load(R.drawable.video_home_record).
                    into(gifIcon);
            setUploadState(4);
            name.setTextColor(name.getContext().getColor(R.color.color_transfer_0083b0));
            name.setText(name.getContext().getString(R.string.text_record_all_list_recording));
        } else {
            if (RecordPenService.offlineUploading) {
                if (TextUtils.equals(offlineUploadingClientId, message.getCliendId())) {
                    setUploadState(1);
                } else {
                    setUploadState(0);
                }

            } else {

                if (TextUtils.equals(offlineUploadingClientId, message.getCliendId())) {
                    setUploadState(2);
                } else {
                    setUploadState(0);
                }

            }

        }

        // Duration first comes from the PCM size. Only if that text is empty does it fall back to
        // the stored seconds (when they are positive and the record is not recording), and then to
        // the cloud MP3 size when getFromCloud() is 1; otherwise the time stays empty.
        String durationTime = TimeUtil.pcmDuration(message.getTotalSize(), message.getFromBle());
        timeText.setText(durationTime);

        if (TextUtils.isEmpty(timeText.getText())) {
            if (message.getSeconds() > 0  && message.getState() != RecordMessage.MSG_STATE_RECORDING) {
                timeText.setText(TimeUtil.longToString(message.getSeconds()));
            } else if (message.getFromCloud() == 1) {

                String durationTime2 = TimeUtil.getMp3Duration(message.getCloudFileSize());
                timeText.setText(durationTime2);
            }
        }

        // 设置录音类型图标
        if (message.getType() == 3) {
            // Type 3 uses the import icon and type 2 the call icon; any other value, including
            // unknown ones, uses the note icon.
            recordTypeIcon.setImageResource(R.mipmap.ic_file_type_import);
        } else if (message.getType() == 2) {
            recordTypeIcon.setImageResource(R.mipmap.ic_file_type_call);
        } else {
            recordTypeIcon.setImageResource(R.mipmap.ic_file_type_note);
        }

        // The badge, hidden during the reset, is shown only when getIsNew() is exactly "1".
        if (TextUtils.equals(message.getIsNew(), "1")) {
            newIcon.setVisibility(View.VISIBLE);
        }


        // 已连接录音笔且录音不在服务的列表中、已有内容时，隐藏上传状态
        if (message.getState() == RecordMessage.MSG_STATE_UNKNOWN && RecordPenService.getInstance() != null && RecordPenService.getInstance().isConnected()) {
            // This runs after the state branch so that it can override it: even a row just shown
            // as waiting gets setUploadState(3) when the pen is connected, the record is
            // MSG_STATE_UNKNOWN, the service does not list its id, and its content is non-empty.
            if (!RecordPenService.getInstance().getClientIds().contains(message.getCliendId())) {
                if (!TextUtils.isEmpty(message.getContent())) {
                    setUploadState(3);
                }


            }
        }

        // Called last because it decides the final visibility of iconLayout and the background,
        // overriding what the state code set.
        updateSelectionView();
    }

    /**
     * In select mode the icon area is replaced by the selection icon, and the background follows
     * message.isSelected(). Outside select mode the icon area is made invisible (keeping its
     * space) for MSG_STATE_SUCCESS records and visible otherwise.
     */
    public final void updateSelectionView() {
        Context context = rootView.getContext();
        if (selectMode) {
            iconLayout.setVisibility(View.GONE);
            editStatusIcon.setVisibility(View.VISIBLE);
            if (message.isSelected()) {
                rootView.setBackground(context.getDrawable(R.drawable.shape_item_record_file_selected_bg));
                editStatusIcon.setImageResource(R.mipmap.ic_file_selected);
            } else {
                rootView.setBackground(context.getDrawable(R.drawable.shape_item_record_file_bg));
                editStatusIcon.setImageResource(R.mipmap.ic_file_unselect);
            }
        } else {
            iconLayout.setVisibility(message.getState() == RecordMessage.MSG_STATE_SUCCESS ? View.INVISIBLE : View.VISIBLE);
            editStatusIcon.setVisibility(View.GONE);
            rootView.setBackground(context.getDrawable(R.drawable.shape_item_record_file_bg));
        }
    }

    /**
     * 发送点击广播
     */

    public final void sendPenBroadcast(String action, String clientId) {
        // The id travels as the "clientId" extra of a plain broadcast sent from the item view's
        // context; receivers match on the action string.
        Intent intent = new Intent(action);
        intent.putExtra("clientId", clientId);
        itemView.getContext().sendBroadcast(intent);
    }


    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    /**
     * Only positive values are applied: the value is saved as the message's total size and
     * formatted with the same pcmDuration call bindData uses, so a rebind shows the same text.
     * Zero or negative input is ignored.
     */
    public void updateDuration(long time) {

        if (time > 0) {

            message.setTotalSize(time);
            timeText.setText(TimeUtil.pcmDuration(time, message.getFromBle()));
        }
    }

    /**
     * Static nested class that holds the holder and message explicitly. It still writes the outer
     * class's static time, so its throttle is shared with the progress bar listener.
     */
    private static class UploadClickListener implements View.OnClickListener {
        private final RecordingHolderView holder;
        private final RecordMessage message;

        public UploadClickListener(RecordingHolderView holder, RecordMessage message) {
            this.holder = holder;
            this.message = message;
        }

        @Override
        public void onClick(View view) {
            // Guards run in order: no service instance returns silently; a disconnected pen or an
            // active recording shows a toast and returns. Only after these is the throttle
            // checked.
            RecordPenService service = RecordPenService.getInstance();
            if (service == null) {
                return;
            }
            if (!service.isConnected()) {
                ToastUtil.getInstance().show(view.getContext(), view.getContext().getString(R.string.text_record_please_connect_the_recorder));
                return;
            }
            if (RecordPenService.recording) {
                ToastUtil.getInstance().show(view.getContext(), view.getContext().getString(R.string.text_recording));
                return;
            }
            long now = System.currentTimeMillis();
            if (now - time > holder.interval) {
                time = now;
                // Read again at click time, so the id reflects the upload that is current now
                // rather than at bind time.
                String offlineUploadingClientId = PrefsHelper.getStringOrDefault("askSpName", "SP_BLE_RECORD_OFFLINE_CLIENTID", "");
                if (RecordPenService.offlineUploading) {
                    // 停止当前的离线上传
                    holder.sendPenBroadcast("ACTION_RECORD_PEN_FILE_UP_OFF", offlineUploadingClientId);
                }
                // The new upload is started 100 ms later, so the stop broadcast above is always
                // sent before the start broadcast.
                view.postDelayed(new DelayedUploadTask(offlineUploadingClientId), 100);
            }
        }

        /**
         * Inner (non-static) class so it can reach the enclosing listener's holder and message. It
         * requests this record's upload, then broadcasts a list refresh naming the previously
         * uploading id as old (possibly empty) and this record's id as new.
         */
        private class DelayedUploadTask implements Runnable {
            private final String clientId;

            public DelayedUploadTask(String clientId) {
                this.clientId = clientId;
            }

            @Override
            public void run() {
                holder.sendPenBroadcast("ACTION_RECORD_PEN_FILE_UP", message.getCliendId());
                holder.sendClientIdChangeBroadcast("ACTION_RECORD_PEN_ALL_LIST_ITEM_VIEW_REFRESH", clientId, message.getCliendId());
            }
        }
    }

    /**
     * 发送上传条目变更广播
     */

    public final void sendClientIdChangeBroadcast(String action, String oldUpClientId, String newUpClientId) {
        // Plain broadcast carrying both ids as the extras "oldUpClientId" and "newUpClientId".
        Intent intent = new Intent(action);
        intent.putExtra("oldUpClientId", oldUpClientId);
        intent.putExtra("newUpClientId", newUpClientId);
        itemView.getContext().sendBroadcast(intent);

    }


    public void hideNewBadge() {
        newIcon.setVisibility(View.GONE);
    }

    /**
     * At 100 or more, all upload widgets are hidden. Below 100, the bar and text change only while
     * RecordPenService.offlineUploading is true; otherwise only uploadProgress is stored. For
     * example, 42 during an offline upload sets the bar to 42 and the text to uploading.
     */
    public void updateUploadProgress(int progress) {
        this.uploadProgress = progress;
        getRecordMessage().getCliendId();

        if (progress >= 100) {
            progressBar.setVisibility(View.GONE);
            uploadIcon.setVisibility(View.GONE);
            uploadLayout.setVisibility(View.GONE);
        } else {
            if (RecordPenService.offlineUploading) {

                progressBar.setProgress(progress);
                progressBar.setVisibility(View.VISIBLE);
                uploadIcon.setVisibility(View.VISIBLE);
                uploadLayout.setVisibility(View.GONE);
                secondText.setText(secondText.getContext().getString(R.string.text_uploading));
                secondText.setTextColor(secondText.getContext().getResources().getColor(R.color.color_transfer_00b4db));
            }
        }

    }

    public void updateRecordingTime(long recordingTime) {
        // The time is appended to the recording label after a space. Unless the service is in
        // onlyRecord mode, the message content is replaced with RecordPenService.recordTitle;
        // RecordPenService.getInstance() must be non-null here.
        String time = TimeUtil.getStringTime((int) recordingTime);
        name.setText(name.getContext().getString(R.string.text_record_all_list_recording) + " " + time);

        if (!RecordPenService.getInstance().onlyRecord) {
            message.setContent(RecordPenService.recordTitle);
        }

    }


    /**
     * @param state 0、2 等待上传 1 上传中 3 隐藏上传状态 4 录音中
     */
    public void setUploadState(int state) {
        // States 0 and 2 look the same, but only 0 also resets the bar and uploadProgress to 0.
        // State 3 is the only one that changes the model, setting MSG_STATE_SUCCESS. Any other
        // value changes no view and only requests a redraw.
        if (state == 2) {
            progressBar.setVisibility(View.GONE);
            uploadIcon.setVisibility(View.GONE);
            icon.setImageResource(R.mipmap.ic_record_upload_wait);
            uploadLayout.setVisibility(View.VISIBLE);
            secondText.setText(secondText.getContext().getString(R.string.text_wait_upload));
            secondText.setTextColor(secondText.getContext().getResources().getColor(R.color.color_e6e6e6));
            uploadIcon.setVisibility(View.GONE);
        } else if (state == 0) { //等待上传
            progressBar.setProgress(0);
            progressBar.setVisibility(View.GONE);
            uploadIcon.setVisibility(View.GONE);
            icon.setImageResource(R.mipmap.ic_record_upload_wait);
            uploadLayout.setVisibility(View.VISIBLE);
            secondText.setText(secondText.getContext().getString(R.string.text_wait_upload));
            secondText.setTextColor(secondText.getContext().getResources().getColor(R.color.color_e6e6e6));
            uploadProgress = 0;
        } else if (state == 1) {
            progressBar.setVisibility(View.VISIBLE);
            uploadIcon.setVisibility(View.VISIBLE);
            uploadLayout.setVisibility(View.GONE);
            secondText.setText(secondText.getContext().getString(R.string.text_uploading));
            secondText.setTextColor(secondText.getContext().getResources().getColor(R.color.color_transfer_00b4db));
        } else if (state == 3) {
            // INVISIBLE rather than GONE keeps the upload area's space, so the row's layout does
            // not shift.
            uploadLayout.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.GONE);
            uploadIcon.setVisibility(View.GONE);
            secondText.setVisibility(View.GONE);
            message.setState(RecordMessage.MSG_STATE_SUCCESS);
            iconLayout.setVisibility(View.INVISIBLE);
        } else if (state == 4) {
            progressBar.setVisibility(View.GONE);
            uploadIcon.setVisibility(View.GONE);
            uploadLayout.setVisibility(View.GONE);
            secondText.setVisibility(View.GONE);
        }
        // postInvalidate can be called from any thread; it asks for a redraw after the visibility
        // changes above.
        itemView.postInvalidate();
    }
}
