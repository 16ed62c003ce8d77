/*
 * Binds country entries to rows that show a language name under a letter header. Through
 * SectionIndexer it maps between rows and first letters for an index bar. Headers come from each
 * item's getFirstPinYin. Row taps are passed with the row position to itemClickListener when one
 * is set.
 */
package com.solreto.note.login.adapter;

import android.view.View;
import android.widget.SectionIndexer;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.solreto.note.R;
import com.solreto.note.login.model.CountryModel;

import listener.OnItemClickListener;

public class AllLangListAdapter extends BaseQuickAdapter<CountryModel, BaseViewHolder> implements SectionIndexer {
    public OnItemClickListener itemClickListener;

    @Override
    public void convert(BaseViewHolder helper, CountryModel item) {
        String c = item.getFirstPinYin();
        char first = c.toUpperCase().charAt(0);
        // A header shows only on the first row or where the uppercased first letter differs from
        // the previous row's, so rows must already be ordered by that letter. getFirstPinYin must
        // be non-empty, or charAt(0) throws.
        if (helper.getLayoutPosition() == 0) {
            helper.getView(R.id.tvTag).setVisibility(View.VISIBLE);
            helper.setText(R.id.tvTag, "" + first);
        } else {
            String pinyin1 = getData().get(helper.getLayoutPosition() - 1).getFirstPinYin();
            char target = pinyin1.toUpperCase().charAt(0);
            if (c.toUpperCase().charAt(0) != target) {
                helper.getView(R.id.tvTag).setVisibility(View.VISIBLE);
                helper.setText(R.id.tvTag, "" + first);
            } else {
                helper.getView(R.id.tvTag).setVisibility(View.GONE);
            }
        }
        helper.setText(R.id.tvName, item.getCountryLanguage());
        helper.getView(R.id.root_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, helper.getLayoutPosition());
                }
            }
        });
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        for (int index = 0; index < getData().size(); index++) {
            String s = getData().get(index).getFirstPinYin();
            char firstChar = s.toUpperCase().charAt(0);
            // Compares the character code with sectionIndex, so 65 finds the first row starting
            // with A; -1 means no row has that letter.
            if (firstChar == sectionIndex) {
                return index;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        String s = getData().get(position).getFirstPinYin();
        // No uppercasing here: 'C' gives 2, while a lowercase letter or a digit gives 26.
        char firstChar = s.charAt(0);
        if (firstChar >= 'A' && firstChar <= 'Z') {
            return firstChar - 'A';
        } else {
            return 26;
        }
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    protected AllLangListAdapter() {
        super(0, null);
    }
}
