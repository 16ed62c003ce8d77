/*
 * Declares a BaseQuickAdapter over RecordMessage whose convert binds nothing; the protected
 * constructor passes layout 0 and no data, so only this package or a subclass can create one.
 */
package com.solreto.note.recordPen.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.solreto.note.recordPen.model.RecordMessage;

public class SearchRecordAdapter extends BaseQuickAdapter<RecordMessage, BaseViewHolder> {


    @Override
    public void convert(BaseViewHolder helper, RecordMessage item) {
    }

    protected SearchRecordAdapter() {
        super(0, null);
    }

}
