/*
 * Binds BaiduLanModel items to a one-line text row, marks the selected language with a check mark
 * and an accent colour, and passes a tap on the text to the listener with the row's layout
 * position.
 */
package com.solreto.note.recordPen.adapter;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.solreto.note.R;
import com.solreto.note.translate.model.BaiduLanModel;
import com.solreto.note.translate.model.BltContant;

import java.util.List;

import listener.OnItemClickListener;

public class ChangeTransLanAdapter extends BaseQuickAdapter<BaiduLanModel, BaseViewHolder> {
    public OnItemClickListener listener;
    public ChangeTransLanAdapter(List<BaiduLanModel> data, OnItemClickListener listener) {
        super(R.layout.item_change_baidu_lan, data);
        this.listener=listener;
    }

    @Override
    public void convert(BaseViewHolder helper, BaiduLanModel item) {
        // The country name for the item's nuance code goes in parentheses after the show name,
        // three spaces apart.
        String name = BltContant.getCountryName(helper.itemView.getContext(), item.getNuance_code());
        if (item.isSelected()) {
            helper.setText(R.id.tvName, "√ " + item.getShowName() + "   (" + name + ")");
            helper.setTextColor(R.id.tvName, helper.itemView.getContext().getResources().getColor(R.color.t4f69a4));
        } else {
            helper.setTextColor(R.id.tvName, helper.itemView.getContext().getResources().getColor(R.color.black));
            helper.setText(R.id.tvName, item.getShowName() + "   (" + name + ")");
        }
        // A new listener is set on every bind, replacing the one from the holder's previous item.
        // The position is read at click time, so it stays correct after rows move, and a null
        // listener makes taps do nothing.
        helper.getView(R.id.tvName).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener!=null){
                    listener.onItemClick(v,helper.getLayoutPosition());
                }
            }
        });
    }
}
