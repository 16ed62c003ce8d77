/*
 * Draws a live recording waveform that scrolls left past a fixed centre playhead, with a seconds
 * ruler underneath. Samples arrive through addAmplitude, and only the newest 600 are kept; the
 * newest bar sits just left of the centre line. Elapsed time is read from RecordPenService on each
 * draw, and scrollTask redraws every 100 ms while not paused. pause stops the redraw loop and
 * switches to paused colours, resume restores the colours and posts the loop again, and restart
 * clears the samples before restarting the loop.
 */
package com.solreto.note.weight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.solreto.note.recordPen.service.RecordPenService;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class WaveformView extends View {
    /**
     * Oldest sample first; addAmplitude drops index 0 once more than maxSamples are held.
     */
    public final List<Integer> amplitudes = new ArrayList<>();
    public final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * A Handler built without arguments uses the constructing thread's looper, so scrollTask runs
     * on that thread.
     */
    public final Handler handler = new Handler();
    public final int maxSamples = 600;
    public final float heightFraction = 0.6f;
    /**
     * Samples are normalised against the 16-bit maximum, 32767.
     */
    public final int maxAmplitude = Short.MAX_VALUE;

    public long startTimeMs = 0;

    public final int barWidth;
    public final int barSpacing;
    public final float markerRadius;
    public final int rulerHeight;
    public final int timeTextSize;
    public boolean paused = false;

    /**
     * Reposts itself every 100 ms until paused; pause and restart remove any pending post.
     */
    public final Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            invalidate();
            if (!paused) {
                handler.postDelayed(this, 100);
            }
        }
    };

    public WaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        float scaledDensity = getResources().getDisplayMetrics().scaledDensity;

        // Sizes are converted from dp and sp with density. Example: density 3 gives 6 px bars, 6
        // px gaps, a 60 px ruler and 12 px marker radius.
        barWidth = (int) (2 * density);
        barSpacing = barWidth;
        rulerHeight = (int) (20 * density);
        timeTextSize = (int) (10 * scaledDensity);
        markerRadius = 4 * density;

        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setColor(Color.WHITE);

        barPaint.setStyle(Paint.Style.FILL);
        barPaint.setColor(Color.parseColor("#FF4D4D"));

        centerPaint.setStrokeWidth(barSpacing);
        centerPaint.setColor(Color.parseColor("#FF4D4D"));

        markerPaint.setStyle(Paint.Style.FILL);
        markerPaint.setColor(Color.parseColor("#FF4D4D"));

        gridPaint.setColor(Color.LTGRAY);
        gridPaint.setStrokeWidth(2f);

        textPaint.setTextSize(timeTextSize);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);

        setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Returns the elapsed recording time in ms, or -1 when the service has no instance, which
     * makes onDraw draw nothing.
     */
    private float getTimeMs() {
        if (RecordPenService.getInstance() != null) {
            return (float) RecordPenService.getInstance().getRecordSeconds() * 1000;
        }
        return -1;
    }

    /**
     * Samples added while paused are dropped. Example: the 601st sample evicts the first.
     */
    public void addAmplitude(int amplitude) {
        if (!paused) {
            amplitudes.add(amplitude);
            if (amplitudes.size() > maxSamples) {
                amplitudes.remove(0);
            }
        }
    }

    /**
     * Minutes are not capped at 59; 3725 s gives "62:05".
     */
    public final String formatTime(int seconds) {
        return String.format(Locale.getDefault(), "%02d:%02d", seconds / 60, seconds % 60);
    }

    public void pause() {
        paused = true;
        barPaint.setColor(Color.BLACK);
        centerPaint.setColor(Color.BLUE);
        markerPaint.setColor(Color.BLUE);
        handler.removeCallbacks(scrollTask);
        invalidate();
    }

    /**
     * Clears the samples and starts a fresh redraw loop, removing any pending post first.
     */
    public void restart() {
        amplitudes.clear();
        startTimeMs = 0;
        paused = false;
        handler.removeCallbacks(scrollTask);
        handler.post(scrollTask);
    }

    public void resume() {
        paused = false;
        barPaint.setColor(Color.parseColor("#FF4D4D"));
        centerPaint.setColor(Color.parseColor("#FF4D4D"));
        markerPaint.setColor(Color.parseColor("#FF4D4D"));
        handler.post(scrollTask);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getTimeMs() <= 0) {
            return;
        }
        int width = getWidth();
        int height = getHeight();
        int centerX = width / 2;
        // The waveform band leaves one marker diameter above it for the top circle and rulerHeight
        // below it for the ruler; a view too short for both still gets a 1 px band.
        int top = (int) (markerRadius * 2);
        int bottom = height - rulerHeight;
        if (bottom <= top) bottom = top + 1;

        // Draw waveform background
        canvas.drawRect(0, top, width, bottom, backgroundPaint);

        // Draw playhead line & markers
        canvas.drawLine(centerX, top, centerX, bottom, centerPaint);
        canvas.drawCircle(centerX, top - markerRadius, markerRadius, markerPaint);
        canvas.drawCircle(centerX, bottom + markerRadius, markerRadius, markerPaint);

        // Time and timeline logic
        float timeMs = getTimeMs();
        int s = (int) ((timeMs) / 1000f);
        // One second spans 10 bar slots. Example: 6 px bars and 6 px gaps give 120 px per second.
        float pixelsPerSecond = 10 * (barWidth + barSpacing);
        int rulerTop = bottom;
        float shortTickHeight = rulerHeight / 3f;
        float longTickHeight = rulerHeight / 5f;

        float msFloat = (timeMs);
        // The ruler shifts left by the fraction of the current second, so ticks slide smoothly
        // between whole-second labels. Example: at 2.5 s with 120 px per second the shift is 60
        // px.
        float msPart = msFloat % 1000f;

        canvas.save();
        canvas.translate(-msPart / 1000f * pixelsPerSecond, 0);

        // 从中心向左绘制时间刻度
        for (float x = centerX; x >= -width; x -= pixelsPerSecond) {
            if (x > width) continue;
            int timeLabelIndex = s - Math.round((centerX - x) / pixelsPerSecond);
            canvas.drawLine(x, rulerTop, x, rulerTop + shortTickHeight, gridPaint);
            if (timeLabelIndex >= 0) {
                canvas.drawText(formatTime(timeLabelIndex), x, rulerTop + shortTickHeight + timeTextSize + 4, textPaint);
            }
            for (int j = 1; j <= 4; j++) {
                float sx = x - j * pixelsPerSecond / 5;
                canvas.drawLine(sx, rulerTop, sx, rulerTop + longTickHeight, gridPaint);
            }
        }
        canvas.restore();

        // Draw waveform bars
        int centerY = top + (bottom - top) / 2;
        float waveMaxHeight = (bottom - top) / 2f * heightFraction;
        // Bars are drawn newest first, each one bar slot further left of the centre, stopping once
        // a bar would lie wholly past the left edge. The 0.2 power lifts quiet samples. Example:
        // norm 0.032 gives h ≈ 0.5 × waveMaxHeight.
        for (int i = 0, size = amplitudes.size(); i < size; i++) {
            float norm = amplitudes.get(size - 1 - i) / (float) maxAmplitude;
            float h = (float) Math.pow(norm, 0.2) * waveMaxHeight;
            int x = centerX - (barWidth + barSpacing) * (i + 1);
            if (x + barWidth < 0) break;
            canvas.drawRect(x, centerY - h, x + barWidth, centerY + h, barPaint);
        }
    }
}
