/*
 * Holds the group header row of an expandable list: an arrow image, the header container and its
 * title text, all looked up once at construction. Collapsing switches the arrow to the
 * right-pointing image and expanding switches it to the down-pointing one, so the arrow follows
 * whether the group is open.
 */
package com.solreto.note.recordPen.adapter.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solreto.note.R;
import com.solreto.note.weight.expandrecyclerview.viewholders.GroupViewHolder;

/**
 * LangParentViewHolder.java.
 *
 * @Project：note
 * @Description：选择语言
 */
public class LangParentViewHolder extends GroupViewHolder {

    public ImageView arrowImage;

    public View parentView;

    public TextView titleText;

    public LangParentViewHolder(final View itemView) {
        super(itemView);
        arrowImage = itemView.findViewById(R.id.ivArrow);
        parentView = itemView.findViewById(R.id.parentView);
        titleText = itemView.findViewById(R.id.tvTitle);
    }

    @Override
    public void collapse() {
        showRightArrow();
    }

    @Override
    public void expand() {
        showDownArrow();
    }

    public final void showRightArrow() {
        arrowImage.setImageResource(R.mipmap.ic_select_lang_right_arrow);
    }

    public final void showDownArrow() {
        arrowImage.setImageResource(R.mipmap.ic_select_lang_down_arrow);
    }
}
