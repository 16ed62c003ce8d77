/*
 * Lists online purchase packages as single-choice price cards. Each card shows a time length, a
 * current price and a struck-through old price, both prices prefixed by the package symbol. The
 * selected card uses the clicked background image with white text, and the others use the
 * unclicked background with dark text. Tapping a card stores its position and redraws the whole
 * list, and callers read the choice through getSelectedPosition. setData replaces the list and
 * redraws it.
 */
package com.solreto.note.recordPen.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.solreto.note.R;
import com.solreto.note.recordPen.model.RechargePackageV2Mode;

import java.util.List;

public class PurchaseOnlineAdapter extends RecyclerView.Adapter<PurchaseOnlineAdapter.OfflineRechargeViewHolder> {
    public List<RechargePackageV2Mode.RechargePackage> data;
    public final boolean isBlueTheme;
    public boolean showOriginalPrice;
    public String source;

    public PurchaseOnlineAdapter(String source,boolean isBlueTheme){
        this.source = source;
        this.isBlueTheme = isBlueTheme;
    }

    public void setShowOriginalPrice(boolean showOriginalPrice) {
        this.showOriginalPrice = showOriginalPrice;
    }

    public void setData(List<RechargePackageV2Mode.RechargePackage> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public OfflineRechargeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_purchase_online, parent, false);
        return new OfflineRechargeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull OfflineRechargeViewHolder holderIn, int position) {
        RechargePackageV2Mode.RechargePackage rechargePackage = data.get(position);
        Context context = holderIn.oldPriceView.getContext();
        // Set on every bind, with strike-through and anti-alias combined in one call, since
        // setFlags replaces the paint's whole flag set.
        holderIn.oldPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

        // Only the numeric time length is bound; upMinuteView is recoloured but never given text
        // here.
        holderIn.uptimeView.setText(String.valueOf(rechargePackage.getTimeLength()));
        // The symbol is joined in front of the price, so symbol "$" and price 9.9 give "$9.9". The
        // old price below is built the same way.
        holderIn.priceView.setText(String.valueOf(rechargePackage.getSymbol() + rechargePackage.getSetmealPrice()));
        holderIn.oldPriceView.setText(String.valueOf(rechargePackage.getSymbol() + rechargePackage.getPrice()));

        // Both branches set the background and all five text colours, so a recycled holder never
        // keeps the other style.
        if (position == selectedPosition) {
            holderIn.rootView.setBackgroundResource(R.mipmap.icon_pay_price_clicked_bg);//item_bg
            holderIn.uptimeView.setTextColor(context.getResources().getColor(R.color.white));
            holderIn.upMinuteView.setTextColor(context.getResources().getColor(R.color.white));
            holderIn.priceTagView.setTextColor(context.getResources().getColor(R.color.white));
            holderIn.priceView.setTextColor(context.getResources().getColor(R.color.white));
            holderIn.oldPriceView.setTextColor(context.getResources().getColor(R.color.white));
        } else {
            holderIn.rootView.setBackgroundResource(R.mipmap.icon_pay_price_unclicked_bg);

            holderIn.uptimeView.setTextColor(context.getResources().getColor(R.color.color_3333333));
            holderIn.upMinuteView.setTextColor(context.getResources().getColor(R.color.color_3333333));
            holderIn.priceTagView.setTextColor(context.getResources().getColor(R.color.color_3333333));
            holderIn.priceView.setTextColor(context.getResources().getColor(R.color.color_3333333));
            holderIn.oldPriceView.setTextColor(context.getResources().getColor(R.color.color_3333333));
        }
        // Stores the bound position and rebinds every row. That rebind is what moves the clicked
        // background from the old card to the new one.
        holderIn.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedPosition = position;
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Defaults to 0, so the first package starts selected; it is not checked against the list
     * size.
     */
    public int selectedPosition = 0;

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public int getItemCount() {
        if (data != null) {
            return data.size();
        } else {
            return 0;
        }
    }

    public class OfflineRechargeViewHolder extends RecyclerView.ViewHolder {
        public TextView uptimeView;
        public TextView upMinuteView;
        public TextView priceTagView;
        public TextView priceView;
        public TextView oldPriceView;
        /**
         * Held as a plain View because only its background resource is changed.
         */
        public View rootView;

        public OfflineRechargeViewHolder(@NonNull View itemView) {
            super(itemView);
            uptimeView = (TextView) itemView.findViewById(R.id.tvUptime);
            upMinuteView = (TextView) itemView.findViewById(R.id.tvUpMinute);
            priceTagView = (TextView) itemView.findViewById(R.id.tvPriceTag);
            priceView = (TextView) itemView.findViewById(R.id.tvPrice);
            oldPriceView = (TextView) itemView.findViewById(R.id.tvOldPrice);
            rootView = itemView.findViewById(R.id.rootView);
        }
    }
}
