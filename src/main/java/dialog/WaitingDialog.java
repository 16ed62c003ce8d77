package dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.ProgressBar;

import com.solreto.note.R;

/**
 * A small spinner shown while a screen waits for the server or the pen.
 */
public class WaitingDialog extends Dialog {

    public WaitingDialog(Activity activity) {
        super(activity, R.style.CommonDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new ProgressBar(getContext()));
    }
}
