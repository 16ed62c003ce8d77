package com.solreto.note.recordPen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.solreto.note.R;
import com.solreto.note.recordPen.model.GuidePage;

import java.util.List;

import listener.OnItemClickListener;

/**
 * The guide's pages for its ViewPager2. A tap on a page's button is reported with the page's
 * position.
 */
public class GuidePagerAdapter extends RecyclerView.Adapter<GuidePagerAdapter.PageHolder> {
    private final Context context;
    private final List<GuidePage> pages;
    private OnItemClickListener listener;

    public GuidePagerAdapter(Context context, List<GuidePage> pages) {
        this.context = context;
        this.pages = pages;
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public PageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PageHolder(LayoutInflater.from(context).inflate(R.layout.item_guide_page, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull PageHolder holder, int position) {
        GuidePage page = pages.get(position);
        holder.image.setImageResource(page.getImageRes());
        holder.title.setText(page.getTitle());
        holder.description.setText(page.getDescription());
        holder.next.setText(position == pages.size() - 1 ? R.string.guide_start : R.string.guide_next);
        holder.next.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(v, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return pages.size();
    }

    static class PageHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView title;
        final TextView description;
        final TextView next;

        PageHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.ivIcon);
            title = itemView.findViewById(R.id.tvTitle);
            description = itemView.findViewById(R.id.tvContent);
            next = itemView.findViewById(R.id.tvOk);
        }
    }
}
