/*
 * Plain RecyclerView holder for child rows, with no extra behaviour.
 */
package com.solreto.note.weight.expandrecyclerview.viewholders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ChildViewHolder extends RecyclerView.ViewHolder {
    public ChildViewHolder(View childItemView) {
        super(childItemView);
    }
}
