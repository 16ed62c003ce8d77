package com.solreto.note.weight.wareView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.LinkedList;
import java.util.List;

/**
 * A plain bar waveform: one bar per value of the data list (values 0..127), the bar at the
 * current position and those before it drawn in the accent colour, the newest on the right.
 */
public class SimpleWaveform extends View {

    private static final int MAX_VALUE = 127;

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint playedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint midLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<?> dataList = new LinkedList<>();
    private int currentNum = -1;
    private final int barWidth;
    private final int barGap;

    public SimpleWaveform(Context context) {
        this(context, null);
    }

    public SimpleWaveform(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        barWidth = Math.max(1, (int) (2 * density));
        barGap = Math.max(1, (int) (2 * density));
        barPaint.setColor(Color.parseColor("#B0B6C3"));
        playedPaint.setColor(Color.parseColor("#FF4D4D"));
        midLinePaint.setColor(Color.parseColor("#DDDDDD"));
        midLinePaint.setStrokeWidth(density);
    }

    /** The values to draw; the list is kept, not copied, so later additions show on redraw. */
    public void setDataList(LinkedList dataList) {
        this.dataList = dataList == null ? new LinkedList<>() : dataList;
        invalidate();
    }

    /** The index of the newest value that counts as played or recorded. */
    public void setCurrentNum(int currentNum) {
        this.currentNum = currentNum;
        invalidate();
    }

    public int getCurrentNum() {
        return currentNum;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        float mid = height / 2f;
        canvas.drawLine(0, mid, width, mid, midLinePaint);
        Object[] values = dataList.toArray();
        int step = barWidth + barGap;
        int fit = Math.max(1, width / step);
        int first = Math.max(0, values.length - fit);
        for (int i = first; i < values.length; i++) {
            int value = values[i] instanceof Number ? ((Number) values[i]).intValue() : 0;
            value = Math.max(1, Math.min(MAX_VALUE, Math.abs(value)));
            float half = value * (height / 2f) / MAX_VALUE;
            float left = (i - first) * step;
            canvas.drawRect(left, mid - half, left + barWidth, mid + half, i <= currentNum ? playedPaint : barPaint);
        }
    }
}
