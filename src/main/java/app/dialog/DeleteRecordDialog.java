/*
 * Shows a bottom sheet that lists the ways a recording can be deleted and reports the user's pick
 * to a DeleteListener. The constructor runs initDialog, which builds the sheet and its dismiss
 * paths, and then initViews, which looks up rows inside that sheet, so the two calls cannot be
 * swapped. initViews hides rows based on four things: whether the record came from the cloud, its
 * state, whether the pen service reports a connection, and whether the record's client id is among
 * the paired devices. It then relabels rows when isDeletable is false. The owner calls show, and
 * every option dismisses the sheet.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.solreto.note.AskApplication;
import com.solreto.note.R;
import com.solreto.note.recordPen.model.RecordMessage;
import com.solreto.note.recordPen.service.RecordPenService;

import java.util.List;

import app.util.FileUtils;

public class DeleteRecordDialog {

    public final Context context;
    public BottomSheetDialog dialog;
    public final DeleteListener listener;
    /**
     * Its source flag, state and client id decide which rows stay visible. It is read only while
     * initViews runs.
     */
    public final RecordMessage record;

    public DeleteRecordDialog(Context mContext, RecordMessage record, DeleteListener listener) {
        this.listener = listener;
        this.context = mContext;
        this.record = record;
        initDialog();
        initViews();
    }

    public final void initDialog() {
        dialog = new BottomSheetDialog(context, R.style.SheetDialog);

        // Not cancelable, so the framework ignores outside taps and back presses. The
        // touch_outside listener and the key listener below turn both back into plain dismissals.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_delete_record);

        // Clearing both the sheet container background and the window background lets the layout's
        // own shape show through.
        View view = dialog.getDelegate().findViewById(com.google.android.material.R.id.design_bottom_sheet);
        view.setBackgroundResource(android.R.color.transparent);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        View touchOutSide = dialog.findViewById(com.google.android.material.R.id.touch_outside);
        if (touchOutSide != null) {
            touchOutSide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Acting only on ACTION_UP dismisses once per press. Returning false leaves the
                // key event unconsumed.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    // The outer class is named explicitly because this method's parameter called
                    // dialog shadows the field.
                    DeleteRecordDialog.this.dialog.dismiss();
                }
                return false;
            }
        });

    }
    public final void initViews() {
        View rlLocal = dialog.findViewById(R.id.rlLocal);
        View lineLocal = dialog.findViewById(R.id.lineLocal);

        View rlLocalPen = dialog.findViewById(R.id.rlLocalPen);
        View lineLocalPen = dialog.findViewById(R.id.lineLocalPen);

        View rlLocalCloud = dialog.findViewById(R.id.rlLocalCloud);
        View rlAll = dialog.findViewById(R.id.rlAll);
        View lineLocalCloud = dialog.findViewById(R.id.lineLocalCloud);

        View rlCancel = dialog.findViewById(R.id.rlCancel);
        View notInRecord = dialog.findViewById(R.id.notInRecord);
        View inRecord = dialog.findViewById(R.id.inRecord);
        TextView tvLocalPen = dialog.findViewById(R.id.tvLocalPen);
        TextView tvLocalCloud = dialog.findViewById(R.id.tvLocalCloud);
        TextView tvAll = dialog.findViewById(R.id.tvAll);
        ConstraintLayout rlDelete = dialog.findViewById(R.id.rlDelete);

        // A null list is handled by every check below in the same way as an empty list or one that
        // lacks the record's client id. The null test comes first, so contains is never called on
        // null.
        List<String> devices=RecordPenService.getInstance().getPairedDeviceIds();//已配对设备的id（设备id）

        // For a non-cloud record the cloud and all rows are hidden up front. Whether the pen row
        // or the notInRecord option stays depends on state, connection and pairing.
        if(record.getFromCloud()==0){
            lineLocalPen.setVisibility(View.GONE);
            rlLocalCloud.setVisibility(View.GONE);
            rlAll.setVisibility(View.GONE);
            // In this state the sheet switches to the notInRecord group, whose tap calls
            // deleteAll, unless the pen is connected and paired with the record's client id. In
            // that case the inRecord group stays, with the cloud and all rows hidden.
            if(record.getState()==RecordMessage.MSG_STATE_UNKNOWN){//在笔中
                if(!RecordPenService.getInstance().isPenConnected()){//未处于（前台）连接笔的状态，只能删除笔里的还有手机里的
                    notInRecord.setVisibility(View.VISIBLE);//删除
                    inRecord.setVisibility(View.GONE);
                }else {
                    if(RecordPenService.getInstance().isPenConnected()){//已处于（前台）连接笔的状态
                        if(devices==null||devices.size()==0||!devices.contains(record.getCliendId())){
                            notInRecord.setVisibility(View.VISIBLE);//删除
                            inRecord.setVisibility(View.GONE);
                        }else {
                            if(devices.contains(record.getCliendId())){
                                rlLocalCloud.setVisibility(View.GONE);
                                rlAll.setVisibility(View.GONE);

                            }
                        }
                    }
                }
            }else {
                // Worked case: state is not MSG_STATE_UNKNOWN, the pen is connected, and the
                // devices list lacks the client id. Then rlLocalPen and lineLocal are hidden and
                // rlLocal is the only option left. With the id paired, rlLocalPen remains as well.
                if(!RecordPenService.getInstance().isPenConnected()){
                    rlLocalPen.setVisibility(View.GONE);
                    lineLocal.setVisibility(View.GONE);
                }else {
                    if(RecordPenService.getInstance().isPenConnected()){
                        if(devices==null||devices.size()==0||!devices.contains(record.getCliendId())){
                            rlLocalPen.setVisibility(View.GONE);
                            lineLocal.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }else {
            // For a cloud record every row stays only when the pen is connected and the client id
            // is paired. Otherwise the pen row, the all row and their divider go, leaving the
            // local and cloud options.
            if(RecordPenService.getInstance().isPenConnected()){
                if(devices==null||devices.size()==0||!devices.contains(record.getCliendId())){
                    rlLocalPen.setVisibility(View.GONE);
                    rlAll.setVisibility(View.GONE);
                    lineLocalCloud.setVisibility(View.GONE);
                }
            }else {
                rlLocalPen.setVisibility(View.GONE);
                rlAll.setVisibility(View.GONE);
                lineLocalCloud.setVisibility(View.GONE);
            }
        }

        // When none of the FileUtils checks allows deletion, the local-only row is removed and the
        // remaining rows take the item-pen, item-cloud and item-cloud-pen labels.
        if(!isDeletable(record)){
            rlLocal.setVisibility(View.GONE);
            tvLocalPen.setText(context.getString(R.string.text_delete_item_pen));
            tvLocalCloud.setText(context.getString(R.string.text_delete_item_cloud));
            tvAll.setText(context.getString(R.string.text_delete_item_cloud_pen));
        }

        // Each option calls its listener before dismissing, so the callback runs while the sheet
        // is still up. rlDelete reverses that order.
        rlLocal.setOnClickListener(v -> {
            listener.deleteLocal();
            dismissDialog();
        });
        rlLocalPen.setOnClickListener(v -> {
            listener.deleteLocalPen();
            dismissDialog();
        });
        rlLocalCloud.setOnClickListener(v -> {
            listener.deleteCloud();
            dismissDialog();
        });
        rlAll.setOnClickListener(v -> {
            listener.deleteAll();
            dismissDialog();
        });
        // This single option maps to deleteAll, the same callback as rlAll.
        notInRecord.setOnClickListener(v -> {
            listener.deleteAll();
            dismissDialog();
        });
        rlDelete.setOnClickListener(v -> {
            dismissDialog();
            listener.deleteRecord();
        });
        rlCancel.setOnClickListener(v -> dismissDialog());
    }

    public void dismissDialog() {
        dialog.dismiss();
    }

    /**
     * True when any of the three FileUtils checks passes. All three run every time, and the pen
     * check uses the application instance as its context.
     */
    public final boolean isDeletable(RecordMessage message) {
        boolean canDeleteOnlyLocal = FileUtils.canDeleteOnlyLocal(message);
        boolean canDeleteAll = FileUtils.canDeleteAll(message);
        boolean canDeletePenAll = FileUtils.canDeletePenAll(message, AskApplication.getInstance());
        return canDeleteOnlyLocal || canDeleteAll || canDeletePenAll;
    }
    public void show() {
        dialog.show();
    }

    /**
     * One callback per delete row. deleteRecord belongs to rlDelete, and deleteAll is shared by
     * rlAll and notInRecord.
     */
    public interface DeleteListener {
        void deleteRecord();

        void deleteLocal();
        
        void deleteCloud();

        void deleteLocalPen();

        void deleteAll();
    }

}
