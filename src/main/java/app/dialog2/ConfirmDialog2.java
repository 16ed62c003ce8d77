package app.dialog2;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solreto.note.R;

/**
 * ConfirmDialog under the other names its callers use: left/cancel and right/confirm are the
 * same two buttons, and an icon above the title (hidden until a caller shows it).
 */
public class ConfirmDialog2 extends ConfirmDialog {

    public ConfirmDialog2(Context context) {
        super(context);
    }

    public TextView getLeftButton() {
        return getCancelView();
    }

    public TextView getLeftView() {
        return getCancelView();
    }

    public TextView getCancelTextView() {
        return getCancelView();
    }

    public View getCancelLayout() {
        return getCancelView();
    }

    public TextView getRightButton() {
        return getConfirmView();
    }

    public TextView getRightView() {
        return getConfirmView();
    }

    public TextView getConfirmTextView() {
        return getConfirmView();
    }

    public View getConfirmLayout() {
        return getConfirmView();
    }

    public TextView getTitleText() {
        return getTitleView();
    }

    public TextView getContentText() {
        return getContentView();
    }

    public ImageView getIconView() {
        return findViewById(R.id.ivIcon);
    }
}
