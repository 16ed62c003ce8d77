/*
 * Robolectric tests of the two older player screens, driven through the object each one registers
 * on its WebView under the name "Android", the way the server's page would call it. A shared
 * AppHost starts each screen from the intent a Recording builds, and the Recording's player
 * service is destroyed after the test. The first screen is checked for the page it loads, an
 * upload that leaves an object key on the server, a share that reaches the system chooser, the
 * recharge screen, and finishing on back. The second screen is checked for its seek bar length,
 * its page address, play, pause, seek, two share paths and back.
 */
package com.solreto.note.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.solreto.note.AppHost;
import com.solreto.note.R;
import com.solreto.note.recordPen.SolretoRecordPlayActivity;
import com.solreto.note.recordPen.SolretoRecordPlayActivity2;
import com.solreto.note.recordPen.newUI.ui.RechargeMemberActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import api.ApiConfig;

/**
 * The two older players: each shows the server's player page and answers what the page calls
 * on its "Android" interface (upload, share, top up, play, pause, seek, back).
 */
@RunWith(RobolectricTestRunner.class)
public class OlderPlayersTest {
    private final AppHost host = new AppHost();
    private Recording rec;

    @After
    public void close() {
        rec.close();
    }

    @Test
    public void theOlderPlayersAnswerTheirPages() throws Exception {
        // Six seconds, so the media player is told 6000 ms. The title holds '&' and '#', which
        // would cut the query short if they were not encoded, so reading "title" back whole shows
        // the page address escapes it.
        rec = new Recording("Q&A #2", 6);
        host.start(rec.open(SolretoRecordPlayActivity.class));
        SolretoRecordPlayActivity first = (SolretoRecordPlayActivity) host.current;
        WebView page = first.findViewById(R.id.webView);
        // The address must begin with the player page for this recording's client id; startsWith
        // leaves the rest of the query free.
        assertTrue(Shadows.shadowOf(page).getLastLoadedUrl().startsWith(ApiConfig.BASE_URL + "/player?fileId=" + rec.message.getCliendId()));
        assertEquals("Q&A #2", Uri.parse(Shadows.shadowOf(page).getLastLoadedUrl()).getQueryParameter("title"));
        SolretoRecordPlayActivity.JsBridge android = (SolretoRecordPlayActivity.JsBridge) Shadows.shadowOf(page).getJavascriptInterface("Android");
        // The upload needs the screen's OSS client, so the bridge is called only once that client
        // exists.
        AppHost.await(() -> first.ossClient != null);
        android.uploadAudio();
        // The upload finishes asynchronously; an object key on the server's file record shows the
        // audio arrived.
        AppHost.await(() -> rec.onServer() != null && rec.onServer().objectKey != null);
        android.shareInfo();
        // Settling lets the share sheet show before its audio row is clicked; the chooser is then
        // the next started activity.
        host.settle(100).find("llExportYp").performClick();
        Intent chooser = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The recharge screen starts asynchronously, so the test waits until an activity is
        // queued; peek leaves it in the queue for the get that follows.
        android.goToTopUp();
        AppHost.await(() -> Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals(RechargeMemberActivity.class.getName(),
                Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        android.backPage();
        assertTrue(first.isFinishing());

        host.start(rec.open(SolretoRecordPlayActivity2.class));
        SolretoRecordPlayActivity2 second = (SolretoRecordPlayActivity2) host.current;
        // The screen binds the PlayService that Recording registered for bindService; the wait
        // ends once the binding has been delivered.
        AppHost.await(() -> second.playService != null);
        // The seek bar's max is the media length in milliseconds: 6 seconds gives 6000.
        assertEquals(6000, second.seekBar.getMax());
        assertTrue(second.pageUrl.startsWith(ApiConfig.BASE_URL + "/records?fileId=" + rec.message.getCliendId()));
        assertEquals("Q&A #2", Uri.parse(second.pageUrl).getQueryParameter("title"));
        SolretoRecordPlayActivity2.JavascriptBridge android2 = (SolretoRecordPlayActivity2.JavascriptBridge)
                Shadows.shadowOf(second.remoteWebView).getJavascriptInterface("Android");
        // playOrPause takes 1 to play and 0 to pause, and each acts on the shared PlayService.
        android2.playOrPause(1);
        assertTrue(rec.player().isPlaying());
        android2.seek(3000);
        // The shadow player records the seek as pending at 3000 ms.
        assertEquals(3000, Shadows.shadowOf(rec.player().player).getPendingSeek());
        android2.playOrPause(0);
        assertFalse(rec.player().isPlaying());
        // Share: export as Word (ShareDialog2, then ExportWordDialog), then hand the data to the page.
        android2.shareInfo();
        host.settle(100).click("llLocalDocumentShare").click("llWord");
        // Choosing Word in the export dialog leaves playMode at 2 on the screen.
        assertEquals(2, second.playMode);
        android2.shareInfo();
        // The local file row hands a fixed string to the page by evaluating
        // receiveDatasFromClient.
        host.settle(100).click("llLocalFileShare");
        assertEquals("javascript:receiveDatasFromClient('Hello from Android!');",
                Shadows.shadowOf(second.remoteWebView).getLastEvaluatedJavascript());
        android2.backPage();
        assertTrue(second.isFinishing());
    }
}
