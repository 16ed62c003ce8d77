/*
 * A clickable text span that stores an index and passes it to its listener when tapped, drawing
 * its text underlined in the given link color. One listener can serve many spans and tell them
 * apart by position.
 */
package com.solreto.note.weight;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class IndexedClickableSpan extends ClickableSpan {
    public int position;
    public int linkColor;
    public OnSpanClickListener listener;

    public IndexedClickableSpan(int position, int linkColor, OnSpanClickListener listener) {
        this.position = position;
        this.linkColor = linkColor;
        this.listener = listener;
    }

    @Override
    public void onClick(View widget) {
        if (listener != null) {
            listener.onSpanClick(position);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(linkColor);
        ds.setUnderlineText(true);
    }

    public interface OnSpanClickListener {
        void onSpanClick(int position);
    }
}
