/*
 * Lists TranslateLanModel languages for purchase, one name line each, taken from the public items
 * field. There is no constructor argument or setter, so a caller assigns items directly and then
 * notifies the adapter.
 */
package com.solreto.note.recordPen.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solreto.note.AskApplication;
import com.solreto.note.R;
import com.solreto.note.recordPen.model.TranslateLanModel;
import com.solreto.note.translate.model.BltContant;

import java.util.ArrayList;

public class OfflinePurchaseAdapter extends RecyclerView.Adapter<OfflinePurchaseAdapter.OfflinePurchaseViewHolder> {
    public ArrayList<TranslateLanModel> items;

    @Override
    public OfflinePurchaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_offline_purchase, parent, false);
        return new OfflinePurchaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(OfflinePurchaseViewHolder holder, int position) {
        TranslateLanModel data = items.get(position);
        String content = BltContant.getCountryName(AskApplication.getContext(), data.getFlagCode());

        // Entries whose name equals the literal shown here put that name in the parentheses, and
        // all others use their show name, in both cases after the country name for the flag code.
        if (TextUtils.equals(data.getName(),"中文")) {
            holder.nameView.setText(content + "(" + data.getName() + ")");
        } else {
            holder.nameView.setText(content + "(" + data.getShowName() + ")");
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, so the adapter can be attached before items are assigned.
        return this.items != null ? this.items.size() : 0;
    }

    /**
     * A non-static inner class, so each holder keeps a reference to its adapter; only the name
     * text view is looked up.
     */
    public class OfflinePurchaseViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;

        public OfflinePurchaseViewHolder(View itemView) {
            super(itemView);
            this.nameView = (TextView) itemView.findViewById(R.id.tvName);
        }
    }
}
