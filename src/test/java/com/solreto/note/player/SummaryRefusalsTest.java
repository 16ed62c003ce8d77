package com.solreto.note.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.solreto.note.AppHost;
import com.solreto.note.R;
import com.solreto.note.recordPen.RecordPenRecordingPlayActivity5;
import com.solreto.note.recordPen.model.TranscriptionStatus;
import com.solreto.note.recordPen.newUI.ui.RechargeMemberActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import localserver.LocalServer;

/**
 * An AI summary that can't go ahead: the upload callback answers 0 (not taken) or 2 (no cloud
 * space left), or the server refuses the summary with code 2 (no minutes left), which opens the
 * recharge screen. The recording stays unsummarized each time.
 */
@RunWith(RobolectricTestRunner.class)
public class SummaryRefusalsTest {
    private final AppHost host = new AppHost();
    private Recording rec;

    @After
    public void close() {
        rec.close();
    }

    @Test
    public void refusedUploadsAndARefusedSummaryLeaveTheRecordingUnsummarized() throws Exception {
        rec = new Recording("Call", 6);
        RecordPenRecordingPlayActivity5 screen = rec.openPlayer(host);
        LocalServer.Account account = AppHost.server.account(rec.email);

        // 0: the callback names a login the server no longer knows.
        String token = account.token;
        account.token = "expired";
        refused(screen, R.string.text_upload_oss_fail);
        account.token = token;
        assertNull(rec.onServer());

        // 2: the account's cloud space is full.
        LocalServer.Settings settings = AppHost.server.settings();
        long space = settings.cloudSpaceBytes;
        settings.cloudSpaceBytes = 1000;
        try {
            refused(screen, R.string.text_upload_oss_lack_of_space);
        } finally {
            settings.cloudSpaceBytes = space;
        }
        assertNull(rec.onServer());

        // The upload is taken, but no minutes are left for the summary.
        account.vipRemainingMinutes = 0;
        rec.summarize(host, 1);
        Intent[] next = new Intent[1];
        AppHost.await(() -> (next[0] = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(RechargeMemberActivity.class.getName(), next[0].getComponent().getClassName());
        AppHost.await(() -> screen.transcriptionStatus == TranscriptionStatus.NOT_TRANSCRIBED);
        assertNull(rec.onServer().taskId);
        assertNull(rec.saved().getTaskId());
    }

    private void refused(RecordPenRecordingPlayActivity5 screen, int message) {
        rec.summarize(host, 1);
        AppHost.await(() -> screen.getString(message).equals(ShadowToast.getTextOfLatestToast()));
        AppHost.await(() -> screen.transcriptionStatus == TranscriptionStatus.NOT_TRANSCRIBED);
    }
}
