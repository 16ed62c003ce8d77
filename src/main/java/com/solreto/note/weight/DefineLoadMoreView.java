/*
 * Serves as the list footer that SwipeRecyclerView drives through its LoadMoreView callbacks, each
 * of which sets the footer's visibility, the spinner and the message. The footer starts hidden.
 * onWaitToLoadMore stores the listener that onClick uses, so taps do nothing until that callback
 * has arrived at least once.
 */
package com.solreto.note.weight;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solreto.note.R;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

/**
 * Footer of the recordings list: a spinner while the next page loads, "no more" at the end, a
 * tap-to-retry line after an error or when waiting for the user.
 */
public class DefineLoadMoreView extends LinearLayout implements SwipeRecyclerView.LoadMoreView, View.OnClickListener {

    private final ProgressBar progressBar;
    private final TextView messageText;
    private SwipeRecyclerView.LoadMoreListener loadMoreListener;

    public DefineLoadMoreView(Context context) {
        super(context);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setGravity(Gravity.CENTER);
        // Hidden until the list reports a loading state.
        setVisibility(GONE);
        // Density-based sizes: 12dp padding and a 20dp spinner, so density 3.0 gives 36px and
        // 60px, with the cast dropping any fraction.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        int spinner = (int) (20 * getResources().getDisplayMetrics().density);
        progressBar = new ProgressBar(context);
        addView(progressBar, new LayoutParams(spinner, spinner));
        messageText = new TextView(context);
        messageText.setPadding(padding, 0, 0, 0);
        addView(messageText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setOnClickListener(this);
    }

    @Override
    public void onLoading() {
        setVisibility(VISIBLE);
        progressBar.setVisibility(VISIBLE);
        messageText.setText(R.string.text_load_more_loading);
    }

    @Override
    public void onLoadFinish(boolean dataEmpty, boolean hasMore) {
        // The footer hides while more pages remain or when the list has no data; the end message
        // shows only once everything is loaded and the list is not empty.
        if (hasMore || dataEmpty) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            progressBar.setVisibility(GONE);
            messageText.setText(R.string.text_load_more_end);
        }
    }

    @Override
    public void onWaitToLoadMore(SwipeRecyclerView.LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
        setVisibility(VISIBLE);
        progressBar.setVisibility(GONE);
        messageText.setText(R.string.text_load_more_tap);
    }

    @Override
    public void onLoadError(int errorCode, String errorMessage) {
        // The stored listener is kept, so a tap after an error retries only if onWaitToLoadMore
        // stored one earlier.
        setVisibility(VISIBLE);
        progressBar.setVisibility(GONE);
        messageText.setText(R.string.text_load_more_fail);
    }

    @Override
    public void onClick(View v) {
        // A tap shows the spinner before asking for the next page, and the listener stays stored,
        // so later taps can trigger further loads.
        if (loadMoreListener != null) {
            onLoading();
            loadMoreListener.onLoadMore();
        }
    }
}
