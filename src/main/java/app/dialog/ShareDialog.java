/*
 * Presents a bottom sheet of share and export actions and reports the chosen one to an
 * OnShareOptionListener as a numeric type plus a file type. Copy and other single-step rows report
 * immediately with file type 0 and close the sheet. The three export rows instead remember their
 * type in selectedType and open a ShareFileDialog; when a format is confirmed there, that stored
 * type is reported with the format and both sheets close.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.solreto.note.R;

public class ShareDialog {
    private BottomSheetDialog dialog;
    private OnShareOptionListener listener;
    private Context context;
    /**
     * Holds 4, 5 or 7 once an export row is tapped and is read by the format callback; it is -1
     * before any export row is tapped and is never reset afterwards.
     */
    private int selectedType = -1;
    private ShareFileDialog shareFileDialog;

    private TextView titleText;

    public interface OnShareOptionListener {
        void onShareOption(int type, int fileType);
    }

    public ShareDialog(Context context, OnShareOptionListener listener) {
        this.listener = listener;
        this.context = context;
        initDialog();
        bindViews();
    }

    private void initDialog() {
        dialog = new BottomSheetDialog(context, R.style.MyBottomSheetDialog);
        // Back and outside taps are not left to default cancel handling; the listeners below call
        // dismiss for both.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_share);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setNavigationBarColor(ContextCompat.getColor(context, R.color.color_f2f4fa));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                dialog.getWindow().setNavigationBarDividerColor(ContextCompat.getColor(context, R.color.color_f2f4fa));
            }
        }
        // 处理点击空白区域关闭对话框
        View touchOutsideView = dialog.findViewById(com.google.android.material.R.id.touch_outside);
        if (touchOutsideView != null) {
            touchOutsideView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                // Only the key-up of back dismisses; returning false leaves the event unconsumed
                // for further handling.
                if (i == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                    dialog.dismiss();
                }
                return false;
            }
        });

    }

    /**
     * Row codes: 1, 2, 3, 6 and 8 are reported directly, while 4, 5 and 7 go through the format
     * picker with export types 1, 2 and 3.
     */
    private void bindViews() {
        titleText = dialog.findViewById(R.id.tvTitle);
        dialog.findViewById(R.id.ivClose).setOnClickListener(v -> dismiss());

        dialog.findViewById(R.id.llCopyZx).setOnClickListener(v -> {
            if (listener != null) {
                listener.onShareOption(1, 0);
            }
            dismiss();
        });

        dialog.findViewById(R.id.llCopyZj).setOnClickListener(v -> {
            if (listener != null) {
                listener.onShareOption(2, 0);
            }
            dismiss();
        });
        dialog.findViewById(R.id.llExportYp).setOnClickListener(v -> {
            if (listener != null) {
                listener.onShareOption(3, 0);
            }
            dismiss();
        });

        dialog.findViewById(R.id.llExportZj).setOnClickListener(v -> {
            // shareFileDialog is created at the end of bindViews, but these handlers only run on a
            // later tap, so it is set by then; assigning selectedType before or after
            // showForExport makes no difference because the format callback needs another tap.
            selectedType = 4;
            shareFileDialog.showForExport(1); // 导出纪要
        });

        dialog.findViewById(R.id.llExportZx).setOnClickListener(v -> {
            shareFileDialog.showForExport(2); // 导出逐字稿
            selectedType = 5;
        });

        dialog.findViewById(R.id.llCopyGl).setOnClickListener(v -> {
            if (listener != null) {
                listener.onShareOption(6, 0);
            }
            dismiss();
        });

        dialog.findViewById(R.id.llExportGl).setOnClickListener(v -> {
            shareFileDialog.showForExport(3); // 导出概览
            selectedType = 7;
        });
        dialog.findViewById(R.id.llExportXm).setOnClickListener(v -> {
            if (listener != null) {
                listener.onShareOption(8, 0);
            }
            dismiss();
        });

        // 初始化 ShareFileDialog
        shareFileDialog = new ShareFileDialog(context, new ShareFileDialog.OnFileTypeListener() {
            @Override
            public void onFileTypeSelected(int fileType) {

                if (listener != null) {
                    // For example, tapping the llExportZx row (type 5) and then confirming PDF
                    // (format 4) reports onShareOption(5, 4), after which both sheets are closed.
                    listener.onShareOption(selectedType, fileType);
                }
                dialog.dismiss(); // 关闭 ShareDialog
                shareFileDialog.dismiss();
            }
        });
    }

    /**
     * Relies on bindViews having looked up titleText, which the constructor always does before
     * returning.
     */
    public void setTitle(String title) {
        titleText.setText(title);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
