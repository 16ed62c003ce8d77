/*
 * Shows a full-width, vertically centered hint dialog built from a layout resource; its confirm
 * view closes the dialog and then runs an optional caller-supplied listener.
 */
package app.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.solreto.note.R;

import app.dialog2.PrivacyDialog;

public class OfflinePinHintDialog extends PrivacyDialog {

    public OfflinePinHintDialog(Context context) {
        super(context);
        setupView(context);
    }

    private void setupView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_offline_pin_hint, null);
        setContentView(view);
        Window window = getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        setCancelable(false);
        setCanceledOnTouchOutside(true);

        view.findViewById(R.id.tv_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dismiss request comes first, so the listener runs after the dialog has been
                // told to close and can open other UI without this dialog on top.
                dismiss();
                if (sureListener != null) {
                    sureListener.onClick(v);
                }
            }
        });

    }

    /**
     * Null until setSureListener is called; in that case the confirm view only closes the dialog.
     */
    private View.OnClickListener sureListener;

    /** Called after the dialog closes from its button. */
    public void setSureListener(View.OnClickListener listener) {
        sureListener = listener;
    }
}
