/*
 * Drives a two-level language picker. Each group is a WrapLangMode whose header names its Baidu
 * language and country, and whose children are TranslateLanModel entries. Group and child rows are
 * inflated from item_parent_lang and item_child_lang, and the base ExpandableRecyclerViewAdapter
 * passes each bind the group and, for children, the index within it. A header tap reports the
 * whole group through onGroupSelected, and a child tap reports that single model through
 * onLanguageSelected. With no selectListener set, taps do nothing.
 */
package com.solreto.note.recordPen.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solreto.note.AskApplication;
import com.solreto.note.R;
import com.solreto.note.recordPen.adapter.viewholder.LangChildViewHolder;
import com.solreto.note.recordPen.adapter.viewholder.LangParentViewHolder;
import com.solreto.note.recordPen.model.TranslateLanModel;
import com.solreto.note.recordPen.model.WrapLangMode;
import com.solreto.note.translate.model.BltContant;
import com.solreto.note.weight.expandrecyclerview.ExpandableRecyclerViewAdapter;
import com.solreto.note.weight.expandrecyclerview.models.ExpandableGroup;

import language.LanguageSelectListener;

import java.util.List;

import listeners.OnGroupItemClickListener;

public class SelectLangAdapter extends ExpandableRecyclerViewAdapter<LangParentViewHolder, LangChildViewHolder> {
    public LanguageSelectListener selectListener;


    public SelectLangAdapter(List<? extends ExpandableGroup> groups) {
        super(groups);
    }

    @Override
    public LangParentViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_parent_lang, parent, false);
        return new LangParentViewHolder(view);
    }

    @Override
    public LangChildViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_child_lang, parent, false);
        return new LangChildViewHolder(view);
    }

    @Override
    public void onBindGroupViewHolder(LangParentViewHolder holder, int flatPosition, ExpandableGroup group) {
        // Every group is cast to WrapLangMode, so each group passed to the constructor must be
        // one.
        final WrapLangMode wrapMode = (WrapLangMode) group;

        final TranslateLanModel baiduModel = wrapMode.getBaiduLanModel();

        String countryName = BltContant.getCountryName(AskApplication.getContext(), baiduModel.getFlagCode());
        // The header reads ShowName(CountryName), while children show CountryName(Region).
        holder.titleText.setText(baiduModel.getShowName() + "(" + countryName + ")");
        // The arrow shows only when the group has children.
        if (wrapMode.getItems().size() > 0) {
            holder.arrowImage.setVisibility(View.VISIBLE);
        } else {
            holder.arrowImage.setVisibility(View.GONE);
        }

        // The listener is replaced on each bind, so it reports the group bound now.
        holder.setOnGroupItemClickListener(new OnGroupItemClickListener() {
            @Override
            public void onGroupItemClick(int groupPosition) {
                if (selectListener != null) {
                    selectListener.onGroupSelected(wrapMode);
                }

            }
        });


    }

    @Override
    public void onBindChildViewHolder(LangChildViewHolder holder, int flatPosition, ExpandableGroup group, final int childIndex) {
        final WrapLangMode wrapMode = (WrapLangMode) group;
        if (group instanceof WrapLangMode) {
            final Object item = wrapMode.getItems().get(childIndex);
            if (item instanceof TranslateLanModel) {
                TranslateLanModel model = (TranslateLanModel) item;
                // Child text is CountryName(Region), derived from the child's flag code.
                String country = BltContant.getRegion(AskApplication.getContext(), model.getFlagCode());
                String countryName = BltContant.getCountryName(AskApplication.getContext(), model.getFlagCode());
                holder.contentText.setText(countryName + "(" + country + ")");
            }
        }
        // At click time the child is looked up again by childIndex in the group object captured at
        // bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectListener != null) {
                    TranslateLanModel model = wrapMode.getItems().get(childIndex);
                    selectListener.onLanguageSelected(model);
                }
            }
        });

    }


    public void setSelectListener(LanguageSelectListener selectListener) {
        this.selectListener = selectListener;
    }
}
