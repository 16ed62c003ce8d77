/*
 * Provides a base dialog fragment that fills the screen with a translucent background. onCreate
 * applies the full-screen style before the dialog exists; onCreateView then sets the background,
 * inflates getLayoutId, calls onContentInflated, and runs initData before initViews, the reverse
 * of the activity base order.
 */
package com.solreto.note.core;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.solreto.note.R;

public abstract class BaseDialogFragment extends DialogFragment {
    public View rootView;

    public abstract int getLayoutId(Bundle savedInstanceState);

    public abstract void initViews();

    public abstract void initData();

    public void onContentInflated(View view) {

    }

    public void setFullScreenStyle() {
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    public void setTransparentBackground() {
        // Needs the dialog to exist already, which holds when it is called from onCreateView of a
        // fragment shown as a dialog.
        getDialog().getWindow().setBackgroundDrawableResource(R.color.translucent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullScreenStyle();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setTransparentBackground();
        rootView = inflater.inflate(getLayoutId(savedInstanceState), container);
        onContentInflated(rootView);
        initData();
        initViews();
        return rootView;
    }
}
