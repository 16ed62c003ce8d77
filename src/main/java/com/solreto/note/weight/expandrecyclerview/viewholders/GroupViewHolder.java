/*
 * Holder for a group row that reports taps on the whole row to up to two optional listeners, each
 * given the holder's adapter position. The multi-type adapter registers itself as the group-click
 * listener and calls expand or collapse on each bind.
 */
package com.solreto.note.weight.expandrecyclerview.viewholders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import listeners.OnGroupClickListener;
import listeners.OnGroupItemClickListener;

public abstract class GroupViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public OnGroupClickListener onGroupClickListener;
    public OnGroupItemClickListener onGroupItemClickListener;

    public GroupViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(this);
    }

    /**
     * Empty hooks that subclasses override to show the expanded or collapsed state.
     */
    public void expand() {

    }

    public void collapse() {

    }

    @Override
    public void onClick(View v) {
        // Each listener is null-checked on its own, so either, both or neither may fire.
        if (onGroupClickListener != null) {
            onGroupClickListener.onGroupClick(getAdapterPosition());
        }

        if (onGroupItemClickListener != null) {
            onGroupItemClickListener.onGroupItemClick(getAdapterPosition());
        }
    }

    public void setOnGroupClickListener(OnGroupClickListener listener) {
        onGroupClickListener = listener;
    }

    public void setOnGroupItemClickListener(OnGroupItemClickListener onGroupItemClickListener) {
        this.onGroupItemClickListener = onGroupItemClickListener;
    }
}
