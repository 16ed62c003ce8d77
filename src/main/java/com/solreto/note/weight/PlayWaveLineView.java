/*
 * Draws a horizontally scrolling timeline of one-per-second amplitude bars, with tick marks and
 * mm:ss labels above them, under a fixed vertical start line that marks the playback position. The
 * scroll state is `offset`, the x coordinate where second zero sits, so `startLinePosition -
 * offset` is the distance already played in pixels. `getCurrentTime` and `setProgress` convert
 * between that distance and milliseconds through `pixelsPerSecond`. Finger drags and `setProgress`
 * both move `offset` and then call `clampOffset`, and `setProgress` is ignored while a drag is in
 * progress. `startLinePosition` stays at -1 until the first `onDraw` sets it to half the width.
 */
package com.solreto.note.weight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import java.util.ArrayList;

public class PlayWaveLineView extends View {

    //起始时间 单位：s
    public long timeOffset = 0;
    /**
     * Horizontal pixels per second of audio. The constructor scales it by density, so 2.5 becomes
     * 2.5*3+0.5 = 8 at density 3. It also sets the text size of the played and unplayed paints.
     */
    public float pixelsPerSecond = 2.5f;
    //默认每次绘制步进1秒
    public int tickIntervalSeconds = 1;
    /**
     * Reused for every tick in onDraw so drawing allocates no rectangles.
     */
    public RectF tickRect = new RectF();
    public float strokeWidth = 2;
    /**
     * Tick height is lineWidth*4 times one of these ratios. Both are density-scaled like the pixel
     * values.
     */
    public float shortTickRatio = 0.3f;
    public float longTickRatio = 0.6f;
    public float lineWidth = 1f;
    public float textSize = 16f;
    public float lastTouchX = 0;
    public int activePointerId = MotionEvent.INVALID_POINTER_ID;
    public RectF barRect = new RectF();

    public Paint linePaint = new Paint();
    public Paint tickPaint = new Paint();
    public Paint textPaint = new Paint();
    public Paint playedPaint = new Paint();
    public Paint unplayedPaint = new Paint();

    public int lineColor = Color.parseColor("#ff6700");
    public int tickColor = Color.parseColor("#999999");
    public int textColor = Color.parseColor("#999999");
    public int playedColor = Color.parseColor("#ff6700");
    public int unplayedColor = Color.parseColor("#cccccc");

    public boolean touchSlideEnabled = true;
    public boolean showBottomLine = false;
    public boolean showBottomTicks = false;
    public boolean showBottomText = false;
    /**
     * -1 is a sentinel meaning no layout has happened yet. onDraw then places the line at the
     * view's horizontal centre.
     */
    public float startLinePosition = -1;
    /**
     * Kept by clampOffset between -(dataLength - startLinePosition) and startLinePosition.
     */
    public float offset = -1;
    public boolean showCenterLine = true;
    public boolean showStartLine = true;
    public boolean showTopLine = false;
    public boolean showTopTicks = true;
    public boolean showTopText = true;

    /**
     * True from the first drag move until the finger lifts. setProgress does nothing while it is
     * set.
     */
    public boolean seeking = false;
    /**
     * Element i holds the sample for second i + timeOffset.
     */
    public ArrayList<Float> frequencies = new ArrayList<>();

    public PlayWaveLineView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayWaveLineView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints(context, attrs);
    }

    public void setEnableTouchSlide(boolean enableSlide) {
        touchSlideEnabled = enableSlide;
    }


    /**
     * Converts dp values to pixels, adding 0.5 for rounding. It runs once from initPaints, and a
     * second call would scale the values again.
     */
    private void setDpToPxValue(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        lineWidth = lineWidth * displayMetrics.density + 0.5f;
        textSize = textSize * displayMetrics.density + 0.5f;
        pixelsPerSecond = pixelsPerSecond * displayMetrics.density + 0.5f;
        strokeWidth = strokeWidth * displayMetrics.density + 0.5f;
        longTickRatio = longTickRatio * displayMetrics.density + 0.5f;
        shortTickRatio = shortTickRatio * displayMetrics.density + 0.5f;
    }

    public void addFrequency(float frequency) {
        frequencies.add(frequency);
    }

    public final void clampOffset() {

        if (offset > startLinePosition) {
            offset = startLinePosition;
            return;
        }
        float length = (frequencies.size() + timeOffset) * pixelsPerSecond;
        if (offset < -(length - startLinePosition)) {
            offset = -(length - startLinePosition);
        }
    }

    /**
     * Remove all frequency samples from the view.
     */
    public void clearFrequencies() {
        frequencies.clear();
        // postInvalidate queues a redraw even when called off the UI thread.
        postInvalidate();
    }

    public final void initPaints(Context context, AttributeSet attrs) {
        linePaint.setColor(lineColor);
        tickPaint.setColor(tickColor);
        textPaint.setColor(textColor);
        playedPaint.setColor(playedColor);
        unplayedPaint.setColor(unplayedColor);

        linePaint.setAntiAlias(true);
        tickPaint.setAntiAlias(true);
        textPaint.setAntiAlias(true);
        playedPaint.setAntiAlias(true);
        unplayedPaint.setAntiAlias(true);

        linePaint.setStyle(Paint.Style.FILL);
        tickPaint.setStyle(Paint.Style.FILL);
        textPaint.setStyle(Paint.Style.FILL);
        playedPaint.setStyle(Paint.Style.FILL);
        unplayedPaint.setStyle(Paint.Style.FILL);

        // The dp-to-px conversion runs before the widths and sizes are given to the paints, so
        // those receive pixel values.
        setDpToPxValue(context);

        linePaint.setStrokeWidth(strokeWidth);
        tickPaint.setStrokeWidth(lineWidth);

        textPaint.setTextSize(textSize);
        playedPaint.setTextSize(pixelsPerSecond);
        unplayedPaint.setTextSize(pixelsPerSecond);
    }


    /**
     * 获取进度
     */
    public long getCurrentTime() {
        float progressPage = startLinePosition - offset;
        return (long) (0 + ((progressPage / pixelsPerSecond) * 1000));
    }


    /**
     * 获取进度点的频率数据
     */
    public ArrayList<Float> getFrequencyList() {
        return frequencies;
    }


    /**
     * 获取录制进度
     */
    public long getMaxTime() {
        // Counts one second per sample plus the whole seconds held in timeOffset.
        long length = (frequencies.size() + timeOffset);
        return length * 1000;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();
        int height = getHeight();

        // On the first draw the width is known. Offset is placed on the start line, so time zero
        // lines up with it.
        if (startLinePosition == -1) {
            startLinePosition = width >> 1;
            offset = startLinePosition;
        }

        if (showTopLine) {
            canvas.drawLine(0, lineWidth / 2, width, lineWidth / 2, tickPaint);
        }

        if (showBottomLine) {
            canvas.drawLine(0, height - lineWidth / 2, width, height - lineWidth / 2, tickPaint);
        }

        // Start line
        if (showStartLine) {
            canvas.drawLine(startLinePosition, lineWidth, startLinePosition, height - lineWidth, linePaint);
        }
        if (showCenterLine) {
            canvas.drawLine(0, (height / 2), width, (height / 2), unplayedPaint);
        }
        // sequence counts tick intervals from second zero, and x is that interval's screen
        // position. Positions left of 0 only advance. The do-while stops once x passes the right
        // edge.
        int sequence = 0;
        float x = offset;
        // 左侧不可见的部分只推进位置，不绘制
        do {
            if (x >= 0) {
                // With a 1 s interval, sequence 0, 12, 24… gives short ticks and 0, 60, 120… gives
                // long ones. Every minute is also a multiple of 12, so labels appear only on long
                // ticks.
                boolean isSmallTick = ((tickIntervalSeconds * sequence) % 12 == 0);//每12秒一个刻度
                boolean isBigTick = ((tickIntervalSeconds * sequence) % 60 == 0);//每分钟一个刻度

                if (isSmallTick || isBigTick) {
                    // Top ticks
                    if (showTopTicks) {
                        tickRect.left = x;
                        tickRect.top = 0;
                        tickRect.right = x + lineWidth / longTickRatio;
                        tickRect.bottom = lineWidth * 4 * (isBigTick ? longTickRatio : shortTickRatio);
                        canvas.drawRoundRect(tickRect, tickRect.width() / 2, tickRect.width() / 2, tickPaint);
                    }

                    String minutes = "";
                    float lengthOfText = 0f;
                    if (isBigTick) {
                        int minuteValue = (tickIntervalSeconds * sequence / 60);
                        int secondValue = (tickIntervalSeconds * sequence % 60);
                        // Zero-padded minutes and seconds. For example, sequence 120 at a 1 s
                        // interval gives "02:00".
                        minutes = (minuteValue > 9 ? minuteValue : "0" + minuteValue) + ":" + (secondValue > 9 ? secondValue : "0" + secondValue);
                        lengthOfText = textPaint.measureText(minutes);
                    }

                    if (isBigTick && showTopText) {
                        // Centres the label on the tick, with its baseline one text size below the
                        // tick's bottom.
                        canvas.drawText(minutes, tickRect.left - lengthOfText / 2, tickRect.bottom + textPaint.getTextSize(), textPaint);
                    }

                    // Bottom ticks and text
                    if (showBottomTicks) {
                        tickRect.left = x;
                        tickRect.top = height - 4 * lineWidth * (isBigTick ? longTickRatio : shortTickRatio);
                        tickRect.right = x + lineWidth / longTickRatio;
                        tickRect.bottom = height;
                        canvas.drawRoundRect(tickRect, tickRect.width() / 2, tickRect.width() / 2, tickPaint);
                    }
                    if (isBigTick && showBottomText) {
                        canvas.drawText(minutes, tickRect.left - lengthOfText / 2, tickRect.bottom - textPaint.getTextSize(), textPaint);
                    }
                }

                //绘制声音波形
                int sampleNumber = tickIntervalSeconds * sequence;
                // Bars are drawn only for seconds that have a sample, from timeOffset to
                // timeOffset + size - 1.
                if (sampleNumber >= 0 && sampleNumber < frequencies.size() + timeOffset && sampleNumber >= timeOffset) {
                    // Frequency
                    float frequency = 0f;

                    // Covers the seconds since the previous tick. Each step keeps the larger of
                    // the sample and the running value, then multiplies it by 1.15. With a 1 s
                    // interval only one sample is read, so the bar is 1.15 × sample.
                    int start = sequence == 0 ? 0 : (sequence - 1) * tickIntervalSeconds + 1;
                    for (int i = start; i <= tickIntervalSeconds * sequence; i++) {
                        frequency = 1.15F * Math.max(frequencies.get((int) (i - timeOffset)), frequency);
                    }

                    // Caps the bar so two text lines and two line widths still fit in the height.
                    if (frequency > height - textSize * 2 - lineWidth * 2) {
                        frequency = height - textSize * 2 - lineWidth * 2;
                    }

                    barRect.left = x;
                    barRect.top = height / 2 - frequency / 2;
                    barRect.right = x + pixelsPerSecond / 2;
                    barRect.bottom = height / 2 + frequency / 2;
                    // Bars at or left of the start line use the played colour.
                    canvas.drawRoundRect(barRect, barRect.width() / 2, barRect.width() / 2, x <= startLinePosition ? playedPaint : unplayedPaint);
                }
            }
            sequence++;
            x = x + pixelsPerSecond * tickIntervalSeconds;
        } while (x <= width);


    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchSlideEnabled) {
            // When sliding is disabled, the default View handling applies.
            return super.onTouchEvent(event);
        }

        int pX = 0;

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = event.getX();
                // Only the first pointer is followed. Once it is gone, findPointerIndex returns -1
                // and moves are ignored.
                activePointerId = event.getPointerId(0);
                break;

            case MotionEvent.ACTION_MOVE:
                pX = event.findPointerIndex(activePointerId);

                if (pX < 0) {
                    return true;
                }

                seeking = true;
                float x = 0;
                if (event.getX() > lastTouchX) {
                    x = (event.getX() - lastTouchX);
                } else {
                    x = event.getX() - lastTouchX;
                }

                // Dragging right adds to offset, which lowers the current time. Dragging left
                // raises it.
                offset += x;
                lastTouchX = event.getX();
                clampOffset();
                invalidate();
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (seeking) {
                    seeking = false;
                }

                // Resets the drag state. The next ACTION_DOWN sets a fresh starting x.
                lastTouchX = 0;
                break;
        }
        // Consuming every event keeps the move and up events of the gesture coming to this view.
        return true;
    }


    public void setProgress(long time) {
        //没在seek状态 更新底层进度
        if (!seeking) {
            // Milliseconds become pixels. For example, 4000 ms at 8 px/s is 32 px, giving offset
            // 540 - 32 = 508.
            float x = (time / 1000F) * pixelsPerSecond;
            offset = startLinePosition - x;
            clampOffset();
            postInvalidate();
        }

    }


    public void setStartLinePosition(float linePosition) {
        // The start line is one of the clamp bounds, so offset is clamped again right after.
        startLinePosition = linePosition;
        clampOffset();
        postInvalidate();
    }

    public void setCurrentStartTime(long startTime) {
        // Milliseconds are cut down to whole seconds. Offset then takes its lower bound, which
        // puts the end of the data on the start line.
        timeOffset = startTime / 1000;
        float length = (frequencies.size() + timeOffset) * pixelsPerSecond;
        offset = -(length - startLinePosition);
        postInvalidate();
    }


    public void setWaveChangeListener(WaveChangeListener listener) {

    }

    public interface WaveChangeListener {

    }
}
