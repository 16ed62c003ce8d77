/*
 * Shows a bottom sheet with plain-text and Word export options and forwards the pick to an
 * ExportListener. The constructor builds the sheet in initDialog before initViews looks up its
 * rows. Each choice calls the listener and then dismisses, and cancel only dismisses.
 */
package app.dialog;

import android.content.Context;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.solreto.note.R;

public class ExportWordDialog {

    public final Context context;
    public BottomSheetDialog dialog;
    public final ExportListener listener;

    public ExportWordDialog(Context mContext, ExportListener listener) {
        this.listener = listener;
        this.context = mContext;
        initDialog();
        initViews();
    }

    public final void initDialog() {
        dialog = new BottomSheetDialog(context, R.style.SheetDialog);

        // Not cancelable, so outside taps would be ignored. The touch_outside listener below
        // restores them as a plain dismissal.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_export_word);

        // Both the sheet container and the window are made transparent so the layout's own
        // background is what shows.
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
    }

    public final void initViews() {

        View llTxt = dialog.findViewById(R.id.llTxt);
        View llWord = dialog.findViewById(R.id.llWord);
        View rlCancel = dialog.findViewById(R.id.rlCancel);

        // The listener is called before dismissDialog, so export starts while the sheet is still
        // attached.
        llTxt.setOnClickListener(view -> {
            listener.exportTxt();
            dismissDialog();
        });
        llWord.setOnClickListener(view -> {
            listener.exportWord();
            dismissDialog();
        });
        rlCancel.setOnClickListener(view -> dismissDialog());

    }

    public void dismissDialog() {
        dialog.dismiss();
    }

    public void show() {
        dialog.show();
    }

    public interface ExportListener {
        void exportTxt();
        void exportWord();
    }

}
