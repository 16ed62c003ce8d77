package app.dialog2;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.solreto.note.R;

/**
 * A dialog with a title, a message and cancel / confirm buttons. Cancel closes it unless the
 * caller sets its own listener.
 */
public class ConfirmDialog extends Dialog {
    private final TextView titleView;
    private final TextView contentView;
    private final TextView cancelView;
    private final TextView confirmView;

    public ConfirmDialog(Context context) {
        super(context, R.style.CommonDialog);
        setContentView(R.layout.dialog_confirm);
        titleView = findViewById(R.id.tvTitle);
        contentView = findViewById(R.id.tvContent);
        cancelView = findViewById(R.id.tvCancel);
        confirmView = findViewById(R.id.tvOk);
        cancelView.setOnClickListener(v -> dismiss());
        confirmView.setOnClickListener(v -> dismiss());
    }

    public TextView getTitleView() {
        return titleView;
    }

    public TextView titleView() {
        return titleView;
    }

    public TextView getContentView() {
        return contentView;
    }

    public TextView contentView() {
        return contentView;
    }

    public TextView getMessageView() {
        return contentView;
    }

    public TextView getCancelView() {
        return cancelView;
    }

    public TextView getCancelButton() {
        return cancelView;
    }

    public TextView getConfirmView() {
        return confirmView;
    }

    public TextView confirmView() {
        return confirmView;
    }

    public TextView getConfirmButton() {
        return confirmView;
    }

    public TextView confirmButton() {
        return confirmView;
    }

    public TextView getOkButton() {
        return confirmView;
    }

    public void setMessage(String message) {
        contentView.setText(message);
    }

    public void setMessageText(String message) {
        contentView.setText(message);
    }

    public void setConfirmText(String text) {
        confirmView.setText(text);
    }
}
