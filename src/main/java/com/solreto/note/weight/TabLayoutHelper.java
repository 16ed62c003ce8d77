package com.solreto.note.weight;

import android.widget.LinearLayout;

/**
 * Turns the children of a LinearLayout into tabs: the child at index i is tab i. A tap selects
 * that child and reports its index.
 */
public class TabLayoutHelper {

    public interface OnTabClickListener {
        void onTabClick(int position);
    }

    private LinearLayout tabView;
    private OnTabClickListener listener;

    public void bind(LinearLayout tabView) {
        this.tabView = tabView;
        for (int i = 0; i < tabView.getChildCount(); i++) {
            final int position = i;
            tabView.getChildAt(i).setOnClickListener(v -> {
                select(position);
                if (listener != null) {
                    listener.onTabClick(position);
                }
            });
        }
        select(0);
    }

    public void setOnTabClickListener(OnTabClickListener listener) {
        this.listener = listener;
    }

    private void select(int position) {
        for (int i = 0; i < tabView.getChildCount(); i++) {
            // A selected ViewGroup also selects its children, so labels and icons follow.
            tabView.getChildAt(i).setSelected(i == position);
        }
    }
}
