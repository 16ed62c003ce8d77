/*
 * Robolectric tests of which file the player hands to the media player, and of how missing audio
 * is fetched. The first test turns the recording's MP3 into 16 kHz mono PCM with ffmpeg and
 * deletes the MP3. It then checks that the player plays a WAV built from that PCM, that ffprobe
 * reads the header as the right format and length, and that a summary uploads an MP3 made from the
 * PCM. The other two tests use a recording the account holds only on the server, uploaded through
 * the app's own upload presenter, and check that playing or sharing downloads the server's bytes
 * first.
 */
package com.solreto.note.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSAuthCredentialsProvider;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.OSSResult;
import com.solreto.note.AppHost;
import com.solreto.note.recordPen.RecordPenRecordingPlayActivity5;
import com.solreto.note.recordPen.model.TranscriptionStatus;
import com.solreto.note.recordPen.presenter.imp.AllRecordFragmentPresenter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

import api.ApiConfig;
import app.util.FileUtils;

/**
 * The player plays the best file there is: the decoded PCM made into WAV, else the MP3, else the
 * cloud copy, downloaded first; a summary of a recording kept as PCM first makes its MP3.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerSourcesTest {
    private final AppHost host = new AppHost();
    private Recording rec;

    @After
    public void close() {
        rec.close();
    }

    @Test
    public void aDecodedPenRecordingPlaysAsWavAndIsMadeMp3ForItsSummary() throws Exception {
        rec = new Recording("Pen note", 6);
        String id = rec.message.getCliendId();
        String mp3 = FileUtils.getMp3Path(id, RuntimeEnvironment.getApplication());
        // The PCM is raw signed 16-bit little-endian mono at 16000 Hz, the layout the WAV header
        // must then describe.
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-i", mp3, "-f", "s16le", "-ac", "1",
                "-ar", "16000", FileUtils.getDecodedPcmPath(id)).inheritIO().start();
        assertEquals(0, ffmpeg.waitFor());
        // Deleting the MP3 leaves the decoded PCM as the only local source.
        assertTrue(new File(mp3).delete());
        String wav = FileUtils.getWavPath(id);
        // The shadow media player knows a length only for registered paths: 6000 ms for the WAV,
        // as Recording registered one for the MP3.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(wav), new ShadowMediaPlayer.MediaInfo(6000, 0));

        RecordPenRecordingPlayActivity5 screen = rec.openPlayer(host);
        // The WAV, not the deleted MP3, is the data source.
        assertEquals(DataSource.toDataSource(wav), Shadows.shadowOf(rec.player().player).getDataSource());
        // The header written tells ffprobe the format and the length of the PCM behind it.
        Process ffprobe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries",
                "stream=codec_name,sample_rate,channels:format=duration", "-of", "default=nw=1", wav).start();
        String probe = new String(ffprobe.getInputStream().readAllBytes());
        assertEquals(0, ffprobe.waitFor());
        assertTrue(probe, probe.contains("codec_name=pcm_s16le") && probe.contains("sample_rate=16000")
                && probe.contains("channels=1"));
        // The regex keeps just the number after duration=. A header declaring 192000 data bytes at
        // 32000 bytes per second gives 6.0 seconds.
        double seconds = Double.parseDouble(probe.replaceAll("(?s).*duration=([0-9.]+).*", "$1"));
        assertEquals(6.0, seconds, 0.1);

        // The summary needs an MP3: it is made from the PCM (ffmpeg-kit), uploaded and summarized.
        rec.summarize(host, 1);
        AppHost.await(() -> screen.transcriptionStatus == TranscriptionStatus.TRANSCRIBED);
        // The uploaded object equals the MP3 now on disk, so the MP3 was rebuilt before the
        // upload.
        assertArrayEquals(Files.readAllBytes(new File(mp3).toPath()), AppHost.server.object(rec.onServer().objectKey));
        // The segment over the final tone shows the rebuilt audio kept its timing.
        assertTrue(rec.onServer().segmentsContent.contains("Sound from 0:04.0 to 0:06.0"));
    }

    @Test
    public void aCloudRecordingIsDownloadedBeforeItPlays() throws Exception {
        // onlyOnTheServer sets rec, so the path below uses the new recording's id.
        byte[] audio = onlyOnTheServer("From the other phone");
        File mp3 = new File(FileUtils.getMp3Path(rec.message.getCliendId(), RuntimeEnvironment.getApplication()));

        RecordPenRecordingPlayActivity5 screen = rec.openPlayer(host);
        // The screen must learn the download URL from the server's record before it can fetch
        // anything.
        AppHost.await(() -> rec.onServer().voice.equals(screen.recordMessage.getDownloadUrl()));
        View play = host.find("ivPlay");
        // The first tap fetches the file. The test then waits for both the file and the waveform
        // before a second tap plays it.
        play.performClick();
        AppHost.await(() -> screen.volumeAmplitudes != null && mp3.exists());
        assertArrayEquals(audio, Files.readAllBytes(mp3.toPath()));
        // The downloaded MP3's path becomes the data source.
        assertEquals(DataSource.toDataSource(mp3.getPath()), Shadows.shadowOf(rec.player().player).getDataSource());
        play.performClick();
        assertTrue(rec.player().isPlaying());
    }

    @Test
    public void aCloudRecordingIsDownloadedToShareItsAudio() throws Exception {
        byte[] audio = onlyOnTheServer("Interview");
        RecordPenRecordingPlayActivity5 screen = rec.openPlayer(host);
        host.click("ivShare");
        host.find("llExportYp").performClick();
        // The shared file's bytes equal the server's, so sharing fetched the audio before handing
        // it to the chooser under the title's name.
        assertArrayEquals(audio, Files.readAllBytes(ShareExportTest.shared(screen, "*/*", "Interview.mp3").toPath()));
    }

    /** A recording the account holds only on the server, its local mp3 gone; returns that mp3's bytes. */
    private byte[] onlyOnTheServer(String title) throws Exception {
        rec = new Recording(title, 6);
        // The MP3 made by Recording is read before it is uploaded and deleted, which keeps the
        // expected bytes.
        File mp3 = new File(FileUtils.getMp3Path(rec.message.getCliendId(), RuntimeEnvironment.getApplication()));
        byte[] audio = Files.readAllBytes(mp3.toPath());
        uploadAsAnotherPhone(mp3);
        assertTrue(mp3.delete());
        return audio;
    }

    /** The same account uploads the recording from another phone, with the app's own upload. */
    private void uploadAsAnotherPhone(File mp3) {
        // A new OSS client, separate from the screen's, uploads the file as the other phone would.
        OSSClient oss = new OSSClient(RuntimeEnvironment.getApplication(), ApiConfig.BASE_URL,
                new OSSAuthCredentialsProvider(ApiConfig.ossStsServerUrl), new ClientConfiguration());
        // The progress and completion callbacks do nothing; the wait below checks the server
        // instead.
        new AllRecordFragmentPresenter(rec.user).uploadRecordFile(oss, rec.message, mp3.getPath(), false,
                (request, current, total) -> { }, new OSSCompletedCallback<OSSRequest, OSSResult>() {
                    public void onSuccess(OSSRequest request, OSSResult result) {
                    }

                    public void onFailure(OSSRequest request, ClientException client, ServiceException service) {
                    }
                });
        // The upload counts as done once the server lists the file with a non-empty voice URL.
        AppHost.await(() -> rec.onServer() != null && !rec.onServer().voice.isEmpty());
    }
}
