/*
 * A Robolectric test that summarizes a recording and then uses each choice of the player's share
 * sheet, checking the clipboard or the file passed to the system chooser. The copy choices are
 * read back from the primary clip. The audio share and the txt, md and docx exports are read from
 * the share folder through shared(), which also checks the chooser's send type and content URI.
 * export() picks a text and a format in the two sheets and confirms. PlayerSourcesTest also uses
 * shared().
 */
package com.solreto.note.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.solreto.note.AppHost;
import com.solreto.note.recordPen.RecordPenRecordingPlayActivity5;
import com.solreto.note.recordPen.model.TranscriptionStatus;
import com.solreto.note.recordPen.utils.FilePathUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipFile;

import app.util.FileUtils;

/**
 * The share sheet of the player: copying the transcript, summary and overview, sharing the audio,
 * and exporting as txt, md and docx, each handed to the system's share chooser.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareExportTest {
    private final AppHost host = new AppHost();
    private Recording rec;

    @After
    public void close() {
        rec.close();
    }

    @Test
    public void eachShareChoiceProducesItsResult() throws Exception {
        rec = new Recording("Review", 6);
        RecordPenRecordingPlayActivity5 screen = rec.openPlayer(host);
        rec.summarize(host, 1);
        AppHost.await(() -> screen.transcriptionStatus == TranscriptionStatus.TRANSCRIBED);

        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        host.click("ivShare").click("llCopyZx");
        // No clip exists before the first copy, so the wait is for any clip at all.
        AppHost.await(() -> clipboard.hasPrimaryClip());
        // The transcript copy includes the segment over the last tone.
        assertTrue(clip(clipboard).contains("Sound from 0:04.0 to 0:06.0"));
        host.click("ivShare").click("llCopyZj");
        // Each later copy replaces the clip, so the test waits for its own text rather than for
        // any clip.
        AppHost.await(() -> clip(clipboard).contains("Key points"));
        // The summary is copied as plain text, with no HTML tags.
        assertTrue(!clip(clipboard).contains("<"));
        host.click("ivShare").click("llCopyGl");
        AppHost.await(() -> clip(clipboard).startsWith("The recording lasts 0:06.0."));

        host.click("ivShare");
        host.find("llExportYp").performClick();
        // The audio is shared under the title plus .mp3, with the wildcard type.
        File audio = shared(screen, "*/*", "Review.mp3");
        assertArrayEquals(Files.readAllBytes(new File(FileUtils.getMp3Path(rec.message.getCliendId(), screen)).toPath()),
                Files.readAllBytes(audio.toPath()));

        export("llExportZj", "llTxt");
        String summary = new String(Files.readAllBytes(shared(screen, "text/plain", "Review.txt").toPath()), StandardCharsets.UTF_8);
        assertTrue(summary.contains("Key points") && !summary.contains("<"));

        export("llExportGl", "llMd");
        // A null type skips the type check for the md export.
        String overview = new String(Files.readAllBytes(shared(screen, null, "Review.md").toPath()), StandardCharsets.UTF_8);
        assertTrue(overview.startsWith("The recording lasts 0:06.0."));

        export("llExportZx", "llWord");
        // A docx is a zip whose body sits in word/document.xml, read here to find the transcript.
        try (ZipFile docx = new ZipFile(shared(screen, "application/msword", "Review.docx"))) {
            String body = new String(docx.getInputStream(docx.getEntry("word/document.xml")).readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(body.contains("Sound from 0:04.0 to 0:06.0"));
        }
    }

    /** Export of one text in one format, chosen in the two sheets. */
    private void export(String text, String format) {
        host.click("ivShare").click(text).click(format);
        // rlSure confirms the export once a format is chosen.
        host.find("rlSure").performClick();
    }

    private static String clip(ClipboardManager clipboard) {
        // String.valueOf turns a null text into "null" instead of throwing.
        return String.valueOf(clipboard.getPrimaryClip().getItemAt(0).getText());
    }

    /** The file the share chooser was given, checked for its type (unless null) and name. */
    static File shared(RecordPenRecordingPlayActivity5 screen, String type, String name) {
        // A one-element array lets the lambda keep the intent it found.
        Intent[] chooser = new Intent[1];
        // getNextStartedActivity removes the intent from the queue, so each call to shared
        // consumes one chooser.
        AppHost.await(() -> (chooser[0] = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
        // The chooser carries the actual send intent in EXTRA_INTENT.
        Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        if (type != null) {
            assertEquals(type, send.getType());
        }
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The URI points at the app's provider path under share, so the file on disk is the share
        // folder plus the name.
        assertEquals("content://" + screen.getPackageName() + ".provider/external_files/share/" + name, uri.toString());
        return new File(FilePathUtil.getSharePath(), name);
    }
}
