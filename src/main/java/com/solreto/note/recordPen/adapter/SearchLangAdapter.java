/*
 * Lists languages for a search picker. Each row shows the country name and region for the model's
 * flag code, and a tap reports the row's layout position to the listener given in the constructor,
 * if there is one.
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

public class SearchLangAdapter extends BaseQuickAdapter<TranslateLanModel, BaseViewHolder> {


    public SearchLangAdapter(List<TranslateLanModel> list, OnItemClickListener listener) {
        super(R.layout.item_choose_lang_common, list);

        this.itemListener = listener;
    }

    @Override
    public void convert(BaseViewHolder holder, TranslateLanModel model) {
        // The text has the form CountryName(Region), with both parts resolved by BltContant from
        // getFlagCode.
        TextView content = (TextView) holder.findView(R.id.tvContent);

        String region = BltContant.getRegion(AskApplication.getContext(), model.getFlagCode());
        String countryName = BltContant.getCountryName(AskApplication.getContext(), model.getFlagCode());
        content.setText(countryName + "(" + region + ")");

        // A new listener is set on every bind; getLayoutPosition is read at click time, so it
        // reflects the row's current place.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemListener != null) {
                    itemListener.onItemClick(v, holder.getLayoutPosition());
                }
            }
        });
    }

    public int selectedIndex = 0;

    public final OnItemClickListener itemListener;

}
