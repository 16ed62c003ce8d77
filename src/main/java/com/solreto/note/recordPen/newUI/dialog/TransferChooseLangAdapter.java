/*
 * Shows a list of TransferChooseLangBean rows as single-choice check boxes, where tapping a row
 * toggles it and unticks every other row. The caller sets context and items before the list is
 * attached. Binding reads each bean's description and checked flag. The click handler writes the
 * new flags back into the same beans and then rebinds the whole list, so the beans hold the
 * selection state.
 */
package com.solreto.note.recordPen.newUI.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solreto.note.R;
import com.solreto.note.recordPen.newUI.bean.TransferChooseLangBean;

import java.util.List;

public class TransferChooseLangAdapter extends RecyclerView.Adapter<TransferChooseLangAdapter.ViewHolder> {

    /**
     * Must be set before the first row is created, since onCreateViewHolder inflates through it.
     */
    public Context context;
    /**
     * Untyped list whose elements are cast to TransferChooseLangBean when bound and clicked. The
     * click handler changes their checked flags in place, so the caller can read the choice back
     * from this list.
     */
    public List items;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this.context).inflate(R.layout.item_dialog_record_transfer_choose_lang, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final TransferChooseLangBean bean = (TransferChooseLangBean) this.items.get(position);
        holder.content.setText(bean.getDescription());

        // Hides the divider under the last row only. For example, with 3 items position 2 hides it
        // while positions 0 and 1 show it. The else branch is needed because recycled views may
        // still carry GONE from an earlier binding.
        if (items != null && items.size() - 1 == position) {
            holder.bottomLine.setVisibility(View.GONE);
        } else {
            holder.bottomLine.setVisibility(View.VISIBLE);
        }

        holder.checkBox.setChecked(bean.isChecked());

        // bean is the same object as items.get(position), so the first write flips the tapped row.
        // The loop then unticks every other row, which leaves one row ticked, or none if the
        // tapped row was already ticked.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TransferChooseLangBean) items.get(position)).setChecked(!bean.isChecked());
                for (int i = 0; i < items.size(); i++) {
                    if (i != position) {
                        ((TransferChooseLangBean) items.get(i)).setChecked(false);
                    }
                }
                // Rebinds every visible row so each check box reflects the flags just changed, not
                // only the tapped row's.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list and an empty list both report 0 rows.
        if (this.items != null && this.items.size() != 0) {
            return items.size();
        } else {
            return 0;
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView content;
        public View bottomLine;
        public CheckBox checkBox;

        public ViewHolder(View view) {
            super(view);
            content = (TextView) view.findViewById(R.id.tvContent);
            bottomLine = view.findViewById(R.id.bottomLine);
            checkBox = (CheckBox) view.findViewById(R.id.checkbox);
        }
    }
}
