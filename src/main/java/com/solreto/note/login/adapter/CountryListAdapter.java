/*
 * Binds country entries to rows that show each address under a letter header. Through
 * SectionIndexer it maps between rows and first letters for an index bar. Headers come from
 * getFirstPinYin, and every bound address is written to Logger. Row taps are passed with their
 * position to itemClickListener when it is set.
 */
package com.solreto.note.login.adapter;

import android.view.View;
import android.widget.SectionIndexer;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.solreto.note.R;
import com.solreto.note.login.model.CountryModel;

import listener.OnItemClickListener;
import app.util.Logger;

public class CountryListAdapter extends BaseQuickAdapter<CountryModel, BaseViewHolder> implements SectionIndexer {
    public OnItemClickListener itemClickListener;

    @Override
    public void convert(BaseViewHolder helper, CountryModel item) {
        String c = item.getFirstPinYin();
        char first = c.toUpperCase().charAt(0);
        // Headers appear on the first row or where the uppercased first letter changes from the
        // previous row, so the data must be ordered by that letter. An empty getFirstPinYin makes
        // charAt(0) throw.
        if (helper.getLayoutPosition() == 0) {
            helper.getView(R.id.tvTag).setVisibility(View.VISIBLE);
            helper.setText(R.id.tvTag, ""+first);
        } else {
            String pinyin1 = getData().get(helper.getLayoutPosition() - 1).getFirstPinYin();
            char target = pinyin1.toUpperCase().charAt(0);
            if (c.toUpperCase().charAt(0) != target) {
                helper.getView(R.id.tvTag).setVisibility(View.VISIBLE);
                helper.setText(R.id.tvTag, ""+first);
            } else {
                helper.getView(R.id.tvTag).setVisibility(View.GONE);
            }
        }
        Logger.log("dasdasdasdad    "+item.getAddress());
        helper.setText(R.id.tvName, item.getAddress());
        helper.getView(R.id.root_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v,helper.getLayoutPosition());
                }
            }
        });
    }


    @Override
    public int getPositionForSection(int sectionIndex) {
        for (int index = 0; index < getData().size(); index++) {
            String s = getData().get(index).getFirstPinYin();
            char firstChar = s.toUpperCase().charAt(0);
            // Matches the uppercased character code against sectionIndex, so 66 returns the first
            // B row; the result is -1 when no row starts with it.
            if (firstChar == sectionIndex) {
                return index;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        String s = getData().get(position).getFirstPinYin();
        // Not uppercased: 'Z' maps to 25, and anything outside A to Z, including lowercase
        // letters, maps to 26.
        char firstChar = s.charAt(0);
        if (firstChar >= 'A' && firstChar <='Z') {
            return firstChar - 'A';
        } else {
            return 26;
        }
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    protected CountryListAdapter() {
        super(0, null);
    }
}
