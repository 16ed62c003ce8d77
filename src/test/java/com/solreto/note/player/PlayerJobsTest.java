/*
 * Robolectric tests of RecordPenRecordingPlayActivity5 with a recording made on the phone, each
 * built by a Recording and opened through the shared AppHost. One test plays, pauses and seeks
 * through the waveform, checking the measured levels, the end time, the play icon and the
 * progress. One starts an AI summary and checks all four tabs and a tap on a segment. One edits
 * the overview and summary editors and waits for the server's copy to change. The helpers act as
 * the user or the pages would: tapping a tab, finishing a page load, reporting an edit, and
 * polling without running the main looper.
 */
package com.solreto.note.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.solreto.note.AppHost;
import com.solreto.note.R;
import com.solreto.note.recordPen.RecordPenRecordingPlayActivity5;
import com.solreto.note.recordPen.model.RecordMessage;
import com.solreto.note.recordPen.model.TranscriptionStatus;
import com.solreto.note.weight.richeditor.RichEditor;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.List;
import java.util.function.BooleanSupplier;

import localserver.LocalServer;

/**
 * The player (RecordPenRecordingPlayActivity5) with a recording made on the phone: playing, the
 * AI summary shown in the four tabs, and edits saved on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerJobsTest {
    private final AppHost host = new AppHost();
    private Recording rec;

    @After
    public void close() {
        rec.close();
    }

    @Test
    public void itPlaysWithProgressAndSeek() throws Exception {
        // 600 seconds is ten minutes, so the end time reads 10:00 and the whole waveform spans
        // 600000 ms.
        rec = new Recording("Standup", 600);
        RecordPenRecordingPlayActivity5 screen = rec.openPlayer(host);
        // The waveform is measured from the file (tone, quiet, tone) and kept in the database.
        AppHost.await(() -> screen.volumeAmplitudes != null);
        List<Integer> levels = screen.volumeAmplitudes;
        int n = levels.size();
        // The audio is tone, quiet, tone in thirds, so the samples at one sixth and five sixths
        // fall in tone and the one at half falls in quiet. For example, n = 600 reads positions
        // 100, 300 and 500.
        assertTrue(levels.toString(), levels.get(n / 6) > 1000 && levels.get(n / 2) < 10 && levels.get(5 * n / 6) > 1000);
        // The same list is written to the database row, which can happen after the screen has it,
        // hence the wait.
        AppHost.await(() -> levels.equals(rec.saved().getAudioVolume()));
        assertEquals("10:00", screen.endTimeView.getText().toString());

        ImageView play = screen.findViewById(R.id.ivPlay);
        play.performClick();
        assertTrue(rec.player().isPlaying());
        // While playing, the button shows the stop drawable.
        assertEquals(R.mipmap.ic_c6_play_stop, Shadows.shadowOf(play.getDrawable()).getCreatedFromResId());
        // The service reports the position from its own thread; the ticks reach the waveform.
        waitFor(() -> rec.player().getCurrentPosition() >= 400);
        play.performClick();
        assertFalse(rec.player().isPlaying());
        assertEquals(R.mipmap.ic_c6_play_start, Shadows.shadowOf(play.getDrawable()).getCreatedFromResId());
        // Running the main looper now delivers the queued position ticks to the waveform.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        float progress = screen.waveformView.progress;
        assertTrue("progress " + progress, progress > 0 && progress < 1);

        // A touch at three quarters of the waveform seeks there; playing goes on from there.
        long now = SystemClock.uptimeMillis();
        // A touch at x = 0.75 of the width maps to 0.75 × 600000 = 450000 ms.
        screen.waveformView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
                screen.waveformView.getWidth() * 0.75f, 5, 0));
        assertEquals(450000, Shadows.shadowOf(rec.player().player).getPendingSeek());
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // After the looper runs, the pending seek has completed and the position is 450000.
        assertEquals(450000, rec.player().getCurrentPosition());
        play.performClick();
        // Play resumes from the seek point, so 400 ms later the position is 450400.
        waitFor(() -> rec.player().getCurrentPosition() >= 450400);
        play.performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue("progress " + screen.waveformView.progress, screen.waveformView.progress >= 0.75f);
    }

    @Test
    public void anAiSummaryIsMadeAndShownInAllFourTabs() throws Exception {
        rec = new Recording("Weekly sync", 6);
        RecordPenRecordingPlayActivity5 screen = rec.openPlayer(host);
        rec.summarize(host, 2);
        AppHost.await(() -> screen.transcriptionStatus == TranscriptionStatus.TRANSCRIBED);

        LocalServer.ServerFile file = rec.onServer();
        assertTrue(file.summary.contains("Meeting minutes"));
        RecordMessage saved = rec.saved();
        // The summary, the overview, the segments and the completed task id are each copied from
        // the server's file into the local row.
        assertEquals(file.summary, saved.getSummary());
        assertEquals(file.conspectus, saved.getConspectus());
        assertEquals(file.segmentsContent, saved.getSegmentsContent());
        assertEquals(file.taskId, saved.getCompletedTaskId());

        // The overview editor sets its HTML with RE.setHtml once its page finishes; the expected
        // script quotes the conspectus as a JSON string.
        assertEquals("RE.setHtml(" + JSONObject.quote(file.conspectus) + ");", loaded(screen.overviewFragment.editor));
        tab(screen, 1);
        RecyclerView segments = screen.transcriptionFragment.recyclerView;
        // Six seconds of audio gives two segments, and the second covers the last tone, from
        // 0:04.0 to 0:06.0.
        assertEquals(2, segments.getAdapter().getItemCount());
        assertTrue(host.screenText().contains("Sound from 0:04.0 to 0:06.0"));
        tab(screen, 2);
        assertEquals("RE.setHtml(" + JSONObject.quote(file.summary) + ");", loaded(screen.summarizeFragment.editor));
        tab(screen, 3);
        // The mind map tab loads the bundled markmap page first, then renders the summary into it
        // once that page has finished.
        assertEquals("file:///android_asset/markmap.html", Shadows.shadowOf(screen.mindMapFragment.webView).getLastLoadedUrl());
        assertEquals("window.renderMarkmap(" + JSONObject.quote(file.summary) + ");", loaded(screen.mindMapFragment.webView));

        // A tap on the second segment plays from its start.
        AppHost.await(() -> screen.volumeAmplitudes != null);
        tab(screen, 1);
        segments.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue(rec.player().isPlaying());
        // The second segment starts at 4 s, so the seek is 4000 ms.
        assertEquals(4000, Shadows.shadowOf(rec.player().player).getPendingSeek());
    }

    @Test
    public void editsOfOverviewAndSummaryAreSavedOnTheServer() throws Exception {
        rec = new Recording("Planning", 6);
        RecordPenRecordingPlayActivity5 screen = rec.openPlayer(host);
        rec.summarize(host, 1);
        AppHost.await(() -> screen.transcriptionStatus == TranscriptionStatus.TRANSCRIBED);
        // Polls still in flight rewrite the row when they come back: the edit waits for them.
        AppHost.awaitReplies();
        LocalServer.ServerFile file = rec.onServer();

        // The div blocks the editor reports reach the server as p blocks, with the empty br line
        // kept.
        edit(screen.overviewFragment.editor, "<div>We agreed on the plan.</div><div><br></div>");
        AppHost.await(() -> "<p>We agreed on the plan.</p><p><br></p>".equals(file.conspectus));
        assertEquals(file.conspectus, rec.saved().getConspectus());

        tab(screen, 2);
        // A heading passes through unchanged; only the div becomes a p.
        edit(screen.summarizeFragment.editor, "<h1>Plan</h1><div>Ship on Friday.</div>");
        AppHost.await(() -> "<h1>Plan</h1><p>Ship on Friday.</p>".equals(file.summary));
        assertEquals(file.summary, rec.saved().getSummary());
    }

    /** The user taps a tab. */
    private void tab(RecordPenRecordingPlayActivity5 screen, int position) {
        ((ViewGroup) screen.tabView).getChildAt(position).performClick();
        // The pause gives the chosen tab time to show before the test reads its views.
        host.settle(300);
    }

    /** The page finishes loading; the script the view ran last. */
    private static String loaded(WebView view) {
        // The shadow WebView does not load pages, so the client's onPageFinished is called by hand
        // with the last loaded URL; idling the looper then runs whatever it posts.
        Shadows.shadowOf(view).getWebViewClient().onPageFinished(view, Shadows.shadowOf(view).getLastLoadedUrl());
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return Shadows.shadowOf(view).getLastEvaluatedJavascript();
    }

    /** The user focuses the editor, types and leaves it, as its page reports. */
    private static void edit(RichEditor editor, String html) {
        RichEditor.Bridge page = (RichEditor.Bridge) Shadows.shadowOf(editor).getJavascriptInterface("RichEditorBridge");
        // Focus, change and blur are reported in the same order a real editor page would report
        // them.
        page.onFocusChange(true);
        page.onTextChange(html);
        page.onFocusChange(false);
    }

    /** Waits without running the main looper, so no completion or tick is handled meanwhile. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline uses System.currentTimeMillis because SystemClock is Robolectric's clock,
        // which the service's sleeps move forward, so only the wall clock gives a real ten
        // seconds.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // This is a busy wait with a spin hint, since nothing wakes the thread when the
            // condition changes.
            Thread.onSpinWait();
        }
    }
}
