package com.solreto.note.recordPen.adapter;

import androidx.recyclerview.widget.RecyclerView;

public class SearchFileHolderView extends RecyclerView.ViewHolder {

    /**
     * Holds no views of its own. The protected constructor limits creation to this package and
     * subclasses.
     */
    protected SearchFileHolderView() {
        super(null);
    }
}
