/*
 * Bottom sheet for picking an export file format, reporting the chosen format code to an
 * OnFileTypeListener when the confirm view is tapped. Each format row sets selectedFormat and
 * shows only its own indicator icon, and showForExport opens the sheet and picks the title from
 * the export type. Confirming does not close this sheet itself, so it stays open unless the
 * listener dismisses it.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.solreto.note.R;

public class ShareFileDialog {
    private BottomSheetDialog dialog;
    private OnFileTypeListener listener;
    private Context context;
    private int exportType = 1; // 默认导出纪要 (1=纪要, 2=逐字稿, 3=概览)
    private int selectedFormat = 1; // 默认选中txt (1=txt, 2=md, 3=word, 4=pdf)

    /**
     * Selection markers; each format row makes its own icon visible and the other three gone, so
     * only one shows after any row tap.
     */
    private ImageView txtIcon, wordIcon, mdIcon, pdfIcon;

    private TextView titleText;

    public interface OnFileTypeListener {
        void onFileTypeSelected(int fileType);
    }

    public ShareFileDialog(Context context, OnFileTypeListener listener) {
        this.listener = listener;
        this.context = context;
        initDialog();
        bindViews();
    }

    private void initDialog() {
        dialog = new BottomSheetDialog(context, R.style.MyBottomSheetDialog);
        // As in ShareDialog, cancel is disabled and outside taps and the back key-up call dismiss
        // explicitly instead.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_share_file);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setNavigationBarColor(ContextCompat.getColor(context, R.color.color_f2f4fa));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                dialog.getWindow().setNavigationBarDividerColor(ContextCompat.getColor(context, R.color.color_f2f4fa));
            }
        }
        titleText = dialog.findViewById(R.id.tvTitle);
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
                // Acts on key-up only and returns false, so the key event is not consumed here.
                if (i == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                    dialog.dismiss();
                }
                return false;
            }
        });
    }

    private void bindViews() {
        titleText = dialog.findViewById(R.id.tvTitle);

        txtIcon = dialog.findViewById(R.id.ivTxt);
        wordIcon = dialog.findViewById(R.id.ivWord);
        mdIcon = dialog.findViewById(R.id.ivMd);
        pdfIcon = dialog.findViewById(R.id.ivPdf);

        dialog.findViewById(R.id.ivClose).setOnClickListener(v -> dismiss());

        // 选择txt
        dialog.findViewById(R.id.llTxt).setOnClickListener(v -> {
            // Format codes are 1 txt, 2 md, 3 word and 4 pdf; the stored code, not the visible
            // icon, is what the confirm view reports.
            selectedFormat = 1;
            txtIcon.setVisibility(View.VISIBLE);
            mdIcon.setVisibility(View.GONE);
            wordIcon.setVisibility(View.GONE);
            pdfIcon.setVisibility(View.GONE);
        });
        // 选择md
        dialog.findViewById(R.id.llMd).setOnClickListener(v -> {
            selectedFormat = 2;
            txtIcon.setVisibility(View.GONE);
            mdIcon.setVisibility(View.VISIBLE);
            wordIcon.setVisibility(View.GONE);
            pdfIcon.setVisibility(View.GONE);

        });
        // 选择word
        dialog.findViewById(R.id.llWord).setOnClickListener(v -> {
            selectedFormat = 3;
            txtIcon.setVisibility(View.GONE);
            mdIcon.setVisibility(View.GONE);
            wordIcon.setVisibility(View.VISIBLE);
            pdfIcon.setVisibility(View.GONE);

        });
        // 选择PDF
        dialog.findViewById(R.id.llPdf).setOnClickListener(v -> {
            selectedFormat = 4;
            txtIcon.setVisibility(View.GONE);
            mdIcon.setVisibility(View.GONE);
            wordIcon.setVisibility(View.GONE);
            pdfIcon.setVisibility(View.VISIBLE);
        });

        // 确定按钮处理
        dialog.findViewById(R.id.rlSure).setOnClickListener(v -> {
            // Sends selectedFormat, which keeps its last value across showForExport calls because
            // nothing resets it; picking md once and reopening for another export still reports 2
            // unless another row is tapped.
            if (listener != null) {
                listener.onFileTypeSelected(selectedFormat);
            }
        });
    }

    /**
     * Shows the sheet first, then sets the title: types 1, 2 and 3 each map to a title string, and
     * any other value leaves the title from the previous call or the layout.
     */
    public void showForExport(int type) {
        exportType = type;
        dialog.show();
        // 根据导出类型设置标题
        if (type == 1) {
            titleText.setText(R.string.text_share_export_zj);
        } else if (type == 2) {
            titleText.setText(R.string.text_share_export_zx);
        } else if (type == 3) {
            titleText.setText(R.string.text_share_export_gl);
        }

    }

    public void dismiss() {
        dialog.dismiss();
    }
}
