/*
 * Shows a list of offline language packs in a RecyclerView, followed by one extra description row
 * at the end. Each language row shows a flag and a name made from the model's show name plus a
 * country name. It then shows either a downloaded mark or a download control, chosen by a stored
 * unzip-success flag for that flag code. Taps leave through three listener fields: the purchase
 * mark goes to extraListener, the rest of a language row goes to downloadListener, and the
 * trailing row goes to itemClickListener. setData replaces the list and redraws every row, while
 * downloadMode only changes the colour of the download control.
 */
package com.solreto.note.recordPen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.solreto.note.AskApplication;
import com.solreto.note.R;
import com.solreto.note.recordPen.model.TranslateLanModel;
import com.solreto.note.translate.model.BltContant;

import java.util.ArrayList;

import listener.OnItemClickListener;
import listener.OnItemClickListener2;
import app.util.PrefsHelper;

/**
 * 离线购买、下载
 */
public class OfflinePurchaseDownloadAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Only the value 1 is tested: 1 draws the download icon and text in the main colour, and any
     * other value draws them grey.
     */
    public int downloadMode=0;

    public OnItemClickListener2 extraListener;
    public OnItemClickListener itemClickListener;
    public OnItemClickListener2 downloadListener;
    /**
     * View type codes: language rows report itemViewType and the trailing row reports
     * descViewType. onCreateViewHolder inflates the description layout only when the type equals
     * descViewType, so any other value gets a language row.
     */
    public int itemViewType = 1;//1正常状态    默认
    public int descViewType = 2;

    /**
     * Does not notify the adapter, so rows already on screen keep their old colours until they are
     * rebound.
     */
    public void setDownloadMode(int downloadMode) {
        this.downloadMode = downloadMode;
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setDownloadListener(OnItemClickListener2 downloadListener) {
        this.downloadListener = downloadListener;
    }

    public void setExtraListener(OnItemClickListener2 extraListener) {
        this.extraListener = extraListener;
    }

    /**
     * Stored exactly as passed to setData. Edits the caller makes to this list show only after a
     * notify call. While it is null or empty the list shows no rows at all.
     */
    public ArrayList<TranslateLanModel> data;

    /**
     * Returns the raw list, which is null until setData has been called.
     */
    public ArrayList getData() {
        return data;
    }

    public void setData(ArrayList<TranslateLanModel> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public class OfflinePurchaseDownloadViewHolder extends RecyclerView.ViewHolder {

        public TextView tvName;
        public TextView tvPurchase;
        public TextView tvDownload;
        public View rlDownload;
        public View tvHasDownload;
        public ImageView ivNationalFlag;
        public ImageView ivDownload;

        public OfflinePurchaseDownloadViewHolder(@NonNull View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tvName);
            tvPurchase = (TextView) itemView.findViewById(R.id.tvPurchase);
            tvDownload = (TextView) itemView.findViewById(R.id.tvDownload);
            rlDownload = itemView.findViewById(R.id.rlDownload);
            tvHasDownload = itemView.findViewById(R.id.tvHasDownload);
            ivNationalFlag = (ImageView) itemView.findViewById(R.id.ivNationalFlag);
            ivDownload = itemView.findViewById(R.id.ivDownload);
        }
    }

    @Override
    public int getItemCount() {
        // With N models this returns N + 1, and the last position is the description row. For
        // example, three languages give four rows: positions 0 to 2 are languages and position 3
        // is the description. An empty or null list returns 0, so the description row never
        // appears on its own.
        if (data != null && data.size() > 0) {
            return data.size() + 1;
        } else {
            return 0;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only reached when the count is above zero, so data is non-null here. Every position
        // below the list size is a language row.
        if (position < data.size()) {
            return itemViewType;
        } else {
            return descViewType;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == descViewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_offline_purchase_desc, parent, false);
            // The description layout gets a holder that keeps no view references, because nothing
            // in it is bound.
            return new NormalViewHolder(view);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_offline_purchase_download, parent, false);
        return new OfflinePurchaseDownloadViewHolder(view);
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // For the trailing row the captured position equals data.size(), and that value is what
        // itemClickListener receives.
        if (holder instanceof NormalViewHolder) {
            NormalViewHolder normalHolder = (NormalViewHolder) holder;
            normalHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(normalHolder.itemView, position);
                    }
                }
            });
        }
        if (holder instanceof OfflinePurchaseDownloadViewHolder) {
            OfflinePurchaseDownloadViewHolder viewHolder = (OfflinePurchaseDownloadViewHolder) holder;
            Context context = viewHolder.tvHasDownload.getContext();
            // Both status views are hidden first because holders are recycled. Without this, a
            // reused row could keep the previous row's downloaded or download state. INVISIBLE
            // keeps the space the views take up.
            viewHolder.tvHasDownload.setVisibility(View.INVISIBLE);
            viewHolder.rlDownload.setVisibility(View.INVISIBLE);
            // Safe to index because only positions below data.size() get this holder type.
            TranslateLanModel model = data.get(position);
            // A flag code missing from setNationalFlag's cases leaves whatever image the view
            // already had.
            setNationalFlag(model.getFlagCode(), viewHolder.ivNationalFlag);
            // Rows whose model has no resource info show only the flag, with both status views
            // left hidden.
            if (null != model.getResourceInfoBean()) {
                String countryNmae = BltContant.getCountryName(AskApplication.getContext(), model.getFlagCode());//国家名称
                viewHolder.tvName.setText(model.getShowName() + "(" + countryNmae + ")");
                // Read from the "askSpName" prefs under the key "sp_offline_unzip_success"
                // followed by the flag code; for enUS that key is sp_offline_unzip_success +
                // "enUS". It defaults to false, so a language never unzipped shows the download
                // control.
                boolean isUnzipped = PrefsHelper.getBoolean("askSpName", "sp_offline_unzip_success" + model.getFlagCode(), false); // 是否解压成功
                if (isUnzipped) {
                    viewHolder.tvHasDownload.setVisibility(View.VISIBLE);
                }
                else  {
                    viewHolder.rlDownload.setVisibility(View.VISIBLE);
                     }

                // Only the download control's colouring depends on downloadMode. The choice
                // between the downloaded mark and the download control depends only on isUnzipped.
                if (downloadMode == 1) {
                    viewHolder.ivDownload.setImageResource(R.mipmap.ic_offline_lang_download);
                    viewHolder.tvDownload.setTextColor(context.getResources().getColor(R.color.color_main));
                } else {
                    viewHolder.ivDownload.setImageResource(R.mipmap.ic_offline_lang_download_grey);
                    viewHolder.tvDownload.setTextColor(context.getResources().getColor(R.color.color_999999));
                }
                // The purchase mark toggles the language's selection through extraListener; the
                // rebind that follows shows it.
                viewHolder.tvPurchase.setSelected(model.isSelected());
                viewHolder.tvPurchase.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (extraListener != null) {
                            extraListener.onItemClick(model, position);
                        }
                    }
                });
                // The whole row reports a download only while isUnzipped is false. That value was
                // read at bind time, so the check uses the stored state as it stood at the last
                // bind.
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (downloadListener != null && !isUnzipped) {
                            downloadListener.onItemClick(model, position);
                        }
                    }
                });
            }
        }

    }
    /**
     * Holder for the trailing description row. Its only behaviour comes from the click listener
     * set in onBindViewHolder.
     */
    public class NormalViewHolder extends RecyclerView.ViewHolder {

        public NormalViewHolder(View itemView) {
            super(itemView);

        }
    }

    /**
     * Maps a flag code to its flag drawable. Codes not listed set nothing. language must not be
     * null, because a switch on a null String throws NullPointerException.
     */
    public final void setNationalFlag(String language, ImageView view) {
        switch (language) {
            case "enUS":
                view.setImageResource(R.mipmap.ic_flag_enus);
                break;
            case "deDE":
                view.setImageResource(R.mipmap.ic_flag_dede);
                break;
            case "ruRU":
                view.setImageResource(R.mipmap.ic_flag_ruru);
                break;
            case "esES":
                view.setImageResource(R.mipmap.ic_flag_eses);
                break;
            case "frFR":
                view.setImageResource(R.mipmap.ic_flag_frfr);
                break;
            case "jaJP":
                view.setImageResource(R.mipmap.ic_flag_jajp);
                break;
            case "arSA":
                view.setImageResource(R.mipmap.ic_flag_arsa);
                break;
            case "zh":
                view.setImageResource(R.mipmap.ic_flag_zh);
                break;
            case "koKR":
                view.setImageResource(R.mipmap.ic_flag_kokr);
                break;
        }
    }
}
