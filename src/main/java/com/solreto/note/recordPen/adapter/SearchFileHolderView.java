package com.solreto.note.recordPen.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SearchFileHolderView extends RecyclerView.ViewHolder {

    /**
     * Looks up no views of its own. The protected constructor limits creation to this package and
     * subclasses.
     */
    protected SearchFileHolderView(View itemView) {
        super(itemView);
    }
}
