/*
 * Shows a top-of-screen sheet that explains why a permission is about to be requested. The caller
 * sets descType, and onCreate chooses the matching title and text from it. A tap on the content or
 * a touch outside closes the sheet.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.solreto.note.R;

/**
 * Tells the user, at the top of the screen, what a permission about to be asked for is used for.
 * Types: 1 microphone, 2 files, 3 camera, 4 nearby devices (Bluetooth). A tap anywhere closes it.
 */
public class PermissionDescDialog extends Dialog {
    /**
     * onCreate reads this value when the dialog is first shown, so setDescType must be called
     * before show; a later change has no effect on a dialog that is already created.
     */
    public int descType;

    public PermissionDescDialog(Context context) {
        super(context, R.style.CommonDialog);
        // Together with the content click listener, this lets a tap inside or outside the sheet
        // close it.
        setCanceledOnTouchOutside(true);
    }

    public void setDescType(int descType) {
        this.descType = descType;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_permission_desc);
        Window window = getWindow();
        if (window != null) {
            // Gravity TOP with full width and wrapped height places the sheet as a banner at the
            // top, above the system permission prompt.
            window.setGravity(Gravity.TOP);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        TextView title = findViewById(R.id.tvTitle);
        TextView content = findViewById(R.id.tvContent);
        if (descType == 1) {
            title.setText(R.string.permission_desc_audio_title);
            content.setText(R.string.permission_desc_audio_content);
        } else if (descType == 2) {
            title.setText(R.string.permission_desc_file_title);
            content.setText(R.string.permission_desc_file_content);
        } else if (descType == 3) {
            title.setText(R.string.permission_desc_camera_title);
            content.setText(R.string.permission_desc_camera_content);
        } else {
            title.setText(R.string.permission_desc_nearby_title);
            content.setText(R.string.permission_desc_nearby_content);
        }
        // The tap listener is placed on the content container, so a tap anywhere on the sheet
        // dismisses it.
        findViewById(R.id.llContent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
