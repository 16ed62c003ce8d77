/*
 * Draws a horizontally scrollable volume waveform with a time ruler, a fixed centre cursor and
 * mark icons, and turns horizontal drags into seek positions. Callers supply samples and positions
 * through setDataList, setStartNum, setTotalNum and setCurrentNum. onDraw lays the visible window
 * out so that currentNum sits under the centre line. onTouchEvent, onDragStart and onDragMove
 * share currentNum, dragStartNum and isDragging; while isDragging is set, posted setCurrentNum
 * updates are dropped. Bars are drawn only once isReady shows the view has a size; only a release
 * notifies OnSeekListener, with currentNum / 2.
 */
package com.solreto.note.weight.wareView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.solreto.note.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class DragWaveform extends View {
    public Context context;

    /**
     * Raw list of volume samples, one per step, read with an int cast; init resets it to null, and
     * drawBars draws no bars while it is null or empty.
     */
    public LinkedList dataList;
    /**
     * 最小的音量
     */
    private static final int MIN_VOLUME = 5;
    /**
     * 最大的音量
     */
    private static final int MAX_VOLUME = 127;
    /**
     * 每个条形的宽度
     */
    public int stepWidth;
    /**
     * Zero until the view is measured; filled by init or by the runnable posted from
     * getWidthLength.
     */
    public int viewWidth;
    public int viewHeight;

    /**
     * Gates drawBars; set once both cached dimensions are known.
     */
    public boolean isReady = false;

    /**
     * 记录当前需要显示的条形
     */
    public LinkedList barList = new LinkedList();
    /**
     * currentNum is the position in steps, startNum the step of the first sample, totalNum the
     * step count a drag may reach past startNum, and dragStartNum the position captured when a
     * drag begins.
     */
    public int currentNum;
    public int startNum;
    public int totalNum;
    public boolean isDragging;
    public int dragStartNum;

    /**
     * Finger x at ACTION_DOWN; onDragMove measures the drag distance from it.
     */
    public float downX;
    public int touchSlop;
    public boolean supportDrag = true;
    /**
     * Default of 45. drawBars caps the highlighted bars at half the visible slots instead.
     */
    public int dataLimit = 15 * 3;
    /**
     * Subtracted from each bar's bottom, which with the extra 10dp places the bottom 5dp above the
     * mirrored half-height.
     */
    public int markerOffset;
    public Bitmap timerBitmap;
    public Bitmap markBitmap;
    public List markList = new ArrayList();
    /**
     * Half the timer icon width, used to centre both the timer and the mark bitmaps on their x
     * positions.
     */
    public int timerHalfWidth;


    /**
     * 条形点的个数。
     */
    public int barCount;

    public OnSeekListener seekListener;

    /**
     * 绘制音量条的画笔
     */
    public Paint barPaint = new Paint();

    /**
     * 绘制中线的画笔
     */
    public Paint midLinePaint = new Paint();
    public Paint accentPaint = new Paint();

    public Paint timePaint = new TextPaint();
    public Paint topLinePaint = new Paint();
    /**
     * Top of the bar area, also the baseline for the time labels and the lower end of the tick
     * lines.
     */
    public int barTop;
    public int topOffset;
    /**
     * Reused endpoint array for the centre cursor line.
     */
    public float[] lineCoords = new float[4];
    public Paint backgroundPaint = new Paint();

    public Paint tickPaint = new Paint();
    public Paint bitmapPaint = new TextPaint();
    public int textAreaHeight;
    public int floatsPerLine;
    /**
     * Rebuilt on each drawBars pass with four floats (x0, y0, x1, y1) per bar, so that every bar
     * of one colour goes out in a single drawLines call.
     */
    public float[] linePoints;

    /**
     * Per-bar geometry; halfHeight is the clamped sample scaled to half the bar area, topY and
     * bottomY are the drawn endpoints.
     */
    public class BarSample {
        public int value;
        public int halfHeight;
        public int negHalfHeight;
        public int barHeight;
        public int x;
        public int topY;
        public int bottomY;

        public BarSample(int value) {
            this.value = value;
        }
    }

    public DragWaveform(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public DragWaveform(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    /**
     * 获取当前View的宽度
     */
    private void getWidthLength() {
        // Queues a runnable on the UI thread that reads the size later, marks the view ready and
        // redraws it.
        post(new Runnable() {
            @Override
            public void run() {
                viewWidth = getWidth();
                viewHeight = getHeight();
                isReady = true;
                invalidate();
            }
        });
    }

    /**
     * Treats its argument as half-seconds: 250 gives 125 s, so "02:05"; 7300 gives 3650 s, 60
     * minutes, so hours 1, minutes 0, seconds 50 and "01:00:50". Zero or negative input gives
     * "00:00", and more than 99 hours gives "99:59:59".
     */
    public static String formatTime(int halfSeconds) {
        int seconds = halfSeconds /2;

        if (seconds <= 0) {
            return "00:00";
        }
        int minutes = seconds / 60;
        if (minutes < 60) {
            return padTwoDigits(minutes) + ":" + padTwoDigits(seconds % 60);
        }
        int hours = minutes / 60;
        if (hours > 99) {
            return "99:59:59";
        }
        minutes %= 60;
        return padTwoDigits(hours) + ":" + padTwoDigits(minutes) + ":" +
                padTwoDigits(seconds - hours * 3600 - minutes * 60);
    }

    /**
     * Only 0 to 9 get a leading zero; a negative value comes back unpadded, such as "-3".
     */
    public static String padTwoDigits(int value) {
        if (value >= 0 && value < 10) {
            return "0" + Integer.toString(value);
        }
        return "" + value;
    }

    /**
     * Scales both axes by height / original height, so the width keeps the aspect ratio.
     */
    public static Bitmap scaleBitmapToHeight(Bitmap bitmap, int height) {
        Bitmap timer = bitmap;
        final int timerWidth = timer.getWidth();
        final int timerHeight = timer.getHeight();
        Matrix timerMatrix = new Matrix();
        final float scale = (float) (height) / timerHeight;
        timerMatrix.postScale(scale, scale);
        timer = Bitmap.createBitmap(timer, 0, 0, timerWidth, timerHeight, timerMatrix, true);
        return timer;
    }

    /**
     * Adds 0.5 before truncating to round: 2dp at density 2.625 is 5.25 + 0.5 = 5.75, giving 5 px.
     */
    public int dpToPx(float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /**
     * Must run before the first draw: it fixes the dp-based layout metrics, loads the icons and
     * sets up the paints. It also clears the marks and the data.
     */
    public void init() {
        markList.clear();
        //获取当前控件的宽度和高度
        viewWidth = getWidth();
        viewHeight = getHeight();
        //判断宽度和高度是否大于0，如大于0则已经更新为最新的
        isReady = viewWidth > 0 && viewHeight > 0;
        if (!isReady) {
            getWidthLength();
        }
        stepWidth = dpToPx(2);
        textAreaHeight = dpToPx(20);
        topOffset = dpToPx(15);
        markerOffset = dpToPx(15);
        barTop = topOffset + dpToPx(13);
        // Both icons are scaled to 80% of topOffset: 15dp at density 2 is 30 px, and 30 × 0.8 +
        // 0.5 = 24.5 truncates to 24 px high.
        timerBitmap = scaleBitmapToHeight(BitmapFactory.decodeResource(context.getResources(), R.drawable.btn_record_timer_normal), (int) (topOffset * 0.8f + 0.5f));
        markBitmap = scaleBitmapToHeight(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_record_timer_mark), (int) (topOffset * 0.8f + 0.5f));
        timerHalfWidth = timerBitmap.getWidth() / 2;

        barPaint.setStrokeWidth(dpToPx(1));
        barPaint.setColor(0x66000000);

        timePaint.setTextSize(textAreaHeight / 2);
        timePaint.setColor(getResources().getColor(R.color.color_908f9c));

        tickPaint.setStrokeWidth(1f);
        tickPaint.setColor(getResources().getColor(R.color.color_908f9c));
        backgroundPaint.setColor(getResources().getColor(R.color.color_f2f2f2));
        topLinePaint.setColor(0xffd8d8d8);
        dataList = null;

        midLinePaint.setColor(getResources().getColor(R.color.color_cccccc));
        midLinePaint.setStrokeWidth(1);

        accentPaint.setColor(getResources().getColor(R.color.color_transfer_0083b0));
        accentPaint.setStrokeWidth(dpToPx(1));

        // Distance, in pixels, that a finger must move before ACTION_MOVE starts a drag when no
        // drag is under way.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

    }

    public LinkedList<Integer> getDataList() {
        return dataList;
    }

    /**
     * 处理开始拖动事件
     */
    public void startDrag() {
        isDragging = true;
    }

    /**
     * 处理停止拖动事件
     */
    public void stopDrag() {
        isDragging = false;
    }

    /**
     * Records the position at the moment of the touch; every later move is measured from this
     * base, not from the last move.
     */
    public final void onDragStart(MotionEvent event) {
        setPressed(true);
        startDrag();
        dragStartNum = currentNum;
    }

    /**
     * Converts the finger's travel since downX into whole steps. A drag to the right moves back
     * towards startNum and a drag to the left moves forward. Travel is capped by half the view
     * width and by the steps available on that side.
     */
    public final void onDragMove(MotionEvent event, boolean isNotify) {
        int threshold;
        int x;
        int maxLeftLength = 0;
        int maxRightLength = 0;

        threshold = Math.round(event.getX());
        x = getWidth();
        // Example: stepWidth 4, width 400, dragStartNum − startNum = 30 gives min(120, 200) = 120
        // px to the left; a 150 px drag right then gives min(120, 150) / 4 = 30, so currentNum
        // lands exactly on startNum.
        maxLeftLength = Math.min((dragStartNum - startNum) * stepWidth, x / 2);
        maxRightLength = Math.min(x/ 2, (totalNum - (dragStartNum - startNum)) * stepWidth);
        // A position beyond totalNum or before startNum makes the raw limits negative; clamping to
        // zero stops the drag from moving further that way.
        if (maxRightLength < 0) {
            maxRightLength = 0;
        }
        if (maxLeftLength < 0) {
            maxLeftLength = 0;
        }

        if (threshold - downX > 0) {
            // The min mixes int and float, so the quotient is a float and the cast truncates
            // partial steps.
            currentNum = dragStartNum - (int) (Math.min(maxLeftLength, threshold - downX) / stepWidth);
        } else {
            currentNum = dragStartNum + (int) (Math.min(maxRightLength, downX - threshold) / stepWidth);
        }


        invalidate();
        if (isNotify && seekListener != null) {
            // Only the ACTION_UP path passes isNotify true, so the listener hears the final
            // position once per drag.
            seekListener.onProgressChanged(currentNum / 2);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(0, topOffset, viewWidth, viewHeight, backgroundPaint);
        canvas.drawLine(0, topOffset, viewWidth, topOffset - 1, topLinePaint);
        // The midline sits 5dp below the midpoint of viewHeight + textAreaHeight.
        canvas.drawLine(0, (viewHeight + textAreaHeight) / 2 + dpToPx(5), viewWidth, (viewHeight + textAreaHeight) / 2 + dpToPx(5), midLinePaint);
        drawBars(canvas);
        // stepCount is the number of step slots that fit across the view; totalTimerStepCount is
        // the slot under the centre cursor.
        int stepCount = viewWidth / stepWidth;
        int totalTimerStepCount = stepCount / 2;
        int tickTimeStart = 0;
        int timeTextStart = 0;
        int textTimeStart = 0;
        //currentNum/2表示当前秒数
        int currentTime = currentNum;
        int startTime = startNum;
        // Example: 100 slots (centre 50) with currentNum − startNum = 20 gives timeTextStart 30,
        // so labels shift 30 slots right to line up with the bars, which drawBars also offsets.
        // Past the centre, textTimeStart makes the label times scroll with the position.
        if (currentTime - startTime <= totalTimerStepCount) {
            timeTextStart = totalTimerStepCount - (currentTime - startTime);
            tickTimeStart = (currentTime - startTime - totalTimerStepCount);
        }else{
            tickTimeStart = (currentTime - startTime - totalTimerStepCount);
            textTimeStart = tickTimeStart;
        }
        for (int i = 0; i < stepCount; i++) {
            //每隔60画一个时间刻度
            //当前秒数和前半段时间做比较，计算前半部分的时间刻度
            int time = (textTimeStart + i + startNum);
            //时间刻度
            if (time%60== 0) {
                // Labels fall every 60 steps, which formatTime renders as 30-second spacing.
                canvas.drawText(formatTime((time)),
                        (timeTextStart+i) * stepWidth + 5, barTop, timePaint);
            }
            //画刻度线
            if ((tickTimeStart + i + startNum) % 60 == 0) {
                canvas.drawLine(i * stepWidth, topOffset, i * stepWidth, barTop, tickPaint);
            }
        }
        // The cursor runs from the top line to the bottom of the view at the centre slot, and the
        // timer icon is centred on it in the strip above topOffset.
        lineCoords[0] = stepWidth * totalTimerStepCount;
        lineCoords[1] = topOffset;
        lineCoords[2] = stepWidth * totalTimerStepCount;
        lineCoords[3] = viewHeight;
        canvas.drawLines(lineCoords, accentPaint);
        canvas.drawBitmap(timerBitmap, totalTimerStepCount * stepWidth - timerHalfWidth, 0, bitmapPaint);
        //录音打点
        if(markList != null){
            for(Object mark : markList){
                // mark*2 puts the mark in step units: mark 10, currentNum 24 and stepWidth 4 give
                // (20 − 24) × 4 = −16, so the icon sits 16 px left of the centre.
                canvas.drawBitmap(markBitmap, viewWidth/2 + ((int)mark*2 -currentNum) * stepWidth -timerHalfWidth, 0, bitmapPaint);
            }
        }

    }

    /**
     * Picks the window of samples around currentNum and draws one vertical line per sample. Bars
     * before the position are in the highlight colour and the rest in black, except at the start
     * position, where all are black.
     */
    public final void drawBars(Canvas canvas) {
        //如果没有初始化完成直接返回，不进行绘制
        if (!isReady) {
            return;
        }
        //如果数据为空，则不绘制直接返回
        if (dataList == null) {
            return;
        }
        //如果数据列表为空，则不绘制
        if (dataList.size() == 0) {
            return;
        }

        barList.clear();

        //每个View可以展示view的宽度/每个宽度，比如200/20，就是说可以展示10条bar
        int realDisplayNum = viewWidth / stepWidth;
        //任何数据都根据宽度来展示，没有控制每次加载的数据，所以要在这里重新赋值
        barCount = viewWidth / stepWidth;


        int offset = 0;
        int startPos = 0;
        // With fewer samples than slots, only as many bars as there are samples are laid out.
        if (barCount > dataList.size()) {
            barCount = dataList.size();
        }
        //计算bar的起始偏移和数据起点，使当前位置位于中间
        if (currentNum - startNum <= (realDisplayNum / 2)) {
            offset = ((realDisplayNum / 2) - (currentNum - startNum)) * stepWidth;
            startPos = 0;
        } else {
            startPos = currentNum - startNum - (realDisplayNum / 2);
        }

        floatsPerLine = 4;
        linePoints = new float[floatsPerLine * barCount];
        // At position zero or at startNum nothing has been passed yet, so every bar is black.
        if (currentNum == 0 || currentNum == startNum) {
            barPaint.setColor(getResources().getColor(R.color.black));
            for (int i = 0; i < barCount; i++) {
                if (startPos + i >= dataList.size()) {
                    break;
                }
                BarSample barSample = new BarSample((int) dataList.get(startPos + i));
                barSample.x = i * stepWidth + offset;
                if (barSample.value > MAX_VOLUME) {
                    barSample.value = MAX_VOLUME;
                } else if (barSample.value < MIN_VOLUME) {
                    barSample.value = MIN_VOLUME;
                }
                // Samples are clamped to 5..127 first. Example: value 64 with 254 px of bar area
                // gives 64 × 254 / 2 / 127 = 64 px, in integer steps from left to right.
                barSample.halfHeight = barSample.value * (viewHeight - barTop) / 2 / MAX_VOLUME;
                barSample.negHalfHeight = -Math.abs(barSample.halfHeight);
                barSample.barHeight = Math.abs(barSample.halfHeight);
                // The bar spans from halfHeight above the area's centre, moved down 7dp, to
                // halfHeight below it, moved up 5dp.
                barSample.topY = (-barSample.barHeight) + (viewHeight - barTop) / 2 + barTop + dpToPx(7);
                barSample.bottomY = (-barSample.negHalfHeight) + (viewHeight - barTop) / 2 + barTop - markerOffset + dpToPx(10);
                linePoints[floatsPerLine * i] = barSample.x;
                linePoints[floatsPerLine * i + 1] = barSample.topY;
                linePoints[floatsPerLine * i + 2] = barSample.x;
                linePoints[floatsPerLine * i + 3] = barSample.bottomY;
                barList.addLast(barSample);
            }
            canvas.drawLines(linePoints, 0, barCount * floatsPerLine, barPaint);
        } else {
            linePoints = new float[floatsPerLine * barCount];
            int i = 0;
            //当前进度之前的bar使用高亮颜色绘制
            barPaint.setColor(getResources().getColor(R.color.color_transfer_00b4db));
            // Counts the drawn bars before the current position, relative to the first drawn sample.
            int highlightCount = currentNum - startNum - startPos;
            // At most half the visible slots, the bars left of the centre line, take the highlight colour.
            if (highlightCount > realDisplayNum / 2) {
                highlightCount = realDisplayNum / 2;
            }

            // Highlighted bars take slots 0 up to highlightCount; the loop stops early when the
            // window runs past the data.
            for (i = 0; i < highlightCount; i++) {
                if (startPos + i >= dataList.size()) {
                    break;
                }
                BarSample barSample = new BarSample((int) dataList.get(startPos + i));
                barSample.x = i * stepWidth + offset;
                if (barSample.value > MAX_VOLUME) {
                    barSample.value = MAX_VOLUME;
                } else if (barSample.value < MIN_VOLUME) {
                    barSample.value = MIN_VOLUME;
                }
                barSample.halfHeight = barSample.value * (viewHeight - barTop) / 2 / MAX_VOLUME;
                barSample.negHalfHeight = -Math.abs(barSample.halfHeight);
                barSample.barHeight = Math.abs(barSample.halfHeight);
                barSample.topY = (-barSample.barHeight) + (viewHeight - barTop) / 2 + barTop + dpToPx(7);
                barSample.bottomY = (-barSample.negHalfHeight) + (viewHeight - barTop) / 2 + barTop - markerOffset + dpToPx(10);
                //将所有bar的线段坐标存入数组，一次绘制
                linePoints[floatsPerLine * i] = barSample.x;
                linePoints[floatsPerLine * i + 1] = barSample.topY;
                linePoints[floatsPerLine * i + 2] = barSample.x;
                linePoints[floatsPerLine * i + 3] = barSample.bottomY;
                barList.addLast(barSample);
            }
            //每种颜色的bar绘制结束后，重新创建一次数组
            canvas.drawLines(linePoints, 0, barCount * floatsPerLine, barPaint);
            // A fresh zeroed array stops the black pass from redrawing the highlighted segments
            // over again in black.
            linePoints = new float[barCount * floatsPerLine];
            barPaint.setColor(getResources().getColor(R.color.black));
            //绘制当前进度之后的bar
            for (; i < barCount; i++) {
                if (startPos + i >= dataList.size()) {
                    break;
                }
                BarSample barSample = new BarSample((int) dataList.get(startPos + i));
                barSample.x = i * stepWidth + offset;
                if (barSample.value > MAX_VOLUME) {
                    barSample.value = MAX_VOLUME;
                } else if (barSample.value < MIN_VOLUME) {
                    barSample.value = MIN_VOLUME;
                }
                barSample.halfHeight = barSample.value * (viewHeight - barTop) / 2 / MAX_VOLUME;
                barSample.negHalfHeight = -Math.abs(barSample.halfHeight);
                barSample.barHeight = Math.abs(barSample.halfHeight);
                barSample.topY = (-barSample.barHeight) + (viewHeight - barTop) / 2 + barTop + dpToPx(7);
                barSample.bottomY = (-barSample.negHalfHeight) + (viewHeight - barTop) / 2 + barTop - markerOffset + dpToPx(10);
                //将所有bar的线段坐标存入数组，一次绘制
                linePoints[floatsPerLine * i] = barSample.x;
                linePoints[floatsPerLine * i + 1] = barSample.topY;
                linePoints[floatsPerLine * i + 2] = barSample.x;
                linePoints[floatsPerLine * i + 3] = barSample.bottomY;
            }
            canvas.drawLines(linePoints, 0, barCount * floatsPerLine, barPaint);
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!supportDrag) {
            return super.onTouchEvent(event);
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                downX = event.getX();
                onDragStart(event);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (isDragging) {
                    onDragMove(event, false);
                } else {
                    if (Math.abs(event.getX() - downX) > touchSlop) {
                        onDragStart(event);
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                if (isDragging) {
                    onDragMove(event, true);
                    stopDrag();
                    setPressed(false);
                }
                invalidate();
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                if (isDragging) {
                    stopDrag();
                    setPressed(false);
                }
                invalidate();
                break;
            }
        }
        return true;
    }

    /**
     * 接收外部传来的num,并刷新页面。
     *
     * @param num 当前进度位置
     */
    public void setCurrentNum(int num) {
        if (num < 0) {
            return;
        }
        this.post(new Runnable() {
            @Override
            public void run() {
                if (isDragging) {
                    return;
                }
                currentNum = num;
                invalidate();
            }
        });
    }

    /**
     * Negative values are ignored; it does not redraw, so the new limit takes effect on the next
     * drag.
     */
    public void setTotalNum(int num) {
        if (num < 0) {
            return;
        }
        totalNum = num;
    }

    public void setStartNum(int num) {
        if (num < 0) {
            return;
        }
        startNum = num;
    }


    /**
     * 接收外部传来的音量数据列表，可能为null。
     *
     * @param list 音量数据
     */
    public void setDataList(LinkedList<Integer> list) {
        // Keeps the caller's list itself and does not redraw; the next invalidate shows it.
        dataList = list;
    }

    public int getCurrentNum() {
        return currentNum;
    }

    public void setIsSupportDrag(boolean isDrag) {
        supportDrag = isDrag;
    }

    public void setOnSeekBarChangeListener(OnSeekListener seekListener) {
        this.seekListener = seekListener;
    }

    /**
     * Copies the marks into the view's own list, in units that onDraw doubles to steps; the view
     * is not redrawn here.
     */
    public void setMarkList(List<Integer> markList){
        this.markList.clear();
        this.markList.addAll(markList);
    }
    /**
     * Called once per completed drag with currentNum / 2, the same half-step scale used for the
     * marks.
     */
    public interface OnSeekListener {
        /**
         * 拖动后的回调
         *
         * @param progres 拖动后的进度
         */
        void onProgressChanged(int progres);

    }
}
