/*
 * A ScrollView that reports focus requests for its descendants as handled without giving focus to
 * any child.
 */
package com.solreto.note.weight;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class RequestFocusScrollView extends ScrollView {

    public RequestFocusScrollView(Context context) {
        super(context);
    }

    public RequestFocusScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RequestFocusScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returning true tells the framework focus was found here, so no child inside is asked to take
     * it.
     */
    @Override
    public boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
        return true;
    }
}
