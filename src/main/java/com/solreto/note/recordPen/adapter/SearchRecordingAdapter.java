/*
 * Shows search results as recording rows, reusing RecordingHolderView for binding so they look
 * like the main recording list. Every row is inflated from temp_item_all_recording and bound with
 * bindData. A click passes the record and its position to itemClickListener when one is set.
 * setData swaps in the caller's list and refreshes every row.
 */
package com.solreto.note.recordPen.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.solreto.note.R;
import com.solreto.note.recordPen.model.RecordMessage;

import java.util.ArrayList;
import java.util.List;

import listener.OnItemClickListener2;

public class SearchRecordingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Context context;
    public List<RecordMessage> records;

    public void setItemClickListener(OnItemClickListener2 listener) {
        this.itemClickListener = listener;
    }

    public SearchRecordingAdapter(Context context, List<RecordMessage> records) {
        this.context = context;
        this.records = records;


    }


    public OnItemClickListener2 itemClickListener;


    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return records != null ? records.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int i) {
        if (holder instanceof RecordingHolderView) {
            final int position = i;
            RecordMessage record = records.get(position);
            ((RecordingHolderView) holder).bindData(record);
            ((RecordingHolderView) holder).itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (SearchRecordingAdapter.this.itemClickListener != null) {
                        SearchRecordingAdapter.this.itemClickListener.onItemClick(SearchRecordingAdapter.this.records.get(position), position);
                    }
                }
            });
        }

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflated with no parent. Only one view type is used, so every holder is a
        // RecordingHolderView and the instanceof check in onBindViewHolder always passes.
        View v = View.inflate(viewGroup.getContext(), R.layout.temp_item_all_recording, null);
        return new RecordingHolderView(v);
    }

    public void setData(List<RecordMessage> list) {
        if (this.records == null) {
            records = new ArrayList<>();
        }
        // The given list object itself becomes the data; a null list leaves the adapter empty
        // through getItemCount.
        records = list;
        notifyDataSetChanged();
    }
}
