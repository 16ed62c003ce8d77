/*
 * Lists TranslateLanModel languages with the country name and region for each flag code. The row
 * at adapter position 0 is always styled as selected, with the check icon shown and the main
 * colour on the name and divider; every other row is greyed out and its icon removed from the
 * layout. Taps are reported to the listener by adapter position.
 */
package com.solreto.note.recordPen.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.solreto.note.AskApplication;
import com.solreto.note.R;
import com.solreto.note.recordPen.model.TranslateLanModel;
import com.solreto.note.translate.model.BltContant;

import java.util.List;

import listener.OnItemClickListener;

public class HistorySelectLangAdapter extends BaseQuickAdapter<TranslateLanModel, BaseViewHolder> {
    public final OnItemClickListener listener;
    public HistorySelectLangAdapter(List<TranslateLanModel> data, OnItemClickListener listener) {
        super(R.layout.item_choose_lang_history, data);
       this.listener=listener;
    }

    @Override
    public void convert(BaseViewHolder helper, TranslateLanModel item) {
        TextView tvName=helper.itemView.findViewById(R.id.tvName);
        ImageView ivSelected=helper.itemView.findViewById(R.id.ivSelected);
        View line=helper.itemView.findViewById(R.id.line);
        // Text reads name(region), with both parts looked up through the application context.
        String region= BltContant.getRegion(AskApplication.getContext(),item.getFlagCode());
        String content= BltContant.getCountryName(AskApplication.getContext(),item.getFlagCode());
        content=content+"("+region+")";
        tvName.setText(content);


        // Selection depends only on position and not on any field of the item, so the entry at the
        // front of the list is the one shown as selected; GONE on the other rows also frees the
        // icon's space.
        if(helper.getAdapterPosition()==0){
            //选中
            ivSelected.setVisibility(View.VISIBLE);
            tvName.setTextColor(tvName.getContext().getResources().getColor(R.color.color_main));
            line.setBackgroundColor(line.getContext().getResources().getColor(R.color.color_main));
        }else{
            //不选中
            ivSelected.setVisibility(View.GONE);
            tvName.setTextColor(tvName.getContext().getResources().getColor(R.color.color_999999));
            line.setBackgroundColor(line.getContext().getResources().getColor(R.color.color_999999));
        }
        // The position is read at tap time; a null listener makes taps do nothing.
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener!=null){
                    listener.onItemClick(v,helper.getAdapterPosition());
                }
            }
        });
    }
}
