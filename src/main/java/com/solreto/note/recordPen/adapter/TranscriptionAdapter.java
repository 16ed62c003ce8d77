/*
 * Declares a quick adapter over strings whose convert step writes nothing to its rows.
 */
package com.solreto.note.recordPen.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

public class TranscriptionAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    protected TranscriptionAdapter() {
        super(0,null);
    }

    @Override
    public void convert(BaseViewHolder holder, String s) {
    }
}
