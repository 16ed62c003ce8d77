/*
 * Holds the child row of an expandable list and looks up its content text view once, when the
 * holder is built, so binding code can set the text directly.
 */
package com.solreto.note.recordPen.adapter.viewholder;

import android.view.View;
import android.widget.TextView;

import com.solreto.note.R;
import com.solreto.note.weight.expandrecyclerview.viewholders.ChildViewHolder;

/**
 * LangChildViewHolder.java.
 *
 * @Project：note
 * @Description：选择语言
 */
public class LangChildViewHolder extends ChildViewHolder {

    public TextView contentText;

    public LangChildViewHolder(final View itemView) {
        super(itemView);
        contentText = (TextView) itemView.findViewById(R.id.tvContent);
    }
}
