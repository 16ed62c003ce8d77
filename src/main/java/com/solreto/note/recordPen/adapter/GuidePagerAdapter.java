/*
 * Feeds a RecyclerView of guide pages, one GuidePage per row, each showing the title, description
 * and image from the model. The last page's button shows the start text and every other page shows
 * the continue text. Each button tap is passed to the listener with the page position, and since
 * the handler calls listener directly, setListener has to be called before any button is tapped.
 */
package com.solreto.note.recordPen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solreto.note.R;
import com.solreto.note.recordPen.model.GuidePage;

import java.util.List;

import listener.OnItemClickListener;

public class GuidePagerAdapter extends RecyclerView.Adapter<GuidePagerAdapter.ViewHolder> {

    /**
     * Used both to inflate pages and to read the button strings.
     */
    public Context context;
    public List<GuidePage> pages;
    public OnItemClickListener listener;

    public GuidePagerAdapter(Context context, List<GuidePage> pages) {
        this.context = context;
        this.pages = pages;
    }


    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final GuidePage page = pages.get(position);
        holder.titleView.setText(page.getTitle());
        holder.descriptionView.setText(page.getDescription());
        holder.imageView.setImageResource(page.getImageResource());
        // Only the final page has position equal to size - 1; with 3 pages, position 2 gets the
        // start text and positions 0 and 1 the other string.
        if (position == pages.size() - 1) {
            holder.continueView.setText(context.getString(R.string.text_guide_start));
        } else {
            holder.continueView.setText(context.getString(R.string.text_register_exit_dialog_right));
        }
        // The position captured is the one at bind time, which stays correct only while the page
        // list does not change without a rebind.
        holder.startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemClick(view,position);
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against parent with attach set to false, so the RecyclerView adds the view
        // itself and the layout params from XML apply.
        View rootView = LayoutInflater.from(context).inflate(R.layout.guide_page, parent, false);
        return new ViewHolder(rootView);
    }

    @Override
    public int getItemCount() {
        return pages.size();
    }

    /**
     * Looks up each page's views once at creation so binding only sets values; startButton
     * receives the tap and continueView holds its label.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public TextView descriptionView;
        public ImageView imageView;
        public View startButton;
        public TextView continueView;

        public ViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.guide_title);
            descriptionView = (TextView) itemView.findViewById(R.id.guide_description);
            imageView = (ImageView) itemView.findViewById(R.id.guide_image);
            startButton = itemView.findViewById(R.id.rlStart);
            continueView =itemView.findViewById(R.id.tvContinue);
        }
    }
}
