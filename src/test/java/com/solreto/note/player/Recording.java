package com.solreto.note.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;

import com.solreto.note.AppHost;
import com.solreto.note.SignIn;
import com.solreto.note.login.model.LoginModel;
import com.solreto.note.recordPen.RecordPenRecordingPlayActivity5;
import com.solreto.note.recordPen.model.RecordMessage;
import com.solreto.note.recordPen.record.PlayService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;

import app.storage.MessageDatabaseHelper;
import app.util.FileUtils;
import localserver.LocalServer;
import template.TemplateRenderer;

/**
 * A logged-in user with one recording on the phone: a real MP3 made by ffmpeg (a third tone, a
 * third quiet, a third tone), saved where the app keeps its recordings and listed in its
 * database, with the player service ready to be bound and the media player told the file's
 * length. The service's progress loop sleeps with SystemClock.sleep, which under Robolectric moves
 * the clock on without waiting: while it runs, time passes fast; close() stops it.
 */
final class Recording {
    final String email = "play" + System.nanoTime() + "@example.com";
    final SignIn user;
    final LoginModel login;
    final RecordMessage message = new RecordMessage();
    final ServiceController<PlayService> service;
    RecordPenRecordingPlayActivity5 screen;

    Recording(String title, int seconds) throws IOException, InterruptedException {
        user = SignIn.fresh(email);
        login = user.login;

        message.setCliendId(String.valueOf(20250101000000L + System.nanoTime() % 1000000));
        message.setName(title);
        message.setUid(String.valueOf(login.getUid()));
        message.setSeconds(seconds);
        message.setState(RecordMessage.MSG_STATE_SUCCESS);
        String mp3 = FileUtils.getMp3Path(message.getCliendId(), RuntimeEnvironment.getApplication());
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i",
                "aevalsrc=if(between(t\\," + seconds / 3.0 + "\\," + seconds * 2 / 3.0 + ")\\,0\\,0.5*sin(2*PI*440*t)):d="
                        + seconds + ":s=16000",
                "-c:a", "libmp3lame", "-b:a", "64k", mp3).inheritIO().start();
        assertTrue(ffmpeg.waitFor() == 0 && new File(mp3).length() > 0);
        new MessageDatabaseHelper(RuntimeEnvironment.getApplication()).insertMessage(message);

        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mp3), new ShadowMediaPlayer.MediaInfo(seconds * 1000, 0));
        service = Robolectric.buildService(PlayService.class).create();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), PlayService.class), service.get().onBind(new Intent()));
    }

    PlayService player() {
        return service.get();
    }

    /**
     * Opens the recording in the player as the recordings list does, and waits until it is bound
     * to the player service and has its upload client.
     */
    RecordPenRecordingPlayActivity5 openPlayer(AppHost host) {
        host.start(open(RecordPenRecordingPlayActivity5.class));
        screen = (RecordPenRecordingPlayActivity5) host.current;
        AppHost.await(() -> screen.playService != null && screen.ossClient != null);
        return screen;
    }

    /**
     * The user opens the template picker from the overview tab and starts with this template, as
     * the picker page would report it.
     */
    void summarize(AppHost host, int templateId) {
        host.click("rlStart");
        assertEquals(View.VISIBLE, screen.templateWebView.getVisibility());
        TemplateRenderer.Bridge page = (TemplateRenderer.Bridge) Shadows.shadowOf(screen.templateWebView)
                .getJavascriptInterface("TemplateBridge");
        page.submit("{\"templateId\":" + templateId + ",\"isSpeaker\":1,\"languages\":\"English\","
                + "\"languagesCode\":\"en-US\",\"aiModel\":1}");
    }

    /** This recording on the server, or null. */
    LocalServer.ServerFile onServer() {
        for (LocalServer.ServerFile file : AppHost.server.files(login.getUid())) {
            if (file.fileId.equals(message.getCliendId())) {
                return file;
            }
        }
        return null;
    }

    RecordMessage saved() {
        return new MessageDatabaseHelper(RuntimeEnvironment.getApplication()).findByClientId(message.getCliendId());
    }

    /** Stops the player service, whose progress loop would otherwise outlive the test. */
    void close() {
        service.destroy();
    }

    /** The intent the recordings list opens a recording with. */
    Intent open(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("recordMessage", message);
    }
}
