/*
 * Shows transcription segments as rows with a speaker label, the segment text and its start offset
 * formatted as a duration. BaseQuickAdapter calls convert once per row. The row at
 * selectedPosition is drawn in blue; other rows get a dark label and time with grey content. Taps
 * go to itemClickListener with the item and its position. The adapter never changes the highlight
 * itself: callers set it with setSelectedPosition and then refresh.
 */
package com.solreto.note.recordPen.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.solreto.note.R;
import com.solreto.note.recordPen.model.TranscriptionBean;

import java.util.List;

import listener.OnItemClickListener2;

import app.util.CommonUtil;

public class OverviewsAdapter extends BaseQuickAdapter<TranscriptionBean, BaseViewHolder> {
    public OnItemClickListener2 itemClickListener;

    public void setItemClickListener(OnItemClickListener2 itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * -1 matches no layout position, so nothing is highlighted at first. The setter does not
     * notify, so a change shows only after the caller refreshes.
     */
    public int selectedPosition = -1;

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public OverviewsAdapter(int layoutResId, @Nullable List<TranscriptionBean> data) {
        super(layoutResId, data);
    }

    @Override
    public void convert(BaseViewHolder helper, TranscriptionBean item) {
        ImageView ivSpeaker = helper.findView(R.id.ivSpeaker);
        TextView tvSpeaker = helper.findView(R.id.tvSpeaker);
        TextView tvContent = helper.findView(R.id.tvContent);
        TextView tvSpeakerTime = helper.findView(R.id.tvSpeakerTime);

        // The label is "Speaker " followed by the speaker value; speaker 2 gives "Speaker 2".
        tvSpeaker.setText("Speaker " + item.getSpeaker());
        tvContent.setText(item.getText());
        tvSpeakerTime.setText(CommonUtil.formatDuration(item.getOffsetMilliseconds()));

        // The layout position is read at bind time and captured by the click listener, so a click
        // reports the position the row had when it was last bound.
        int position = helper.getLayoutPosition();
        Context context = tvSpeakerTime.getContext();
        if (position == selectedPosition) {
            tvSpeaker.setTextColor(context.getColor(R.color.color_008CFF));
            tvSpeakerTime.setTextColor(context.getColor(R.color.color_008CFF));
            tvContent.setTextColor(context.getColor(R.color.color_008CFF));
        } else {
            tvSpeakerTime.setTextColor(context.getColor(R.color.color_3333333));
            tvSpeaker.setTextColor(context.getColor(R.color.color_3333333));
            tvContent.setTextColor(context.getColor(R.color.color_666666));
        }
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(item, position);
                }
            }
        });
    }
}
