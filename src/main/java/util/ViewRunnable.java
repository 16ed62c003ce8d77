package util;

import android.view.View;

/**
 * A Runnable posted for one view; run() reaches that view through getView().
 */
public abstract class ViewRunnable implements Runnable {
    private final View view;

    public ViewRunnable(View view) {
        this.view = view;
    }

    public View getView() {
        return view;
    }
}
