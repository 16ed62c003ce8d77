/*
 * Runs the recording-pen features end to end under Robolectric, against the localpen Pen and the
 * LocalServer held in AppHost.server. Before each test, logIn signs in a new account, turns
 * Bluetooth on and creates RecordPenService. Each test then acts through screens driven by the
 * shared AppHost. It checks the pen's side (connection, recordings, firmware, LED), the server's
 * side (which uid a pen is bound to), the app's message database and the text on screen. The
 * helpers register and connect a pen, write a WAV tone for it to record, and compare decoded PCM
 * with that tone. Teardown destroys the services and drains the service's worker and the main
 * looper, so no posted work reaches the next test.
 */
package com.solreto.note.recordPen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.solreto.note.Ac_Welcome;
import com.solreto.note.AppHost;
import com.solreto.note.R;
import com.solreto.note.SignIn;
import com.solreto.note.home.HomeSetup;
import com.solreto.note.login.model.LoginModel;
import com.solreto.note.recordPen.model.FirmwareUpdateMode;
import com.solreto.note.recordPen.model.RecordMessage;
import com.solreto.note.recordPen.model.UserInfoDurationMode;
import com.solreto.note.recordPen.newUI.ui.C06DeviceInfoActivity;
import com.solreto.note.recordPen.newUI.ui.RecordPenSettingActivity;
import com.solreto.note.recordPen.presenter.imp.UserInformationDurationPresenter;
import com.solreto.note.recordPen.presenter.imp.RecordPenHomePresenter;
import com.solreto.note.recordPen.record.PlayService;
import com.solreto.note.recordPen.service.RecordPenService;
import com.solreto.note.recordPen.utils.TimeUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import app.storage.MessageDatabaseHelper;
import app.util.FileUtils;
import ble.PenProtocol;
import localpen.Pen;
import localserver.LocalServer;

/**
 * The pen's jobs with the pen stand-in (localpen.Pen) and the local server: find and bind, record,
 * copy and play what the pen recorded while away,
 * device info, firmware upgrade, and the refusals.
 */
@RunWith(RobolectricTestRunner.class)
public class PenJobsTest {
    /**
     * Gives each test a fresh directory. wav() always creates "tone.wav" in it, and newFile
     * refuses a name that already exists, so a test may call wav() at most once.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * This is a static field on AppHost, so its state outlives each test. That is why emails and
     * pen serials carry System.nanoTime(): nothing registered or bound by an earlier test collides
     * with the current one.
     */
    private final LocalServer server = AppHost.server;
    /**
     * Drives the screens: start opens an activity, click and type act on views by id name, await
     * polls a condition, screenText reads what is shown, and current is the activity in front.
     */
    private final AppHost host = new AppHost();
    /**
     * Created in logIn and destroyed in stopService. Tests read service.get() for the connection
     * state and the recorded seconds, and call connect on it directly.
     */
    private ServiceController<RecordPenService> service;
    /**
     * Stays null except in the test that plays a copied recording, so teardown destroys it only
     * when it was built.
     */
    private ServiceController<PlayService> player;
    private SignIn user;
    private LoginModel login;
    /**
     * Kept so that a test can look up and change this user's account on the server, as the refusal
     * of live transcription does.
     */
    private String email;

    @Before
    public void logIn() {
        // A nanoTime-based address gives each test its own account on the shared server, so
        // minutes left and bindings start from the server's defaults.
        user = SignIn.fresh(email = "pen" + System.nanoTime() + "@example.com");
        login = user.login;
        // Bluetooth is on before the service is created and before any test scans for or connects
        // to a pen.
        Pen.bluetoothOn();
        // The home screen starts the service.
        service = Robolectric.buildService(RecordPenService.class).create();
    }

    @After
    public void stopService() throws ReflectiveOperationException, InterruptedException {
        // The worker executor is read by reflection before destroy, so it can still be awaited
        // once the service is gone. awaitTermination only returns true after the executor has been
        // shut down and its tasks have ended; the assert fails if that takes longer than ten
        // seconds.
        Field field = RecordPenService.class.getDeclaredField("worker");
        field.setAccessible(true);
        ExecutorService worker = (ExecutorService) field.get(service.get());
        service.destroy();
        if (player != null) {
            player.destroy();
        }
        // A transcription request still on the service's worker posts its answer to the main looper
        // when it ends. It runs here: left to the next test, it would run while Robolectric sets that
        // test up, before there is an instrumentation to send its broadcast through.
        assertTrue(worker.awaitTermination(10, TimeUnit.SECONDS));
        // Runs whatever the finished worker posted to the main looper now, while this test's
        // application still exists.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aPenIsFoundAndBound() {
        // show() returns the pen itself, so it can be chained. Registering the serial and model
        // with the server before discovery is what lets the bind succeed; the next test skips this
        // step and expects a refusal.
        Pen pen = new Pen("SN" + System.nanoTime(), PenProtocol.MODEL_C06).show();
        server.registerPen(pen.serial, pen.model);
        Activity screen = discoverAndTap();
        // Success is checked on all three sides: the service reports a connection, the discover
        // screen finishes, the server records this user's uid against the serial, and the pen
        // itself is connected.
        AppHost.await(() -> service.get().isConnected());
        assertTrue(screen.isFinishing());
        assertEquals(login.getUid(), server.pen(pen.serial).boundUid);
        assertTrue(pen.isConnected());
    }

    @Test
    public void aPenTheServerDoesNotKnowIsRefused() {
        // The serial is never registered with the server, so the tap must end with the refused
        // status, the pen disconnected and the discover screen still open.
        Pen pen = new Pen("SN" + System.nanoTime(), PenProtocol.MODEL_S01).show();
        Activity screen = discoverAndTap();
        TextView status = screen.findViewById(R.id.tvStatus);
        AppHost.await(() -> status.getText().toString().equals(screen.getString(R.string.pen_discover_refused)));
        AppHost.await(() -> !pen.isConnected());
        assertFalse(service.get().isConnected());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void recordingsMadeOnThePenListTheirLengthsAndPlayWhatThePenHeard() throws IOException {
        // The pen records from a 10-second tone, enough for both takes. Pass one stops at 2
        // seconds and pass two at 4. seconds / 2 is then 1 and 2, the pen's recording count after
        // each pass, and seconds / 2 - 1 (0, then 1) indexes that pass's new recording. Each pass
        // waits for the database row to reach MSG_STATE_SUCCESS before the next begins.
        short[] tone = tone(10);
        Pen pen = connected(PenProtocol.MODEL_C06).recordFrom(wav(tone));
        MessageDatabaseHelper db = new MessageDatabaseHelper(RuntimeEnvironment.getApplication());
        for (int seconds : new int[] {2, 4}) {
            host.start(new Intent(RuntimeEnvironment.getApplication(), SolretoRecordingActivity.class));
            AppHost.await(() -> service.get().getRecordSeconds() >= seconds);
            // tvComplete stops the recording, etTip takes the name the list later shows ("Take 2",
            // "Take 4"), and tvOk confirms it.
            host.click("tvComplete").type("etTip", "Take " + seconds).click("tvOk");
            AppHost.await(() -> pen.recordings().size() == seconds / 2);
            String id = pen.recordings().get(seconds / 2 - 1);
            AppHost.await(() -> db.findByClientId(id).getState() == RecordMessage.MSG_STATE_SUCCESS);
        }

        host.start(new Intent(RuntimeEnvironment.getApplication(), RecordPenHomeActivity.class));
        RecyclerView list = host.current.findViewById(R.id.rlData);
        AppHost.await(() -> host.screenText().contains("Take 2") && host.screenText().contains("Take 4"));
        // Collects "name time" for every visible list row that has a tvName; children without one
        // are skipped by the null check.
        Set<String> rows = new HashSet<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.tvName);
            if (name != null) {
                rows.add(name.getText() + " " + ((TextView) list.getChildAt(i).findViewById(R.id.tvTime)).getText());
            }
        }
        // Each row shows the length of the decoded audio the players play, which is what the pen heard.
        Set<String> heard = new HashSet<>();
        // The expected rows pair each database name with the whole seconds of decoded PCM: integer
        // division truncates, so 36800 samples at 16000 Hz show as 2 seconds. Sets are compared,
        // so row order on screen does not matter.
        for (String id : pen.recordings()) {
            short[] pcm = decoded(id);
            heard.add(db.findByClientId(id).getName() + " " + TimeUtil.longToString(pcm.length / PenProtocol.SAMPLE_RATE));
            assertHeard(tone, pcm);
        }
        assertEquals(heard, rows);
    }

    @Test
    public void aRecordingCopiedFromThePenPlaysWithItsLength() throws IOException {
        short[] tone = tone(3);
        // The recording is put on the pen before any connection, so it can only reach the app by
        // being copied once the pen connects.
        Pen pen = new Pen("SN" + System.nanoTime(), PenProtocol.MODEL_C06).show();
        String id = pen.addRecording(wav(tone));
        // The newest firmware the server may offer, so no upgrade dialog covers the list.
        pen.firmware = "8.00";
        connected(pen);
        MessageDatabaseHelper db = new MessageDatabaseHelper(RuntimeEnvironment.getApplication());
        // The row does not exist until copying starts, so the null check comes before getState.
        AppHost.await(() -> db.findByClientId(id) != null && db.findByClientId(id).getState() == RecordMessage.MSG_STATE_SUCCESS);
        // PlayService is built by hand and its binder registered with the shadow application, so
        // any bind to PlayService returns this instance and the test can inspect its player.
        player = Robolectric.buildService(PlayService.class).create();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), PlayService.class), player.get().onBind(new Intent()));
        // Robolectric's media player is told the length of the WAV it is given: 16-bit samples behind a 44-byte header.
        File wav = new File(FileUtils.getWavPath(id));
        // The shadow media player learns its duration from the WAV file on disk. For this 3-second
        // tone: 48000 samples give 96000 data bytes plus the 44-byte header, and (96044 − 44) ×
        // 1000 / 32000 = 3000 ms, which the play screen shows as "00:03".
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(
                (int) ((wav.length() - 44) * 1000 / (2 * PenProtocol.SAMPLE_RATE)), 0));

        host.start(new Intent(RuntimeEnvironment.getApplication(), RecordPenHomeActivity.class));
        String name = db.findByClientId(id).getName();
        // The list row is found by the name the database gave the copied recording. settle(500)
        // lets the tap start the play screen before host.current is cast to it.
        HomeSetup.awaitRow(host, name);
        HomeSetup.row(host.current, name).performClick();
        host.settle(500);
        RecordPenRecordingPlayActivity5 screen = (RecordPenRecordingPlayActivity5) host.current;
        AppHost.await(() -> "00:03".contentEquals(screen.endTimeView.getText()));
        // The bound service's player must have been given exactly the WAV file the app wrote for
        // this id.
        assertEquals(DataSource.toDataSource(wav.getPath()), Shadows.shadowOf(player.get().player).getDataSource());
        assertHeard(tone, decoded(id));
        // ivPlay starts playback through the bound PlayService, whose isPlaying the test then
        // reads.
        host.find("ivPlay").performClick();
        assertTrue(player.get().isPlaying());
    }

    @Test
    public void theDeviceInfoShows() {
        // The storage line arrives last, so the test waits for it before reading the other fields.
        // All of them (battery percentage, firmware text, serial, connected label) come from the
        // pen or the service.
        Pen pen = connected(PenProtocol.MODEL_C06);
        host.start(new Intent(RuntimeEnvironment.getApplication(), C06DeviceInfoActivity.class));
        AppHost.await(() -> host.screenText().contains(pen.usedMb + "M/" + pen.totalMb + "M"));
        String text = host.screenText();
        assertTrue(text, text.contains(pen.battery + "%"));
        assertTrue(text, text.contains("007.00"));
        assertTrue(text, text.contains(pen.serial));
        assertTrue(text, text.contains(host.current.getString(R.string.text_c06_ble_connected)));
    }

    @Test
    public void aFirmwareUpgradeRunsToItsEnd() {
        // The upgrade counts as finished only when the pen itself reports the new firmware and the
        // screen's success dialog is showing.
        Pen pen = connected(PenProtocol.MODEL_C06);
        Activity screen = startUpgrade(pen, C06FirmwareUpgradeActivity.class);
        AppHost.await(() -> "8.00".equals(pen.firmware));
        AppHost.await(() -> ((C06FirmwareUpgradeActivity) screen).successDialog.isShowing());
    }

    @Test
    public void aFirmwareUpgradeThePenRefusesFails() {
        // The S01 pen is told to refuse its next upgrade. The expected outcome is that the screen
        // finishes, the pen keeps "7.00", and the next activity started is RecordPenHomeActivity.
        Pen pen = connected(PenProtocol.MODEL_S01).failNextUpgrade("battery too low");
        Activity screen = startUpgrade(pen, RecordPenFirmwareUpgradeActivity.class);
        AppHost.await(screen::isFinishing);
        assertEquals("7.00", pen.firmware);
        Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RecordPenHomeActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void recordingWithNoPenConnectedIsRefused() {
        // A bare AppCompatActivity hosts the dialog. This test never connects a pen, so the
        // service is not connected.
        AppCompatActivity screen = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        RecordTypeDialog dialog = new RecordTypeDialog();
        dialog.show(screen.getSupportFragmentManager(), "type");
        // The dialog fragment's transaction runs on the main looper; idling it creates the
        // dialog's views before findViewById.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        dialog.getDialog().findViewById(R.id.llRecording).performClick();
        assertEquals(screen.getString(R.string.text_device_is_not_currently_connected), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isAdded());
        // After the refusal, the toast carries the not-connected text, the dialog stays added and
        // the static recording flag stays false.
        assertFalse(RecordPenService.recording);
    }

    @Test
    public void liveTranscriptionShowsTheServersText() throws IOException {
        // The minutes left must be loaded before the recording screen opens, because that screen
        // reads them.
        connected(PenProtocol.MODEL_C06).recordFrom(wav(tone(6)));
        homeLoadsMinutesLeft();
        host.start(new Intent(RuntimeEnvironment.getApplication(), RecordPenRecordingActivity.class));
        TextView content = host.current.findViewById(R.id.tvContent);
        TextView title = host.current.findViewById(R.id.tv_title);
        // Recording starts with the screen. The title must show "Recording " before ivStart is
        // tapped, which switches on live transcription; the server's text then appears in
        // tvContent and the static isRealTimeAsr flag is set.
        AppHost.await(() -> RecordPenService.recording);
        AppHost.await(() -> title.getText().toString().startsWith("Recording "));
        host.click("ivStart");
        AppHost.await(() -> content.getText().toString().contains("Voice at 00:0"));
        assertTrue(RecordPenService.isRealTimeAsr);
    }

    @Test
    public void liveTranscriptionWithNoMinutesLeftIsRefused() throws IOException {
        // Setting all three of this user's counters on the server to zero leaves no minutes, so
        // the home fetch in homeLoadsMinutesLeft reports none.
        LocalServer.Account account = server.account(email);
        account.vipResetTime = 0;
        account.vipRemainingMinutes = 0;
        account.packageRemainingMinutes = 0;
        connected(PenProtocol.MODEL_C06).recordFrom(wav(tone(6)));
        homeLoadsMinutesLeft();
        host.start(new Intent(RuntimeEnvironment.getApplication(), RecordPenRecordingActivity.class));
        RecordPenRecordingActivity screen = (RecordPenRecordingActivity) host.current;
        AppHost.await(() -> RecordPenService.recording);
        // settle(1500) gives the screen time to react to the tap. The expected result is the
        // recharge dialog, the transcription flag still false and tvContent empty.
        host.click("ivStart").settle(1500);
        assertTrue(screen.rechargeDialog.isShowing());
        assertFalse(RecordPenService.isRealTimeAsr);
        assertEquals("", ((TextView) screen.findViewById(R.id.tvContent)).getText().toString());
    }

    @Test
    public void myDevicesListsTheBoundPenWhichLightsAndUnbinds() {
        // Binding is confirmed on the server before My Devices opens, so its list has the pen to
        // show as its one row, labelled "SN:" plus the serial.
        Pen pen = connected(PenProtocol.MODEL_S01);
        AppHost.await(() -> server.pen(pen.serial).boundUid == login.getUid());
        host.start(new Intent(RuntimeEnvironment.getApplication(), MyDeviceActivity.class));
        RecyclerView list = host.current.findViewById(R.id.rvDevices);
        AppHost.await(() -> list.getChildCount() == 1);
        assertTrue(host.screenText().contains("SN:" + pen.serial));
        // rlMore opens RecordPenSettingActivity for that pen. There, btnLight must turn the pen's
        // LED off, and rlUnbind must close the screen and clear the server's bound uid to 0.
        list.getChildAt(0).findViewById(R.id.rlMore).performClick();
        host.settle(300);
        Activity settings = host.current;
        assertTrue(settings instanceof RecordPenSettingActivity);
        host.click("btnLight");
        AppHost.await(() -> !pen.led);
        host.click("rlUnbind");
        AppHost.await(settings::isFinishing);
        assertEquals(0, server.pen(pen.serial).boundUid);
    }

    // ---- helpers

    /** The start's default languages and the home screen's fetch of the minutes left, which the recording screens read. */
    private void homeLoadsMinutesLeft() {
        // Ac_Welcome is only built, not created, so that initTranslateLanguage can set the default
        // languages. The presenter then asks for the user info with request id 1. The data of the
        // reply that user.next() returns is handed to saveInfoAndTimeLength, which stores what the
        // recording screens read.
        Robolectric.buildActivity(Ac_Welcome.class).get().initTranslateLanguage();
        UserInformationDurationPresenter presenter = new UserInformationDurationPresenter(user);
        presenter.getUserInfo(1);
        presenter.saveInfoAndTimeLength((UserInfoDurationMode) user.next().getData());
    }

    /** The discover screen finds the pen; the user taps it. */
    private Activity discoverAndTap() {
        // Waits until discovery has listed at least one pen and taps the first row. The discover
        // activity is returned so callers can check its status text and whether it finishes.
        host.start(new Intent(RuntimeEnvironment.getApplication(), RecordPenDiscoverActivity.class));
        Activity screen = host.current;
        RecyclerView list = screen.findViewById(R.id.rvDevices);
        AppHost.await(() -> list.getChildCount() > 0);
        list.getChildAt(0).performClick();
        return screen;
    }

    /** A known pen, shown and connected through the service (as the saved pen would be). */
    private Pen connected(String model) {
        // The nanoTime serial keeps each test's pen apart on the shared server.
        return connected(new Pen("SN" + System.nanoTime(), model).show());
    }

    private Pen connected(Pen pen) {
        // The serial is registered first so the server accepts the pen. Connecting by address and
        // name goes straight through the service, skipping discovery, and the method returns once
        // the service reports a connection.
        server.registerPen(pen.serial, pen.model);
        service.get().connect(pen.address, pen.name);
        AppHost.await(() -> service.get().isConnected());
        return pen;
    }

    /** The server offers firmware 8.00; the app learns it and the user starts the upgrade. */
    private Activity startUpgrade(Pen pen, Class<? extends Activity> screen) {
        // The server is given firmware 8.00 with a 16 KiB image for this model. The presenter then
        // checks for an update (request id 3) against the pen's current version, and the reply is
        // read with user.next(). Its status must be 1 before the upgrade screen opens with it as
        // the "bean" extra. rlDownload starts the download and tvOk confirms it.
        server.setFirmware(pen.model, "8.00", LocalServer.firmwareImage(pen.model, "8.00", 16 * 1024), "Fixes.", 0);
        new RecordPenHomePresenter(user).checkFirmwareUpdate(3, pen.firmware);
        FirmwareUpdateMode update = (FirmwareUpdateMode) user.next().getData();
        assertEquals(1, update.getStatus());
        host.start(new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("bean", update));
        host.click("rlDownload").click("tvOk");
        return host.current;
    }

    /** A 440 Hz tone at 16 kHz. */
    private static short[] tone(int seconds) {
        // One sample per tick at PenProtocol.SAMPLE_RATE, with amplitude 8000 out of 32767. Sample
        // i has phase 2π·440·i / rate, so sample 0 is 0.
        short[] pcm = new short[seconds * PenProtocol.SAMPLE_RATE];
        for (int i = 0; i < pcm.length; i++) {
            pcm[i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / PenProtocol.SAMPLE_RATE));
        }
        return pcm;
    }

    private File wav(short[] pcm) throws IOException {
        // Writes a 44-byte PCM WAV header in little-endian order: RIFF size 36 + data bytes, a
        // 16-byte fmt chunk, format 1, one channel, the sample rate, byte rate rate × 2, block
        // align 2, 16 bits per sample, then the data size. A 10-second tone at 16000 Hz has 160000
        // samples, 320000 data bytes and a RIFF size of 320036.
        ByteBuffer out = ByteBuffer.allocate(44 + pcm.length * 2).order(ByteOrder.LITTLE_ENDIAN);
        out.put("RIFF".getBytes()).putInt(36 + pcm.length * 2).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(PenProtocol.SAMPLE_RATE).putInt(PenProtocol.SAMPLE_RATE * 2)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(pcm.length * 2);
        // The header puts have moved the buffer to position 44, so the short view starts right
        // after the header and keeps the little-endian order.
        out.asShortBuffer().put(pcm);
        File file = folder.newFile("tone.wav");
        Files.write(file.toPath(), out.array());
        return file;
    }

    /** The decoded audio is the tone the pen heard, up to the codec's error (and the last frame's padding). */
    private static void assertHeard(short[] tone, short[] pcm) {
        // Compares only the samples both arrays have, so padding at the end of the decoded audio
        // is ignored. The check passes when the error's energy is under a tenth of the tone's
        // energy, an SNR above 10 dB.
        double error = 0;
        double signal = 0;
        for (int i = 0; i < Math.min(pcm.length, tone.length); i++) {
            error += Math.pow(pcm[i] - tone[i], 2);
            signal += Math.pow(tone[i], 2);
        }
        assertTrue(error < signal / 10);
    }

    /** The decoded audio the service keeps for the players (16-bit little-endian). */
    private static short[] decoded(String id) throws IOException {
        // Each pair of bytes becomes one sample; if the file had an odd trailing byte, it would be
        // dropped.
        byte[] bytes = Files.readAllBytes(new File(FileUtils.getDecodedPcmPath(id)).toPath());
        short[] pcm = new short[bytes.length / 2];
        ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(pcm);
        return pcm;
    }
}
