/*
 * Lists purchase packages as single-choice cards. Each card shows the current price, an optional
 * struck-through original price, unit, symbol, name and subtitle. The selected card is drawn blue
 * or green according to isBlueTheme, fixed at construction, and every unselected card is grey.
 * Tapping a card stores its position and redraws the list, and callers read the choice through
 * getSelectedPosition. setData replaces the list and redraws it, while setShowOriginalPrice takes
 * effect at the next bind.
 */
package com.solreto.note.recordPen.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.solreto.note.R;
import com.solreto.note.recordPen.model.RechargePackageV2Mode;

import java.util.List;

public class PurchaseAdapter extends RecyclerView.Adapter<PurchaseAdapter.OfflineRechargeViewHolder> {
    public List<RechargePackageV2Mode.RechargePackage> data;
    /**
     * Final, so the selected-card colour scheme cannot change after construction.
     */
    public final boolean isBlueTheme;
    public boolean showOriginalPrice;
    public String source;

    public PurchaseAdapter(String source,boolean isBlueTheme){
        this.source = source;
        this.isBlueTheme = isBlueTheme;
    }

    /**
     * Does not notify the adapter. Visible cards show or hide the original price only when they
     * are next rebound.
     */
    public void setShowOriginalPrice(boolean showOriginalPrice) {
        this.showOriginalPrice = showOriginalPrice;
    }

    public void setData(List<RechargePackageV2Mode.RechargePackage> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public OfflineRechargeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_purchase, parent, false);
        return new OfflineRechargeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull OfflineRechargeViewHolder holderIn, int position) {
        RechargePackageV2Mode.RechargePackage rechargePackage = data.get(position);
        Context context = holderIn.moneyView.getContext();

        // GONE removes the original price from the layout entirely instead of leaving an empty
        // gap.
        holderIn.originalMoneyView.setVisibility(showOriginalPrice ? View.VISIBLE : View.GONE);
        holderIn.moneyView.setText(String.valueOf(rechargePackage.getSetmealPrice()));
        holderIn.originalMoneyView.setText(String.valueOf(rechargePackage.getPrice()));
        holderIn.moneyUnitView.setText(String.valueOf(rechargePackage.getUnit()));
        holderIn.moneySymbolView.setText(String.valueOf(rechargePackage.getSymbol()));
        // Concatenating with "" turns a null name or subtitle into the text "null" instead of
        // throwing.
        holderIn.timeView.setText(rechargePackage.getName() + "");
        holderIn.descView.setText(rechargePackage.getSubtitle() + "");

        // Three styles in all: selected blue, selected green, or unselected grey. Every branch
        // sets the same set of views, so a recycled holder carries no leftover style.
        if (position == selectedPosition) {
            if (isBlueTheme) {
                holderIn.rootView.setBackground(context.getResources().getDrawable(R.drawable.shape_purchase_item_blue_bg));//item_bg
                holderIn.moneyView.setTextColor(context.getResources().getColor(R.color.color_main));
                holderIn.moneyUnitView.setTextColor(context.getResources().getColor(R.color.color_main));
                holderIn.moneySymbolView.setTextColor(context.getResources().getColor(R.color.color_main));
                holderIn.timeLayout.setBackground(context.getResources().getDrawable(R.drawable.shape_purchase_item_time_blue_bg));
                holderIn.descView.setTextColor(context.getResources().getColor(R.color.color_main));
                // The time text is white in both selected themes because it sits on the coloured
                // time background set just above.
                holderIn.timeView.setTextColor(context.getResources().getColor(R.color.white));

                holderIn.calendarIcon.setImageResource(R.mipmap.ic_recharge_calendar_blue);
            } else {
                holderIn.rootView.setBackground(context.getResources().getDrawable(R.drawable.shape_purchase_item_green_bg));
                holderIn.moneyView.setTextColor(context.getResources().getColor(R.color.color_online_recharge));
                holderIn.moneyUnitView.setTextColor(context.getResources().getColor(R.color.color_online_recharge));
                holderIn.moneySymbolView.setTextColor(context.getResources().getColor(R.color.color_online_recharge));
                holderIn.timeLayout.setBackground(context.getResources().getDrawable(R.drawable.shape_purchase_item_time_green_bg));
                holderIn.descView.setTextColor(context.getResources().getColor(R.color.color_online_recharge));
                holderIn.timeView.setTextColor(context.getResources().getColor(R.color.white));

                holderIn.calendarIcon.setImageResource(R.mipmap.ic_recharge_calendar_green);
            }

        } else {
            // Unselected cards ignore isBlueTheme; grey is shared by both themes.
            holderIn.rootView.setBackground(context.getResources().getDrawable(R.drawable.shape_purchase_item_grey_bg));
            holderIn.moneyView.setTextColor(context.getResources().getColor(R.color.color_666666));
            holderIn.moneyUnitView.setTextColor(context.getResources().getColor(R.color.color_666666));
            holderIn.moneySymbolView.setTextColor(context.getResources().getColor(R.color.color_666666));
            holderIn.timeLayout.setBackground(context.getResources().getDrawable(R.drawable.shape_purchase_item_time_grey_bg));
            holderIn.descView.setTextColor(context.getResources().getColor(R.color.color_666666));
            holderIn.timeView.setTextColor(context.getResources().getColor(R.color.color_666666));

            holderIn.calendarIcon.setImageResource(R.mipmap.ic_recharge_calendar_grey);
        }
        // Stores the bound position and rebinds every row so the previous selection turns grey.
        // For example, tapping row 1 while row 0 is selected repaints row 0 grey and row 1 in the
        // theme colour.
        holderIn.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedPosition = position;
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Defaults to 0, so the first package starts selected even before any tap. It is not checked
     * against the list size.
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

        public ImageView calendarIcon;
        public TextView descView;
        public ConstraintLayout timeLayout;
        public TextView timeView;
        public TextView originalMoneyView;
        public TextView moneyView;
        public TextView moneyUnitView;
        public TextView moneySymbolView;
        public ConstraintLayout rootView;

        public OfflineRechargeViewHolder(@NonNull View itemView) {
            super(itemView);
            // Looks up every styled view once; the views with ids cl1 and rootView must be
            // ConstraintLayouts to pass the casts.
            calendarIcon = (ImageView) itemView.findViewById(R.id.ivCalendar);
            descView = (TextView) itemView.findViewById(R.id.tvDesc);
            timeLayout = (ConstraintLayout) itemView.findViewById(R.id.cl1);
            timeView = (TextView) itemView.findViewById(R.id.tvTime);
            originalMoneyView = (TextView) itemView.findViewById(R.id.tvOriginalMoney);
            moneyView = (TextView) itemView.findViewById(R.id.tvMoney);
            moneyUnitView = (TextView) itemView.findViewById(R.id.tvMoneyUnit);
            moneySymbolView = (TextView) itemView.findViewById(R.id.tvMoneySymbol);
            rootView = (ConstraintLayout) itemView.findViewById(R.id.rootView);
            // The strike-through is applied once when the holder is created rather than on each
            // bind; recycled holders keep it.
            originalMoneyView.getPaint().setAntiAlias(true);
            originalMoneyView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        }
    }
}
