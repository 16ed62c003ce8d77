/*
 * Shows language choices as rows whose text comes from getLanguageLabel. A row's style marks it as
 * selected when its code matches languageCode. setLanguageCode changes the selection and rebinds
 * every row. Each row's click is passed with its position to the listener given at construction.
 */
package com.solreto.note.login.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.solreto.note.R;
import com.solreto.note.user.model.LanguageModel;

import java.util.List;

import listener.OnItemClickListener;

public class ChooseLangAdapter extends BaseQuickAdapter<LanguageModel, BaseViewHolder> {
    public OnItemClickListener itemClickListener;
    public String languageCode;

    public ChooseLangAdapter(List data, OnItemClickListener itemClickListener) {
        super(R.layout.item_choose_lang_new, data);
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void convert(BaseViewHolder helper, LanguageModel item) {

        TextView view = helper.getView(R.id.tvContent);
        // TextUtils.equals treats two nulls as equal, so when no code is set, an item whose code
        // is also null is shown as selected.
        if (TextUtils.equals(languageCode, item.getCode())) {
            view.setBackgroundResource(R.drawable.shape_choose_lang_selected);
            view.setTextColor(view.getContext().getResources().getColor(R.color.white));
        } else {
            view.setBackgroundResource(R.drawable.shape_choose_lang_unselect);
            view.setTextColor(view.getContext().getResources().getColor(R.color.color_23263B));
        }
        String languageLabel = getLanguageLabel(item.getCode());
        view.setText(languageLabel);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the position at click time rather than at binding time, so recycled rows
                // report their current place.
                itemClickListener.onItemClick(v, helper.getLayoutPosition());
            }
        });
    }

    public final String getResString(int id) {
        return getContext().getResources().getString(id);
    }

    /**
     * Underscores are removed first, so zh_TW and zhTW both match the zhTW case. Each label is a
     * localized resource name followed by the language's own name.
     */
    public final String getLanguageLabel(String code) {
        if (!TextUtils.isEmpty(code)) {
            code = code.replaceAll("_", "");
            switch (code) {
                case "zh":
                    return getResString(R.string.zh) + " (中文)";
                case "zhTW":
                    return getResString(R.string.zhTW) + " (中文-繁體)";
                case "jaJP":
                    return getResString(R.string.jaJP) + " (日本語)";
                case "koKR":
                    return getResString(R.string.koKR) + " (한국어)";
                case "ruRU":
                    return getResString(R.string.ruRU) + " (русский)";
                case "frFR":
                    return getResString(R.string.frFR) + " (Français)";
                case "deDE":
                    return getResString(R.string.deDE) + " (Deutsch)";
                case "thTH":
                    return getResString(R.string.thTH) + " (ไทย)";
                case "arSA":
                    return getResString(R.string.arSA) + "(العربية) ";
                case "enUS":
                    return getResString(R.string.enUS) + " (English)";
                case "esES":
                    return getResString(R.string.esES) + " (Español)";
                // Any non-empty code not listed falls back to the zh label; a null or empty code
                // gets the empty string below.
                default:
                    return getResString(R.string.zh) + " (中文)";
            }
        }
        return "";
    }


    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
        // Rebinds all rows because both the previously selected row and the newly selected row
        // must change style.
        notifyDataSetChanged();
    }
}
