/*
 * Draws a list of recorded amplitudes as vertical bars with a playback cursor, and lets the user
 * seek by touch. setAmplitudes stores the samples and derives a normalising scale from their 99th
 * percentile. onDraw groups the samples into at most 300 bars, each showing its group's peak, and
 * colours bars left of the progress point as played. setProgress and touch both clamp progress to
 * 0..1 and redraw; touch also reports the new position to the OnSeekListener.
 */
package com.solreto.note.weight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WaveformProgressView extends View {
    public List amplitudes = new ArrayList<>();
    public Paint playedPaint, unplayedPaint, cursorPaint;
    public float progress = 0f; // 播放进度（0~1）
    public OnSeekListener seekListener;

    /**
     * Holds the 99th-percentile amplitude raised to the power 0.7, so a sample at that percentile
     * draws at full height and louder samples are capped there.
     */
    public float amplitudeScale = 1f; // 动态缩放基准值

    public WaveformProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public final void initPaints() {
        playedPaint = new Paint();
        playedPaint.setColor(Color.parseColor("#FF4444"));
        playedPaint.setStrokeWidth(6f);
        playedPaint.setStrokeCap(Paint.Cap.ROUND);

        unplayedPaint = new Paint();
        unplayedPaint.setColor(Color.parseColor("#CCCCCC"));
        unplayedPaint.setStrokeWidth(6f);
        unplayedPaint.setStrokeCap(Paint.Cap.ROUND);

        cursorPaint = new Paint();
        cursorPaint.setColor(Color.RED);
        cursorPaint.setStrokeWidth(5f);

        setClickable(true);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (amplitudes == null || amplitudes.isEmpty()) return;

        int width = getWidth();
        int height = getHeight();
        int size = amplitudes.size();
        int maxBars = 300; // 最多只绘制300条
        // The bar count is limited by the number of samples, by 300, and by how many 6 px strokes
        // with 2 px gaps fit across. Example: width 600 gives 602 / 8 = 75 bars.
        int N = Math.min(size, Math.min(maxBars, (int) ((width + 2f) / (playedPaint.getStrokeWidth() + 2f))));
        if (N == 0) return;

        // 直接用N计算每个波形条的宽度和间隔
        float totalSpacing = N > 1 ? (N - 1) * 2f : 0f;
        // Bars are spread evenly across the width with 2 px gaps and are never thinner than the
        // stroke.
        float barWidth = Math.max((width - totalSpacing) / N, playedPaint.getStrokeWidth());

        // 波形条最大半高
        float amplitudeFactor = 0.7f;
        // The tallest half-bar is 35% of the view height minus half the stroke, so the round cap
        // stays inside. Example: height 200 gives 70 - 3 = 67 px.
        float maxAmp = height * amplitudeFactor / 2 - playedPaint.getStrokeWidth() / 2;
        if (maxAmp < 0) {
            maxAmp = 0;
        }

        for (int i = 0; i < N; i++) {
            float x = i * (barWidth + 2f) + barWidth / 2;
            // 本条取最大值，减少遗漏
            int bucketSize = size / N;
            // Bar i covers samples [i·size/N, (i+1)·size/N), computed in long so the product
            // cannot overflow int. Example: 1000 samples over 75 bars give bar 0 samples 0–12 and
            // bar 1 samples 13–25.
            int start = (int) ((long) i * size / N);
            int end = Math.min((int) ((long) (i + 1) * size / N), size);
            if (bucketSize == 0) {
                start = i;
                end = Math.min(i + 1, size);
            }
            int v = 0;
            for (int j = start; j < end; j++) {
                if ((int) amplitudes.get(j) > v) {
                    v = (int) amplitudes.get(j);
                }
            }
            // 幅度调整
            float scale = (float) (Math.pow(v, 0.7) / amplitudeScale);
            float y = Math.min(scale * maxAmp, maxAmp);
            float cy = height / 2f;
            float left = x;
            float top = cy - y;
            float right = x;
            float bottom = cy + y;
            // A bar counts as played when its centre x lies left of progress times the width.
            boolean played = x < progress * width;
            canvas.drawLine(left, top, right, bottom, played ? playedPaint : unplayedPaint);
        }

        // 播放进度光标
        float cursorX = progress * width;
        canvas.drawLine(cursorX, 0, cursorX, height, cursorPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
            float x = event.getX();
            // Touch x is mapped to a 0..1 fraction of the width and clamped for drags past either
            // edge.
            progress = Math.max(0, Math.min(1, x / getWidth()));
            invalidate();
            if (seekListener != null) seekListener.onSeek(progress);
            // Consuming DOWN keeps the MOVE events that follow coming to this view.
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * The list is kept as given, not copied, so later changes to it show on the next draw; only
     * the sorted list is a separate copy.
     */
    public void setAmplitudes(List<Integer> values) {
        amplitudes = values;
        // 归一化基准用99%分位
        if (values != null && !values.isEmpty()) {
            List sorted = new ArrayList<>(amplitudes);
            Collections.sort(sorted);
            // Example: with a single sample, idx is ceil(0.99) - 1 = 0.
            int idx = (int) Math.ceil(sorted.size() * 0.99f) - 1; // 99%分位
            if (idx < 0) {
                idx = 0;
            } else if (idx >= sorted.size()) {
                idx = sorted.size() - 1;
            }
            amplitudeScale = (int) sorted.get(idx);
            // A zero percentile falls back to 1 so the scale used in onDraw is never zero.
            if (amplitudeScale == 0) {
                amplitudeScale = 1;
            }
            amplitudeScale = (float) Math.pow(amplitudeScale, 0.7);
        } else {
            amplitudeScale = 1;
        }
        invalidate();
    }

    public void setOnSeekListener(OnSeekListener l) {
        seekListener = l;
    }

    public interface OnSeekListener {
        void onSeek(float pos);
    }

    public void setProgress(float progress) {
        this.progress = Math.max(0, Math.min(1, progress));
        invalidate();
    }
}
