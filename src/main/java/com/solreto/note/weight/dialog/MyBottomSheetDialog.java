/*
 * Opens a bottom sheet dialog already fully expanded and stretched to the height of its parent.
 */
package com.solreto.note.weight.dialog;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public class MyBottomSheetDialog extends BottomSheetDialog {

    @Override
    public void show() {
        super.show();
        // The sheet container is looked up only after super.show(), once the dialog has been
        // shown.
        FrameLayout bottomSheet = (FrameLayout) findViewById(com.google.android.material.R.id.design_bottom_sheet);
        ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();
        // Setting MATCH_PARENT before expanding makes the expanded state fill the parent instead
        // of wrapping its content.
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        bottomSheet.setLayoutParams(layoutParams);
        BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(bottomSheet);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);//默认全屏展开

    }

    protected MyBottomSheetDialog(Context context) {
        super(context);
    }

}
