/*
 * Lists recharge packages as single-choice cards. Each bind fills the name, price, unit and symbol
 * text, then styles the card by comparing its position with selectedPosition: the selected card
 * gets the selected background and white text, every other card grey text. Tapping a card stores
 * its position and redraws the whole list, so both the old and the new selection restyle. Callers
 * assign data directly and read selectedPosition to learn the choice.
 */
package com.solreto.note.recordPen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.solreto.note.R;
import com.solreto.note.recordPen.model.RechargePackageMode;

import java.util.ArrayList;

public class OfflineRechargeAdapter extends RecyclerView.Adapter<OfflineRechargeAdapter.OfflineRechargeViewHolder> {

    /**
     * Assigned directly by callers. No setter here notifies, so the caller must refresh the
     * adapter after changing it. The count is 0 while it is null.
     */
    public ArrayList<RechargePackageMode.SetmeallistBean> data;

    @Override
    public OfflineRechargeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_offline_excharge, parent, false);
        return new OfflineRechargeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull OfflineRechargeViewHolder holderIn, int positionIn) {
        RechargePackageMode.SetmeallistBean rechargePackage = data.get(positionIn);
        Context context = holderIn.coinView.getContext();
        // String.valueOf on a null reference yields the text "null" rather than throwing, so a
        // missing name shows as that word.
        holderIn.coinView.setText(String.valueOf(rechargePackage.getName()));
        holderIn.moneyView.setText(String.valueOf(rechargePackage.getSetmealPrice()));
        holderIn.moneyUnitView.setText(String.valueOf(rechargePackage.getUnit()));
        holderIn.moneySymbolView.setText(String.valueOf(rechargePackage.getSymbol()));

        // coinUnitView is only recoloured here; its text comes from the layout.
        if (positionIn == selectedPosition) {
            holderIn.rootView.setBackground(context.getResources().getDrawable(R.drawable.shape_recharge_item_selected_bg));
            holderIn.coinUnitView.setTextColor(context.getResources().getColor(R.color.white));
            holderIn.coinView.setTextColor(context.getResources().getColor(R.color.white));
            holderIn.moneyView.setTextColor(context.getResources().getColor(R.color.white));
            holderIn.moneyUnitView.setTextColor(context.getResources().getColor(R.color.white));
            holderIn.moneySymbolView.setTextColor(context.getResources().getColor(R.color.white));
        } else {
            holderIn.rootView.setBackground(context.getResources().getDrawable(R.drawable.shape_recharge_item_bg));
            holderIn.coinUnitView.setTextColor(context.getResources().getColor(R.color.color_666666));
            holderIn.coinView.setTextColor(context.getResources().getColor(R.color.color_666666));
            holderIn.moneyView.setTextColor(context.getResources().getColor(R.color.color_666666));
            holderIn.moneyUnitView.setTextColor(context.getResources().getColor(R.color.color_666666));
            holderIn.moneySymbolView.setTextColor(context.getResources().getColor(R.color.color_666666));
        }
        // The click stores the position captured at bind time. notifyDataSetChanged then rebinds
        // every row, which is what removes the old highlight. For example, with row 0 selected,
        // tapping row 2 sets selectedPosition to 2, and the rebind paints row 0 grey and row 2
        // white.
        holderIn.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedPosition = positionIn;
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Defaults to 0, so the first package starts selected. It is not checked against the list
     * size, so with an empty list no row matches.
     */
    public int selectedPosition = 0;


    @Override
    public int getItemCount() {
        if (data != null) {
            return data.size();
        } else {
            return 0;
        }
    }

    /**
     * Caches the card's views once per holder. The view with id rootView is cast to
     * ConstraintLayout, so the item layout must use that type there.
     */
    public class OfflineRechargeViewHolder extends RecyclerView.ViewHolder {

        public TextView coinView;
        public TextView coinUnitView;
        public TextView moneyView;
        public TextView moneyUnitView;
        public TextView moneySymbolView;
        public ConstraintLayout rootView;

        public OfflineRechargeViewHolder(@NonNull View itemView) {
            super(itemView);
            coinView = (TextView) itemView.findViewById(R.id.tvCoin);
            coinUnitView = (TextView) itemView.findViewById(R.id.tvCoinUnit);
            moneyView = (TextView) itemView.findViewById(R.id.tvMoney);
            moneyUnitView = (TextView) itemView.findViewById(R.id.tvMoneyUnit);
            moneySymbolView = (TextView) itemView.findViewById(R.id.tvMoneySymbol);
            rootView = (ConstraintLayout) itemView.findViewById(R.id.rootView);
        }
    }
}
