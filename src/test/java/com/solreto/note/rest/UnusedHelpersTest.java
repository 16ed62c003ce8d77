/*
 * Runs utilities and custom views directly on input set here, with no screen flow around them.
 * Percent formatting and parsing, language-mode lookup from a stored preference, and indexed
 * clickable spans are checked by plain calls. The two waveform views are driven by synthetic touch
 * events that go straight to onTouchEvent. They check that dragging moves the current position in
 * steps, clamps it to the data's range, and blocks outside position updates until the finger
 * lifts.
 */
package com.solreto.note.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.View;

import com.solreto.note.recordPen.utils.DataHandleUtil;
import com.solreto.note.recordPen.utils.LangSpUtil;
import com.solreto.note.translate.model.BltContant;
import com.solreto.note.weight.IndexedClickableSpan;
import com.solreto.note.weight.PlayWaveLineView;
import com.solreto.note.weight.wareView.DragWaveform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import app.util.PrefsHelper;

/**
 * Utilities and widgets nothing in the app uses yet, each on input given here.
 */
@RunWith(RobolectricTestRunner.class)
public class UnusedHelpersTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void percentagesKeepTheFirstSignificantDigit() {
        assertEquals("33.3%", DataHandleUtil.division(1, 3));
        // One ten-thousandth is shown as 0.01%, keeping its first significant digit instead of
        // rounding to zero.
        assertEquals("0.01%", DataHandleUtil.division(1, 10000));
        assertEquals("0.0%", DataHandleUtil.division(0, 5));
        // A zero divisor gives "100%" instead of throwing.
        assertEquals("100%", DataHandleUtil.division(5, 0));
        // BigDecimal equality also compares scale, so this pins both the value 0.125 and four
        // decimal places.
        assertEquals(new BigDecimal("0.1250"), DataHandleUtil.perToDecimal("12.5%"));
    }

    @Test
    public void languageModeFollowsTheStoredLanguage() {
        // Clears the static before lookups, so results do not depend on what an earlier test left
        // there.
        BltContant.JSON_TRANSLATION = null;
        PrefsHelper.putString("askSpName", "defaultLanguage", "ja_JP");
        assertEquals("日本語", LangSpUtil.getCurrentLangMode(app).getName());
        PrefsHelper.putString("askSpName", "defaultLanguage", "");
        // An empty stored language falls back to en_US.
        assertEquals("en_US", LangSpUtil.getCurrentLangMode(app).getSysLang());
        PrefsHelper.putString("askSpName", "defaultLanguage", "xx_XX");
        // A stored code with no matching mode gives null.
        assertNull(LangSpUtil.getCurrentLangMode(app));
        assertEquals("English", LangSpUtil.createEnglishMode(app).getName());
        assertEquals("中文", LangSpUtil.createZhMode(app).getName());
    }

    @Test
    public void eachSpanReportsItsOwnIndex() {
        List<Integer> clicked = new ArrayList<>();
        SpannableString text = new SpannableString("one two");
        text.setSpan(new IndexedClickableSpan(0, 0xff0000ff, clicked::add), 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(new IndexedClickableSpan(1, 0xff0000ff, clicked::add), 4, 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Looks up the span at offset 5, which only the second span covers (4 to 7).
        IndexedClickableSpan second = text.getSpans(5, 5, IndexedClickableSpan.class)[0];
        second.onClick(new View(app));
        // The click reports the span's own index, 1, not its position in the text or the first
        // span's index.
        assertEquals(List.of(1), clicked);
        TextPaint paint = new TextPaint();
        second.updateDrawState(paint);
        assertTrue(paint.getColor() == 0xff0000ff && paint.isUnderlineText());
    }

    private static void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        // Calls onTouchEvent directly with y fixed at 10, skipping dispatch and any parent
        // interception.
        view.onTouchEvent(MotionEvent.obtain(now, now, action, x, 10, 0));
    }

    @Test
    public void dragWaveformSeeksWithinItsData() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        DragWaveform wave = new DragWaveform(screen);
        screen.setContentView(wave);
        List<Integer> seeks = new ArrayList<>();
        wave.setOnSeekBarChangeListener(seeks::add);
        wave.setTotalNum(60);
        wave.setCurrentNum(30);
        // Lets layout run so stepWidth, the pixel width of one value, is set before it is used.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        int step = wave.stepWidth;

        touch(wave, MotionEvent.ACTION_DOWN, 500);
        // Dragging left by 10 steps moves the position forward by 10, from 30 to 40.
        touch(wave, MotionEvent.ACTION_MOVE, 500 - 10 * step);
        assertEquals(40, wave.getCurrentNum());
        // Sets the position while the finger is still down, to show that a drag blocks outside
        // updates.
        wave.setCurrentNum(5);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(40, wave.getCurrentNum());
        // Past the end of the data the drag stops at the last value; the listener gets seconds.
        touch(wave, MotionEvent.ACTION_UP, 500 - 100 * step);
        assertEquals(60, wave.getCurrentNum());
        // Only the release reports a seek. The value 60 is reported as 30, and the earlier move
        // reported nothing.
        assertEquals(List.of(30), seeks);
        touch(wave, MotionEvent.ACTION_DOWN, 500);
        // Dragging far right clamps at 0, the start of the data.
        touch(wave, MotionEvent.ACTION_UP, 500 + 400 * step);
        assertEquals(0, wave.getCurrentNum());
        // 7322 halved is 3661 seconds, which is 3600 + 60 + 1. This gives "01:01:01", the same
        // halving as the listener's 60 to 30.
        assertEquals("01:01:01", DragWaveform.formatTime(7322));
    }

    @Test
    public void lineViewScrollsWithinItsData() {
        PlayWaveLineView line = new PlayWaveLineView(app, null);
        for (int second = 0; second < 10; second++) {
            // One level per second, so ten levels make the 10000 ms that getMaxTime reports.
            line.addFrequency(40f);
        }
        line.setStartLinePosition(100);
        assertEquals(10000, line.getMaxTime());
        line.setProgress(4000);
        assertEquals(4000, line.getCurrentTime(), 1);
        // Progress past the end is clamped to the last time, 10000 ms.
        line.setProgress(60000);
        assertEquals(10000, line.getCurrentTime(), 1);

        // While a finger drags, playback progress does not move the line.
        touch(line, MotionEvent.ACTION_DOWN, 300);
        // Dragging right by three seconds' worth of pixels moves the time back from 10000 to 7000
        // ms.
        touch(line, MotionEvent.ACTION_MOVE, 300 + 3 * line.pixelsPerSecond);
        // Ignored because the finger is still down.
        line.setProgress(9000);
        assertEquals(7000, line.getCurrentTime(), 1);
        touch(line, MotionEvent.ACTION_UP, 300);
        // After the release, playback progress moves the line again.
        line.setProgress(9000);
        assertEquals(9000, line.getCurrentTime(), 1);
    }
}
