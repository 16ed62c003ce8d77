/*
 * Binds a list of purchasable minute packages to rows that show the duration, a struck-through
 * original price and a current price, and reports taps on the row or its buy button to one
 * listener. The current price starts as the bean's symbol plus discount price. It is replaced by
 * the store's formatted price when the product details map, keyed by each bean's Google product
 * id, holds a one-time offer for that bean. setData swaps the list and rebinds every row, while
 * setProductDetailsMap and setClickListener only store their argument.
 */
package com.solreto.note.recordPen.adapter;

import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.ProductDetails;
import com.solreto.note.R;
import com.solreto.note.recordPen.model.SetmealPackagesBean;

import java.util.List;
import java.util.Map;

import listener.OnItemClickListener2;

public class SetmealPackageAdapter extends RecyclerView.Adapter<SetmealPackageAdapter.ViewHolder> {
    /**
     * Raw list whose items are cast to SetmealPackagesBean when bound; it must not be null, since
     * getItemCount reads its size.
     */
    public List dataList;
    public OnItemClickListener2 clickListener;
    /**
     * Maps Google product ids to ProductDetails; when it is null or empty, every row keeps the
     * bean's own price.
     */
    public Map  productDetailsMap;

    public SetmealPackageAdapter(List dataList) {
        this.dataList = dataList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_duration_package, parent, false);
        return new ViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final SetmealPackagesBean bean= (SetmealPackagesBean) dataList.get(position);
        holder.timeText.setText(bean.getDuration() + holder.timeText.getContext().getString(R.string.text_my_package_minute));
        holder.currentPriceText.setText(bean.getSymbol() + bean.getDiscountPrice() + "");
        holder.originalPriceText.setText(bean.getSymbol() + bean.getPrice() + "");
        // The strike-through flag is OR-ed into the existing paint flags, so any other flags
        // already on the text stay set.
        holder.originalPriceText.setPaintFlags(holder.originalPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        // Example: a bean with symbol "$" and discount price 9.9 first shows "$9.9"; if the map
        // holds details for its product id with a one-time offer, that text is overwritten by the
        // offer's formatted price.
        if (productDetailsMap != null && productDetailsMap.size() > 0) {
            ProductDetails o = (ProductDetails) productDetailsMap.get(bean.getGoogleProductId());
            if (o != null) {
                ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails = o.getOneTimePurchaseOfferDetails();
                if (oneTimePurchaseOfferDetails != null) {
                    String priceCurrencyCode = oneTimePurchaseOfferDetails.getFormattedPrice();
                    String formattedMicrosAmount = ""+priceCurrencyCode;
                    holder.currentPriceText.setText(formattedMicrosAmount);
                }
            }
        }
        // One listener serves both the buy button and the whole row, so either tap reports the
        // same bean and position.
        final View.OnClickListener listener=new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener!=null){
                    clickListener.onItemClick(bean,position);
                }
            }
        };
        holder.buyButton.setOnClickListener(listener);
        holder.rootView.setOnClickListener(listener);
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public void setClickListener(OnItemClickListener2 clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Rows already on screen keep their old price text until they are bound again, for example
     * after setData.
     */
    public void setProductDetailsMap(Map productDetailsMap) {
        this.productDetailsMap = productDetailsMap;
    }

    public void setData(List dataList) {
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public TextView timeText;
        public TextView priceMinuteText;
        public TextView currentPriceText;
        public TextView originalPriceText;
        public View buyButton;

        public ViewHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.rootView);
            timeText = itemView.findViewById(R.id.tvTime);
            priceMinuteText = itemView.findViewById(R.id.tvPriceMinute);
            currentPriceText = itemView.findViewById(R.id.tvPriceCurrent);
            originalPriceText = itemView.findViewById(R.id.tvOriginalPrice);
            buyButton = itemView.findViewById(R.id.buy_button);
        }
    }
}
