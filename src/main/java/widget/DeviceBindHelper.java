package widget;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.solreto.note.R;
import com.solreto.note.recordPen.model.MacAddressMode;
import com.solreto.note.recordPen.service.RecordPenService;

import app.dialog2.ConfirmDialog;

/**
 * Tells the user that the pen just connected is bound to another account (the server's check,
 * MAC_ADDRESS_URL, answered a status other than 1). One dialog at a time:
 * RecordPenService.macDialogShowing is set while it is open.
 */
public class DeviceBindHelper {

    private ConfirmDialog dialog;

    public void show(MacAddressMode.DataBean data, FragmentActivity activity) {
        if (activity == null || activity.isFinishing() || RecordPenService.macDialogShowing) {
            return;
        }
        dialog = new ConfirmDialog(activity);
        dialog.getTitleView().setText(R.string.pen_bind_problem_title);
        String message;
        if (data != null && !TextUtils.isEmpty(data.getMessage())) {
            message = data.getMessage();
        } else if (data != null && !TextUtils.isEmpty(data.getBoundAccount())) {
            message = activity.getString(R.string.pen_bind_problem_account, data.getBoundAccount());
        } else {
            message = activity.getString(R.string.pen_bind_problem_content);
        }
        dialog.setMessage(message);
        dialog.getCancelButton().setVisibility(View.GONE);
        dialog.getConfirmButton().setText(R.string.pen_bind_problem_ok);
        dialog.setCancelable(false);
        dialog.getConfirmButton().setOnClickListener(v -> dialog.dismiss());
        dialog.setOnDismissListener(d -> RecordPenService.macDialogShowing = false);
        RecordPenService.macDialogShowing = true;
        // The pen stays disconnected; the service is told again in case it still holds it.
        activity.sendBroadcast(new Intent("ACTION_RECORD_PEN_DISCONNECT").setPackage(activity.getPackageName()));
        dialog.show();
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }
}
