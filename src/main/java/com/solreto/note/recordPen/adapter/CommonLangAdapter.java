/*
 * Lists TranslateLanModel entries as text built from the country name and region for each flag
 * code, and reports row taps to the listener by adapter position.
 */
package com.solreto.note.recordPen.adapter;

import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.solreto.note.AskApplication;
import com.solreto.note.R;
import com.solreto.note.recordPen.model.TranslateLanModel;
import com.solreto.note.translate.model.BltContant;

import java.util.List;

import listener.OnItemClickListener;

public class CommonLangAdapter extends BaseQuickAdapter<TranslateLanModel, BaseViewHolder> {
    public final OnItemClickListener listener;
    public CommonLangAdapter(List<TranslateLanModel> data,OnItemClickListener listener) {
        super(R.layout.item_choose_lang_common, data);
        this.listener=listener;
    }

    @Override
    public void convert(BaseViewHolder helper, TranslateLanModel item) {
        TextView textView=helper.getView(R.id.tvContent);
        // Both lookups use the application context rather than the row's, and the text reads
        // name(region) with no space.
        String region= BltContant.getRegion(AskApplication.getContext(),item.getFlagCode());
        String content= BltContant.getCountryName(AskApplication.getContext(),item.getFlagCode());
        content=content+"("+region+")";
        textView.setText(content);
       // getAdapterPosition is read when the tap happens, so the index matches the current data
       // after inserts or removals; it can be NO_POSITION while updates are pending.
       helper.itemView.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
                    if(listener!=null){
                        listener.onItemClick(v,helper.getAdapterPosition());
                    }
           }
       });
    }
}
