package app.dialog;

import android.app.Activity;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.solreto.note.R;

/**
 * Bottom sheet with the two share choices of the older player: export a document (first) or
 * hand the data to the player page (second). A choice closes the sheet.
 */
public class ShareDialog2 {

    public interface ShareListener {
        void onFirstOption();

        void onSecondOption();
    }

    private final BottomSheetDialog dialog;

    public ShareDialog2(Activity activity, ShareListener listener) {
        dialog = new BottomSheetDialog(activity, R.style.SheetDialog);
        dialog.setContentView(R.layout.dialog_share2);
        View first = dialog.findViewById(R.id.llLocalDocumentShare);
        View second = dialog.findViewById(R.id.llLocalFileShare);
        View cancel = dialog.findViewById(R.id.rlCancel);
        first.setOnClickListener(v -> {
            dialog.dismiss();
            listener.onFirstOption();
        });
        second.setOnClickListener(v -> {
            dialog.dismiss();
            listener.onSecondOption();
        });
        cancel.setOnClickListener(v -> dialog.dismiss());
    }

    public void show() {
        dialog.show();
    }
}
