/*
 * Shows TranslateLanModel languages for offline use, with each row's text built from the show name
 * and the country name for its flag code. Whether the item is usable offline sets the style:
 * usable rows are dark with the purchase label hidden, and the others are grey with the label
 * shown. A tap on any row goes to the listener with the adapter position, so the listener must
 * tell the two cases apart itself.
 */
package com.solreto.note.recordPen.adapter;

import android.content.Context;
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

public class OfflineLangSelectAdapter extends BaseQuickAdapter<TranslateLanModel, BaseViewHolder> {
    public final OnItemClickListener listener;
    public OfflineLangSelectAdapter(List<TranslateLanModel> data,OnItemClickListener listener) {
        super(R.layout.item_offline_choose_lang, data);
        this.listener=listener;
    }

    @Override
    public void convert(BaseViewHolder helper, TranslateLanModel item) {
        TextView tvContent=helper.getView(R.id.tvContent);
        // Colours resolve through the row's context, while the country name uses the application
        // context.
        Context context=tvContent.getContext();
        TextView tvPurchase=helper.getView(R.id.tvPurchase);
        String content = BltContant.getCountryName(AskApplication.getContext(), item.getFlagCode());
        tvContent.setText(item.getShowName()+"("+content+")");
        if(item.isOfflineCanUse()){
            //可以使用,不显示购买
            tvContent.setTextColor(context.getResources().getColor(R.color.color_3333333));
            // INVISIBLE keeps the purchase label's space, so the row layout is the same for both
            // kinds of item.
            tvPurchase.setVisibility(View.INVISIBLE);
        }else{
            //不能使用,显示购买
            tvContent.setTextColor(context.getResources().getColor(R.color.color_999999));
            tvPurchase.setVisibility(View.VISIBLE);
        }
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                        if(listener!=null){
                            listener.onItemClick(view,helper.getAdapterPosition());
                        }
            }
        });





    }
}
