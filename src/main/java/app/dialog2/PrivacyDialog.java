package app.dialog2;

import android.app.Dialog;
import android.content.Context;

import com.solreto.note.R;

/**
 * A plain centred dialog; callers set its content view and wire its buttons.
 */
public class PrivacyDialog extends Dialog {

    public PrivacyDialog(Context context) {
        super(context, R.style.CommonDialog);
    }
}
