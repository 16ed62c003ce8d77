/*
 * Opens test screens through AppHost and checks what each one produces. The checks cover key
 * labels against their hex values, a Bluetooth search listing a pen, an OSS client init, a
 * recorder's pause and save, a language file written from string resources, and markdown escaped
 * into a WebView script. They also cover waveform views fed from a generated WAV, and a waveform
 * player with and without a playable file. MediaPlayer results are registered on ShadowMediaPlayer
 * before each screen opens, because the screen reads its fixed data source during startup. Some
 * work finishes on other threads, so results are polled with AppHost.await or drained with
 * host.settle.
 */
package com.solreto.note.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solreto.note.AppHost;
import com.solreto.note.R;
import com.solreto.note.login.TestWaveActivity;
import com.solreto.note.login.test.WaveformPlayerActivity;
import com.solreto.note.recordPen.record.PlayService;
import com.solreto.note.recordPen.test.MindMapActivity;
import com.solreto.note.recordPen.test.OutputText;
import com.solreto.note.recordPen.test.TestBleSearch;
import com.solreto.note.recordPen.test.TestKeyMapping;
import com.solreto.note.recordPen.test.TestOss;
import com.solreto.note.recordPen.test.TestWaveForm;
import com.solreto.note.recordPen.utils.FilePathUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.util.FileUtils;
import localpen.Pen;

/**
 * The test screens nothing in the app starts, each opened from its declared activity.
 */
@RunWith(RobolectricTestRunner.class)
public class TestScreensTest {
    /**
     * One shared AppHost per test instance; open and click both act on the screen it most recently
     * started.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost();

    @SuppressWarnings("unchecked")
    private <T extends Activity> T open(Class<T> screen) {
        // The unchecked cast assumes the activity current after starting the intent is the one
        // requested.
        return (T) host.start(new Intent(app, screen)).current;
    }

    @Test
    public void testScreensOpenAndDoTheirWork() {
        TestKeyMapping keys = open(TestKeyMapping.class);
        // The screen shows 15 label/hex pairs, with ids tv1..tv15 and et1..et15.
        for (int row = 1; row <= 15; row++) {
            String label = text(keys, "tv" + row);
            String hex = text(keys, "et" + row);
            // Reads the hex as a number and turns its bytes into ASCII text. For example, "41"
            // becomes the byte 0x41, which is "A". The decoded text must begin with the label. The
            // message shows both values if a row fails.
            assertTrue(label + " = " + hex, new String(new BigInteger(hex, 16).toByteArray(), StandardCharsets.US_ASCII).startsWith(label));
        }

        Pen.bluetoothOn();
        // The serial includes System.nanoTime so each run names a different pen. That name is
        // expected in the list's first row.
        Pen pen = new Pen("SN" + System.nanoTime(), "C06").show();
        TestBleSearch search = open(TestBleSearch.class);
        host.click("btnOne").click("btnTwo");
        AppHost.await(() -> !search.devicesOne.isEmpty() && !search.devicesTwo.isEmpty());
        // Gives the RecyclerView time to lay out rows after the lists fill; getChildAt(0) would be
        // null before then.
        host.settle(100);
        RecyclerView list = search.findViewById(R.id.rvOne);
        assertEquals(pen.name, ((TextView) list.getChildAt(0).findViewById(R.id.tvName)).getText().toString());

        TestOss oss = open(TestOss.class);
        host.click("btnInit");
        AppHost.await(() -> oss.ossClient != null);

        TestWaveActivity recorder = open(TestWaveActivity.class);
        host.click("btnPause");
        // After the first btnPause click, the screen is recording, has a recorder, and has drawn
        // amplitudes. The duration text must read under ten seconds, for example 00:00:03.25.
        assertTrue(recorder.recording && recorder.recorder != null);
        assertFalse(recorder.waveform.amplitudes.isEmpty());
        assertTrue(recorder.durationView.getText().toString().matches("00:00:0\\d\\.\\d\\d"));
        host.click("btnPause");
        assertFalse(recorder.recording);
        host.click("btnSave");
        // Saving releases the recorder and reports success with a toast.
        assertNull(recorder.recorder);
        assertEquals("录音已保存", ShadowToast.getTextOfLatestToast());
    }

    private static String text(Activity screen, String id) {
        // Resolves a view id from its name at runtime, so rows can be addressed as "tv" plus an
        // index.
        return ((TextView) screen.findViewById(screen.getResources().getIdentifier(id, "id", screen.getPackageName()))).getText().toString();
    }

    @Test
    public void outputTextWritesTheValueOfEachKey() throws Exception {
        List<String> values = new ArrayList<>();
        // Each line of the raw key file names a string resource; the expected file is those
        // strings joined by newlines in file order.
        try (BufferedReader keys = new BufferedReader(new InputStreamReader(app.getResources().openRawResource(R.raw.key), "UTF-8"))) {
            for (String key; (key = keys.readLine()) != null; ) {
                values.add(app.getString(app.getResources().getIdentifier(key, "string", app.getPackageName())));
            }
        }
        File file = new File(FilePathUtil.getTtsPath(), "英语_lang.txt");
        // Removes any earlier output so the await below succeeds only after this run writes the
        // file.
        file.delete();
        open(OutputText.class);
        host.click("btnEnStart");
        // read returns null on an IO error, so a partly written or unreadable file fails the
        // comparison and is retried until the timeout.
        AppHost.await(() -> file.exists() && String.join("\n", values).equals(read(file)));
    }

    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            return null;
        }
    }

    @Test
    public void mindMapHandsItsMarkdownToThePageIntact() throws Exception {
        MindMapActivity screen = open(MindMapActivity.class);
        WebView web = screen.webView;
        String url = Shadows.shadowOf(web).getLastLoadedUrl();
        assertEquals("file:///android_asset/mindmap_template.html", url);
        try (java.io.InputStream page = app.getAssets().open("mindmap_template.html")) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("updateMindmap = function"));
        }

        // Adds a single quote, a double quote, a backslash and CRLF. Each of these would end or
        // break a single-quoted JavaScript literal if passed through unescaped.
        screen.summaryMarkdown += "> It's \"quoted\" \\ here\r\n";
        // Simulates the page finishing so the screen pushes its markdown into the page.
        Shadows.shadowOf(web).getWebViewClient().onPageFinished(web, url);
        host.settle(100);
        String js = Shadows.shadowOf(web).getLastEvaluatedJavascript();
        String prefix = "javascript:updateMindmap('";
        assertTrue(js.startsWith(prefix) && js.endsWith("')"));
        // Strips the call wrapper, leaving only the string literal's contents to unescape.
        String literal = js.substring(prefix.length(), js.length() - 2);
        StringBuilder markdown = new StringBuilder();
        for (int i = 0; i < literal.length(); i++) {
            char c = literal.charAt(i);
            // A raw quote or line break inside the literal would end the string early, so every
            // one must arrive escaped.
            assertTrue("the string ends early at " + i, c != '\'' && c != '\n' && c != '\r');
            if (c == '\\') {
                c = literal.charAt(++i);
                // Reverses the escaping: backslash-n becomes a newline, backslash-r a carriage
                // return, and any other escaped char, such as \' or \\, stands for itself.
                c = c == 'n' ? '\n' : c == 'r' ? '\r' : c;
            }
            markdown.append(c);
        }
        // The round trip must return the markdown exactly, including the appended line.
        assertEquals(screen.summaryMarkdown, markdown.toString());
    }

    @Test
    public void waveFormScreenFeedsItsThreeViews() throws Exception {
        // The screen's fixed recording, as WAV: the player knows WAV by its header, and Robolectric
        // has no MP3 decoder.
        String wav = FileUtils.getFilePath("20200730155533");
        // Creates the directory so ffmpeg can write the file where the screen expects it.
        new File(wav).getParentFile().mkdirs();
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i",
                "aevalsrc=if(lt(t\\,1)\\,0\\,0.5*sin(2*PI*440*t)):d=3:s=16000", "-f", "wav", wav).inheritIO().start();
        assertEquals(0, ffmpeg.waitFor());
        // Registers the file with a 3000 ms duration so the shadow player can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(wav), new ShadowMediaPlayer.MediaInfo(3000, 0));
        ServiceController<PlayService> service = Robolectric.buildService(PlayService.class).create();
        // Routes bindService for PlayService to this controller's binder, so the screen's binding
        // succeeds without a real service start.
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayService.class), service.get().onBind(new Intent()));

        ActivityController<TestWaveForm> controller = Robolectric.buildActivity(TestWaveForm.class).setup();
        TestWaveForm screen = controller.get();
        assertNotNull(screen.playService);
        screen.findViewById(R.id.btnLineView).performClick();
        screen.findViewById(R.id.btnSimpleWaveform).performClick();
        screen.findViewById(R.id.btnDragWaveform).performClick();
        // Waits until the line view holds three levels, one per second, and the other two views
        // have advanced.
        AppHost.await(() -> screen.waveLineView.frequencies.size() == 3 && screen.dragWaveform.getCurrentNum() >= 2
                && screen.simpleWaveform.getCurrentNum() >= 0);
        // One level a second: silence, then the tone at half of full scale (about 81 dB).
        assertEquals(0f, screen.waveLineView.frequencies.get(0), 0.01f);
        assertEquals(81f, screen.waveLineView.frequencies.get(2), 2f);
        // The drag waveform's total is pinned at 60 for this three-second file.
        assertEquals(60, screen.dragWaveform.totalNum);
        controller.pause().stop().destroy();
        assertTrue(screen.stopped);
        // Its reporting thread's SystemClock.sleep would move the clock of the tests that follow.
        service.destroy();
    }

    @Test
    public void waveformPlayerOpensWithoutItsRecording() {
        Uri fixed = Uri.parse("file:////data/data/com.solreto.note/files/voice/mp3/20250613105715.mp3");
        // Makes preparing the screen's fixed file throw, so the screen has to cope with a missing
        // recording.
        ShadowMediaPlayer.addException(DataSource.toDataSource(app, fixed), new IOException("no such file"));
        WaveformPlayerActivity screen = open(WaveformPlayerActivity.class);
        assertNull(screen.mediaPlayer);
        long now = SystemClock.uptimeMillis();
        // A touch on the wave with no player must be handled without an exception; the test passes
        // if nothing throws.
        screen.waveformView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        host.settle(100);
    }

    @Test
    public void waveformPlayerSeeksWhereTheWaveIsTouched() {
        Uri fixed = Uri.parse("file:////data/data/com.solreto.note/files/voice/mp3/20250613105715.mp3");
        // Gives the fixed file a 180000 ms duration so a seek can be checked against it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, fixed), new ShadowMediaPlayer.MediaInfo(180000, 0));
        WaveformPlayerActivity screen = open(WaveformPlayerActivity.class);
        assertTrue(screen.mediaPlayer.isPlaying());
        assertEquals(200, screen.waveformView.amplitudes.size());

        int width = screen.waveformView.getWidth();
        assertTrue(width > 0);
        long now = SystemClock.uptimeMillis();
        // Touching a quarter of the way across should seek to 180000 × 0.25 = 45000 ms, allowing
        // 500 ms either way.
        screen.waveformView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, width / 4f, 10, 0));
        host.settle(100);
        assertEquals(45000, screen.mediaPlayer.getCurrentPosition(), 500);
        assertEquals(0.25f, screen.waveformView.progress, 0.01f);
    }
}
