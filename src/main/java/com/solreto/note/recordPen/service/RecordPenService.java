/*
 * Talks to the pen over one RxAndroidBle connection whose reply and data notifications are merged
 * into a single packet stream and handled on the main thread. Reply notifications are joined into
 * newline-ended text lines and dispatched by name. Data notifications go to the offline file being
 * copied while transferId is set, and otherwise are decoded as live audio while a recording runs.
 * The pen counts as CONNECTED only after its serial number passes the server check. That step then
 * asks for battery, version or info, space and the file list, and the list starts copying missing
 * recordings one at a time. Screens read the static volatile fields and receive broadcasts limited
 * to this package. Live audio goes in one-second chunks to a single worker thread for recognition,
 * and the results are posted back to the main thread.
 */
package com.solreto.note.recordPen.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import com.actions.asc.jni.ASCDecoder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.polidea.rxandroidble2.RxBleConnection;
import com.polidea.rxandroidble2.RxBleDevice;
import com.solreto.note.AskApplication;
import com.solreto.note.login.model.LoginModel;
import com.solreto.note.recordPen.model.RecordMessage;
import com.solreto.note.recordPen.model.TranslateLanModel;
import com.solreto.note.recordPen.newUI.bean.MyBluetoothDevice;
import com.solreto.note.recordPen.utils.DeviceInfoManager;
import com.solreto.note.recordPen.utils.TimeUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import api.ApiConfig;
import app.service.ImeiChecker;
import app.storage.MessageDatabaseHelper;
import app.util.FileUtils;
import app.util.PrefsHelper;
import ble.PenProtocol;
import ble.RecordPenStateHolder;
import device.DeviceConnection;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import permission.BleClient;

/**
 * The service that connects to the record pen and talks to it (see {@link PenProtocol}). The home
 * screen starts it; it connects to the saved pen by itself and to a pen RecordPenDiscoverActivity
 * picks, checks the pen with the server (ImeiChecker), answers the screens' broadcasts, keeps the
 * pen's info in preferences and DeviceInfoManager, saves the pen's recordings as RecordMessages
 * and, when asked, transcribes a recording while it is made.
 */
public class RecordPenService extends Service {

    /**
     * Set in onCreate and cleared in onDestroy, but only while it still points at this object;
     * null before the service is created and after it is destroyed.
     */
    public static RecordPenService instance;

    /** A recording runs on the pen (both spellings are one state). */
    public static volatile boolean recording;
    /**
     * Set and cleared together with recording in onRecordingStarted and finishRecording.
     */
    public static volatile boolean isRecording;
    /** Recordings made on the pen while it was away are being copied to the phone. */
    public static volatile boolean offlineUploading;
    /** The running recording is not transcribed. */
    public static volatile boolean onlyRecord = true;
    /** False while a recording screen is open. */
    public static volatile boolean appInForeground = true;
    /** The running recording is transcribed live. */
    public static volatile boolean isRealTimeAsr;
    /** DeviceBindHelper's dialog is open. */
    public static volatile boolean macDialogShowing;
    /** The home screen clears it when it (re)starts the service. */
    public static volatile boolean stopFlag;
    /** 1 note, 2 call: the pen's mode switch. */
    public static volatile int recordMode = 1;
    /** The record type (RecordTypeDialog's codes) of the running recording, -1 none. */
    public static volatile int currentRecordType = -1;
    /** Peak amplitude (0..32767) of the newest audio frame. */
    public static volatile int currentVolume;
    /** Disconnections since the last accepted connection. */
    public static volatile int disconnectCount;
    /** Percent of the offline file being copied. */
    public static volatile int uploadProgress;
    /** The live transcript of the running recording. */
    public static volatile String recordTitle = "";
    /** The live translation of the running recording. */
    public static volatile String transContent = "";

    /** Words in one audio frame, for the players' decoders. */
    public static final int FRAME_WORDS = PenProtocol.FRAME_WORDS;

    /** Extras of a start that connects to a chosen pen. */
    public static final String EXTRA_ADDRESS = "address";
    public static final String EXTRA_NAME = "name";

    /** The live transcription stand-in of the local server. */
    public static final String ASR_URL = ApiConfig.BASE_URL + "/asr/recognize";

    /**
     * Preference file name used by every PrefsHelper call in this class.
     */
    private static final String SP = "askSpName";
    /**
     * An unknown pen that reported its serial number is dropped by verifyTimeout after this long,
     * unless onVerified ran first.
     */
    private static final long VERIFY_TIMEOUT_MS = 15000;
    /**
     * A reconnect series makes RECONNECT_TRIES attempts, each started this long after the previous
     * failure.
     */
    private static final long RECONNECT_DELAY_MS = 5000;
    private static final int RECONNECT_TRIES = 5;
    /** Audio collected before it goes to the transcription service: one second. */
    private static final int ASR_CHUNK_BYTES = PenProtocol.SAMPLE_RATE * 2;

    /** The connected pen is a C06 ("Woooask Note"); both spellings are one state. */
    public boolean isC06;
    /**
     * Set together with isC06 in onType.
     */
    public boolean isC06Device;
    /** The pen's serial number is encrypted (sent as serialType). */
    public boolean isEncrypt;
    /** The pen can pause a recording (C06). */
    public boolean supportPause;
    /** The pen's list is being compared with the phone's. */
    public volatile boolean syncing;
    /** Recordings on the pen still to be copied to the phone. */
    public final List<String> pendingClientIds = Collections.synchronizedList(new ArrayList<String>());

    /** The decoder the players use; both names are one decoder. */
    public ASCDecoder decoder;
    /**
     * Points to the same object as decoder; resetDecoder reassigns both.
     */
    public ASCDecoder ascDecoder;
    /** Words in one frame; the three names are the players' spellings of one size. */
    public int frameSize = FRAME_WORDS;
    public int bufferSize = FRAME_WORDS;
    public int windowSize = FRAME_WORDS;

    /**
     * Source of isConnected and getConnectState. connect sets CONNECTING, only onVerified sets
     * CONNECTED, and closeConnection or a link error sets DISCONNECTED, so a linked pen that is
     * not yet verified reads as not connected.
     */
    private final RecordPenStateHolder stateHolder = new RecordPenStateHolder();
    /**
     * Packet handling, the verify timeout, reconnects and recognition results all run on the main
     * looper, so the non-volatile fields here are touched from that one thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One thread, so recognition requests run one at a time in the order they were queued, and
     * transcripts are appended in audio order.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    /**
     * A chunk whose request stalls can take up to the connect plus read timeouts before
     * onAsrFailed runs.
     */
    private final OkHttpClient httpClient = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS).readTimeout(20, TimeUnit.SECONDS).build();
    private MessageDatabaseHelper databaseHelper;
    private ServiceReceiver receiver;

    // connection
    private Disposable connectionDisposable;
    /**
     * Set when the connection emits and cleared on close or error; write drops commands while it
     * is null.
     */
    private RxBleConnection bleConnection;
    private String deviceAddress;
    private String deviceName;
    private String serialNumber;
    /**
     * Set once per connection by onVerified; connect resets it.
     */
    private boolean verified;
    /**
     * While true, onConnectionError schedules no reconnect; connect clears it.
     */
    private boolean userDisconnect;
    private int reconnectTries;
    /**
     * Collects reply bytes until a newline, since one reply can span several notifications and one
     * notification can hold several replies. It is cleared on close so a partial line cannot
     * prefix the next connection's first reply.
     */
    private final StringBuilder replyBuffer = new StringBuilder();
    /**
     * The ids from the last LIST reply, plus the ids of recordings started since then.
     */
    private final List<String> penFileIds = new ArrayList<>();
    private final PenConnection penConnection = new PenConnection();
    private DeviceConnection.ReplyListener otaListener;

    // recording
    private RecordMessage currentMessage;
    /**
     * The pen's encoded audio exactly as received, appended in order; its length becomes the
     * record's totalSize.
     */
    private FileOutputStream rawOut;
    /** The decoded audio of the running recording, which the players read. */
    private FileOutputStream pcmOut;
    /**
     * Holds the bytes after the last whole frame between notifications, so a frame split across
     * two notifications is decoded once it is complete.
     */
    private final ByteArrayOutputStream frameBuffer = new ByteArrayOutputStream();
    /**
     * Also used and reset by decodeCopy. A copy and a live recording do not overlap, because
     * onRecordingStarted aborts any transfer and requestNextOfflineFile waits while recording.
     */
    private final ASCDecoder liveDecoder = new ASCDecoder();
    /**
     * Volatile because screens read it through getRecordSeconds while the main thread adds to it.
     */
    private volatile long samplesReceived;
    /**
     * Set by stopRecording, so finishRecording can tell an app stop from a stop made on the pen.
     */
    private boolean stopRequested;
    /**
     * A title typed while the recording still runs; finishRecording applies it together with
     * pendingAddress.
     */
    private String pendingTitle;
    private String pendingAddress;
    /**
     * Target of a title typed after the recording already closed.
     */
    private RecordMessage lastSavedMessage;

    // live transcription
    private final ByteArrayOutputStream asrBuffer = new ByteArrayOutputStream();
    /**
     * Audio time, in milliseconds, at which the next chunk starts; sent with each chunk as its
     * offset.
     */
    private long asrOffsetMs;
    /**
     * Turned off by onNoTime or onAsrFailed for the rest of a recording, unless retryAsr turns it
     * on again.
     */
    private boolean asrEnabled;
    /**
     * Read by flushAsr each time a chunk is queued, so a change affects only chunks queued after
     * it.
     */
    private static volatile boolean useOfflineEngine;

    // offline copy
    private String transferId;
    private long transferTotal;
    /**
     * Starts at the size already on disk, so a resumed copy counts the earlier bytes in its
     * progress.
     */
    private long transferReceived;
    private FileOutputStream transferOut;

    public static RecordPenService getInstance() {
        return instance;
    }

    public static RecordPenService getService() {
        return instance;
    }

    /** The offline engine was switched on or off (pref sp_use_offline_engine). */
    public static void notifyOfflineChanged() {
        // Chunks already queued keep the engine choice they captured; later chunks use the new
        // value.
        useOfflineEngine = PrefsHelper.getBoolean(SP, "sp_use_offline_engine", false);
    }

    /** An offline language pack was installed; the engine setting is read again. */
    public static void onOfflineConfigReady() {
        notifyOfflineChanged();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so screens can reach the service as soon as it is created.
        instance = this;
        decoder = new ASCDecoder();
        ascDecoder = decoder;
        databaseHelper = new MessageDatabaseHelper(this);
        useOfflineEngine = PrefsHelper.getBoolean(SP, "sp_use_offline_engine", false);
        // Registered once for the service's lifetime and unregistered in onDestroy.
        registerServiceReceiver();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start carrying an address always connects, even when a pen is already linked, since
        // connect closes the old link first.
        if (intent != null && intent.hasExtra(EXTRA_ADDRESS)) {
            // Started by RecordPenDiscoverActivity with the pen to connect to.
            connect(intent.getStringExtra(EXTRA_ADDRESS), intent.getStringExtra(EXTRA_NAME));
            // The system does not recreate the service after killing it; the home screen starts it
            // again.
            return START_NOT_STICKY;
        }
        // Otherwise the saved pen is connected only when the service is idle, so a repeated start
        // does not interrupt a connection in progress or an established one.
        if (!stateHolder.isConnected() && stateHolder.getState() != RecordPenStateHolder.ConnectState.CONNECTING) {
            MyBluetoothDevice saved = getSavedDevice();
            if (saved != null && !TextUtils.isEmpty(saved.getAddress())) {
                connect(saved.getAddress(), saved.getName());
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Drops any pending reconnect, verify timeout and posted recognition result.
        handler.removeCallbacksAndMessages(null);
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        // Set before closing so that nothing after this point schedules a reconnect.
        userDisconnect = true;
        // With 0 from the pen, finishRecording falls back to the length counted from the received
        // audio.
        if (recording) {
            finishRecording(0);
        }
        closeConnection();
        // Interrupts recognition in progress, and queued chunks are never sent.
        worker.shutdownNow();
        // A newer instance that already replaced this one is left in place.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    // ---- state the screens read

    public boolean isConnected() {
        return stateHolder.isConnected();
    }

    public boolean isDeviceConnected() {
        return isConnected();
    }

    public boolean isBleConnected() {
        return isConnected();
    }

    public boolean isPenConnected() {
        return isConnected();
    }

    public RecordPenStateHolder.ConnectState getConnectState() {
        return stateHolder.getState();
    }

    /** The link a firmware upgrade writes through; null without a connected pen. */
    public DeviceConnection getConnection() {
        // Firmware upgrades get a link only after the pen is verified, never while it is
        // CONNECTING.
        return isConnected() ? penConnection : null;
    }

    public DeviceConnection getDeviceConnection() {
        return getConnection();
    }

    /** The ids of the recordings on the connected pen. */
    public List<String> getPairedDeviceIds() {
        // A copy, so callers neither change the service's list nor see later changes to it.
        return new ArrayList<>(penFileIds);
    }

    public List<String> getClientIds() {
        return getPairedDeviceIds();
    }

    /** Seconds of the running recording, counted from the audio received. */
    public long getRecordSeconds() {
        // Integer division: with samplesReceived at 2.5 times SAMPLE_RATE, the result is 2.
        return samplesReceived / PenProtocol.SAMPLE_RATE;
    }

    public long getDuration() {
        return getRecordSeconds();
    }

    public long getRecordingDuration() {
        return getRecordSeconds();
    }

    /** The serial number of the connected pen, null if none. */
    public String getSerialNumber() {
        return serialNumber;
    }

    // ---- commands the screens call

    /** Connects to the pen with this address (RecordPenDiscoverActivity's choice). */
    public void connect(String address, String name) {
        // Closing first keeps a single subscription alive; it also aborts a copy in progress and
        // sets DISCONNECTED before CONNECTING.
        closeConnection();
        userDisconnect = false;
        deviceAddress = address;
        deviceName = name;
        // Per-connection state starts fresh; the serial number comes again from the MAC reply.
        verified = false;
        serialNumber = null;
        setState(RecordPenStateHolder.ConnectState.CONNECTING);
        sendAction("ACTION_RECORD_PEN_BLE_CONNECTTING");
        BleClient sdk = AskApplication.getSdk(this);
        RxBleDevice device = sdk.getBleDevice(address);
        // establishConnection(false) asks for a direct connection rather than RxAndroidBle's
        // auto-connect mode.
        connectionDisposable = device.establishConnection(false)
                .flatMap(connection -> {
                    bleConnection = connection;
                    // zip emits only after both notifications are set up, and the READY packet is
                    // merged in first, so onLinkReady runs once both are on. Link loss or a
                    // failure ends in onConnectionError, on the main thread like every packet.
                    return Observable.zip(connection.setupNotification(PenProtocol.REPLY),
                            connection.setupNotification(PenProtocol.DATA),
                            (replies, data) -> Observable.merge(
                                    Observable.just(new Packet(Packet.READY, null)),
                                    replies.map(bytes -> new Packet(Packet.REPLY, bytes)),
                                    data.map(bytes -> new Packet(Packet.DATA, bytes))))
                            .flatMap(packets -> packets);
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onPacket, this::onConnectionError);
    }

    /** Closes the connection on purpose: no reconnecting afterwards. */
    public void disconnect() {
        userDisconnect = true;
        handler.removeCallbacks(reconnectRunnable);
        if (recording) {
            finishRecording(0);
        }
        // Read before closeConnection, which sets DISCONNECTED; the broadcast goes out only if
        // there was a link or an attempt to report.
        boolean wasConnected = stateHolder.getState() != RecordPenStateHolder.ConnectState.DISCONNECTED;
        closeConnection();
        if (wasConnected) {
            sendAction("ACTION_RECORD_PEN_BLE_DISCONNECTED");
        }
    }

    /** Asks the pen to end the running recording; it is saved when the pen confirms. */
    public void stopRecording() {
        // The recording is saved only when the pen answers SAVE; until then, recording stays true.
        if (recording) {
            stopRequested = true;
            send(PenProtocol.SAVE);
        }
    }

    public void pauseRecord() {
        // Only pens with supportPause get these commands; onType sets it for the C06 model.
        if (recording && supportPause) {
            send(PenProtocol.PAUSE);
        }
    }

    public void resumeRecord() {
        if (recording && supportPause) {
            send(PenProtocol.RESUME);
        }
    }

    /** Closes the live recorder's file before a player reads the pen files (no recording runs). */
    public void suspendRecording() {
        releaseRecorder();
    }

    public void releaseRecorder() {
        // Does nothing while recording, so the live files are never closed partway through a
        // recording.
        if (!recording) {
            closeQuietly(rawOut);
            rawOut = null;
            closeQuietly(pcmOut);
            pcmOut = null;
        }
    }

    /** Makes the players' decoder ready. */
    public void prepareDecode() {
        releaseRecorder();
        decoder.reset();
    }

    public void resetDecoder() {
        // Both field names are pointed at the new decoder, so players that use either name see it.
        decoder = new ASCDecoder();
        ascDecoder = decoder;
    }

    public void finishDecode() {
        decoder.reset();
    }

    /** Asks the pen for its info string; the answer reaches DeviceInfoManager. */
    public void requestDeviceInfo() {
        send(PenProtocol.INFO);
    }

    /** Saves a recording (e.g. an imported file) and tells the list. */
    public void saveRecordMessage(RecordMessage message) {
        // A record without a uid gets the logged-in user's, or "0"; it is inserted or updated
        // depending on whether its client id is already stored.
        if (message.getUid() == null) {
            message.setUid(currentUid());
        }
        if (databaseHelper.findByClientId(message.getCliendId()) == null) {
            databaseHelper.insertMessage(message);
        } else {
            databaseHelper.updateMessage(message);
        }
        sendAction("ACTION_RECORD_PEN_RECORD_REFRESH");
    }

    // ---- connection

    /** One notification of the pen, or the moment both notifications are set up. */
    private static final class Packet {
        static final int READY = 0;
        static final int REPLY = 1;
        static final int DATA = 2;
        final int kind;
        final byte[] bytes;

        Packet(int kind, byte[] bytes) {
            this.kind = kind;
            this.bytes = bytes;
        }
    }

    private void onPacket(Packet packet) {
        if (packet.kind == Packet.READY) {
            onLinkReady();
        } else if (packet.kind == Packet.REPLY) {
            // Bytes are read as US-ASCII. With "A\nB" buffered, "A" is dispatched and "B" waits
            // for its newline. Trimming also drops a carriage return, and empty lines are skipped.
            replyBuffer.append(new String(packet.bytes, StandardCharsets.US_ASCII));
            int end;
            while ((end = replyBuffer.indexOf("\n")) >= 0) {
                String line = replyBuffer.substring(0, end).trim();
                replyBuffer.delete(0, end + 1);
                if (!line.isEmpty()) {
                    onReply(line);
                }
            }
        } else {
            onData(packet.bytes);
        }
    }

    /** Notifications are on: the pen is asked who it is. */
    private void onLinkReady() {
        // Sent in this order so that, if the pen answers in order, isC06 is known before the MAC
        // reply leads to onVerified, which saves it and picks INFO or VERSION.
        send(PenProtocol.TYPE);
        send(PenProtocol.MAC);
    }

    private void onConnectionError(Throwable throwable) {
        bleConnection = null;
        connectionDisposable = null;
        // Taken before the state changes, so the reconnect rule below knows whether a verified
        // connection was lost.
        boolean wasConnected = stateHolder.isConnected();
        setState(RecordPenStateHolder.ConnectState.DISCONNECTED);
        handler.removeCallbacks(verifyTimeout);
        // Counts every link error; onVerified resets it.
        disconnectCount++;
        if (recording) {
            finishRecording(0);
        }
        // Closes a partial copy; the file stays on disk and the next request resumes from its
        // length.
        abortTransfer();
        if (otaListener != null) {
            otaListener.onDisconnected();
        }
        sendAction("ACTION_RECORD_PEN_BLE_DISCONNECTED");
        // A reconnect is scheduled only when the user did not disconnect, a pen is saved, and
        // either a verified link was lost or a series is already running. A failed first connect
        // to a new pen is not retried. When no retry follows, a running series ends with
        // action_reconnect_finish.
        if (!userDisconnect && getSavedDevice() != null && (wasConnected || reconnectTries > 0)) {
            scheduleReconnect();
        } else if (reconnectTries > 0) {
            reconnectTries = 0;
            sendAction("action_reconnect_finish");
        }
    }

    /**
     * Connects to the saved pen rather than the last address. It skips the attempt if the pen was
     * forgotten, the user disconnected, or a link already exists.
     */
    private final Runnable reconnectRunnable = new Runnable() {
        @Override
        public void run() {
            MyBluetoothDevice saved = getSavedDevice();
            if (saved == null || userDisconnect || isConnected()) {
                return;
            }
            sendAction("action_refresh_reconnect_state");
            connect(saved.getAddress(), saved.getName());
        }
    };

    private void scheduleReconnect() {
        // Each failed attempt comes back here through onConnectionError. With 5 tries, attempts 1
        // to 5 are scheduled, and the sixth call resets the count and reports that the series is
        // finished.
        if (reconnectTries >= RECONNECT_TRIES) {
            reconnectTries = 0;
            sendAction("action_reconnect_finish");
            return;
        }
        reconnectTries++;
        // Removing first keeps at most one attempt pending.
        handler.removeCallbacks(reconnectRunnable);
        handler.postDelayed(reconnectRunnable, RECONNECT_DELAY_MS);
    }

    /**
     * Does not set userDisconnect, so a later link loss can start a new series.
     */
    private void cancelReconnect() {
        handler.removeCallbacks(reconnectRunnable);
        if (reconnectTries > 0) {
            reconnectTries = 0;
            sendAction("action_reconnect_finish");
        }
    }

    /**
     * Disposing does not call onConnectionError, so this path neither broadcasts nor schedules a
     * reconnect; callers broadcast themselves.
     */
    private void closeConnection() {
        handler.removeCallbacks(verifyTimeout);
        if (connectionDisposable != null) {
            connectionDisposable.dispose();
            connectionDisposable = null;
        }
        bleConnection = null;
        replyBuffer.setLength(0);
        abortTransfer();
        setState(RecordPenStateHolder.ConnectState.DISCONNECTED);
    }

    private void setState(RecordPenStateHolder.ConnectState state) {
        stateHolder.setState(state);
    }

    /**
     * The command text goes to the COMMAND characteristic as PenProtocol.bytes encodes it.
     */
    private void send(String command) {
        write(PenProtocol.COMMAND, PenProtocol.bytes(command));
    }

    private void write(java.util.UUID characteristic, byte[] bytes) {
        RxBleConnection connection = bleConnection;
        // Writes made before the link exists, or after it is gone, are dropped without notice.
        if (connection == null) {
            return;
        }
        // Each write is a separate subscription and nothing waits for it; write errors are only
        // printed.
        connection.writeCharacteristic(characteristic, bytes)
                .subscribe(written -> {
                }, this::onWriteError);
    }

    private void onWriteError(Throwable throwable) {
        throwable.printStackTrace();
    }

    // ---- the server's check of the pen

    /** The pen told its serial number: it is checked with the server (ImeiChecker). */
    private void onSerialNumber(String serial) {
        serialNumber = serial;
        MyBluetoothDevice saved = getSavedDevice();
        // Every pen is sent to the server check, the saved one included; the server's answer
        // arrives as the broadcasts handled in ServiceReceiver.
        ImeiChecker.getInstance().verifyDevice(serial, deviceAddress, false);
        // The saved pen counts as verified when its serial number matches the stored imei.
        if (saved != null && TextUtils.equals(saved.getImei(), serial)) {
            // The bound pen is taken at once; a later refusal of the server still disconnects it.
            onVerified();
        } else {
            // Any other pen has VERIFY_TIMEOUT_MS for the success broadcast to arrive.
            handler.postDelayed(verifyTimeout, VERIFY_TIMEOUT_MS);
        }
    }

    /** No answer from the server about a new pen: it is not taken. */
    private final Runnable verifyTimeout = new Runnable() {
        @Override
        public void run() {
            // The success broadcast may have come first, in which case nothing happens.
            if (!verified) {
                sendAction("action_record_pen_check_imei_not_network");
                disconnect();
            }
        }
    };

    private void onVerified() {
        handler.removeCallbacks(verifyTimeout);
        // A second success is ignored, and a link lost in the meantime saves nothing.
        if (verified || bleConnection == null) {
            return;
        }
        verified = true;
        disconnectCount = 0;
        reconnectTries = 0;
        handler.removeCallbacks(reconnectRunnable);
        // This is the only place the pen becomes the saved pen, with isC06 taken from the TYPE
        // reply.
        PrefsHelper.putObject(this, SP, "SP_LOCAL_CONNECT_DEVICE_INFO",
                new MyBluetoothDevice(deviceName, deviceAddress, serialNumber, isC06));
        setState(RecordPenStateHolder.ConnectState.CONNECTED);
        sendAction("ACTION_RECORD_PEN_BLE_CONNECTED");
        // Sends the phone's current time, formatted by TimeUtil.longToFileName, as a command to
        // the pen.
        send(TimeUtil.longToFileName(System.currentTimeMillis()));
        send(PenProtocol.BATTERY);
        // C06 pens answer INFO with STE, which goes to DeviceInfoManager; other pens answer
        // VERSION with GETS.
        if (isC06) {
            send(PenProtocol.INFO);
        } else {
            send(PenProtocol.VERSION);
        }
        send(PenProtocol.SIZE);
        // Sent last; its reply starts comparing the pen's files with the phone's and copying the
        // missing ones.
        send(PenProtocol.LIST);
    }

    // ---- the pen's replies

    private void onReply(String line) {
        String name = PenProtocol.replyName(line);
        String value = PenProtocol.replyValue(line);
        // Replies with unknown names fall to default and are ignored.
        switch (name) {
            case "TYPE":
                onType(value);
                break;
            case "MAC":
                onSerialNumber(value);
                break;
            case "T":
                PrefsHelper.putString(SP, "SP_BLE_DEVICE_TIME", value);
                break;
            case "BAT":
                PrefsHelper.putString(SP, "SP_BLE_DEVICE_BAT", value);
                sendAction("action_record_pen_get_battery");
                break;
            case "GETS":
                PrefsHelper.putString(SP, "SP_BLE_DEVICE_VERSION", value);
                sendAction("ACTION_RECORD_GET_VERSION_SUCCESS");
                break;
            case "STE":
                DeviceInfoManager.getInstance().updateC06DeviceInfo(value);
                break;
            case "STATUS":
                onStatus(value);
                break;
            case "SIZE":
                PrefsHelper.putString(SP, "SP_BLE_DEVICE_SPACE_SIZE", value);
                sendAction("ACTION_RECORD_GET_RECORD_SIZE_SUCCESS");
                break;
            case "LIST":
                onList(value);
                break;
            case "STA":
                onRecordingStarted(value);
                break;
            case "PAUSE":
                sendAction("ACTION_RECORD_PEN_PAUSE_MUC");
                break;
            case "RESUME":
                sendAction("ACTION_RECORD_PEN_RESUME_MUC");
                break;
            case "SAVE":
                onRecordingSaved(value);
                break;
            case "FULL":
                sendAction("action_record_pen_disk_full");
                break;
            case "U":
                onTransferStart(value);
                break;
            case "UEND":
                onTransferEnd(value);
                break;
            case "DEL":
                // After a delete the list and the space are fetched again, and the new LIST reply
                // starts another sync round.
                send(PenProtocol.LIST);
                send(PenProtocol.SIZE);
                break;
            case "LED":
                // Stores "1" as on and any other value as off.
                PrefsHelper.putBoolean(SP, "SP_BLE_RECORD_IS_LIGHT", "1".equals(value));
                sendAction("action_record_pen_led_change");
                break;
            case "BLEOTA":
                if ("OK".equals(value)) {
                    sendAction("ACTION_OTA_MODE_SUCCESS");
                } else {
                    sendAction("action_ota_update_fail");
                }
                break;
            case "OTA":
                // OTA replies are passed on as whole lines, and only when an upgrade has set a
                // listener.
                if (otaListener != null) {
                    otaListener.onReply(line);
                }
                break;
            default:
                break;
        }
    }

    private void onType(String value) {
        // The first field is compared, ignoring case, with PenProtocol.MODEL_C06. A second field
        // of "1" marks the serial number as encrypted; with a single field, isEncrypt stays false.
        String[] parts = value.split(",");
        boolean c06 = PenProtocol.MODEL_C06.equalsIgnoreCase(parts[0].trim());
        isC06 = c06;
        isC06Device = c06;
        supportPause = c06;
        isEncrypt = parts.length > 1 && "1".equals(parts[1].trim());
    }

    /** The pen's mode switch: characters 6 to 8 hold 01 note or 02 call. */
    private void onStatus(String status) {
        // For "ABCDEF02", characters 6 to 8 are "02", which gives call mode 2; any other pair
        // gives 1. A shorter status leaves the mode unchanged but is still passed to
        // DeviceInfoManager.
        if (status.length() >= 8) {
            recordMode = "02".equals(status.substring(6, 8)) ? 2 : 1;
            sendAction("action_record_transfer_refresh");
        }
        DeviceInfoManager.getInstance().updateC06DeviceStatus(status);
    }

    /** The pen's recordings: those the phone lacks are copied one after another. */
    private void onList(String value) {
        penFileIds.clear();
        // Commas separate the ids and blank entries are dropped, so an empty value gives an empty
        // list.
        for (String id : value.split(",")) {
            if (!id.trim().isEmpty()) {
                penFileIds.add(id.trim());
            }
        }
        syncing = true;
        pendingClientIds.clear();
        String uid = currentUid();
        for (String id : penFileIds) {
            // The recording now running is skipped, as are recordings the database already holds
            // for this user.
            if (!TextUtils.equals(id, currentMessage == null ? null : currentMessage.getCliendId())
                    && !databaseHelper.hasMessage(id, uid)) {
                pendingClientIds.add(id);
            }
        }
        sendAction("ACTION_RECORD_PEN_RECORD_GET_LIST");
        sendAction("ACTION_RECORD_PEN_BLE_OFFLINE_FILE_COUNT_DISPLAY");
        requestNextOfflineFile();
    }

    // ---- a recording made now

    private void startRecording(boolean recordOnly) {
        // Ignored before verification or during a recording; recording itself becomes true only
        // when the pen answers STA.
        if (!isConnected() || recording) {
            return;
        }
        // Set before START so onRecordingStarted knows whether to transcribe; a start made with
        // the pen's button uses whatever value this last held.
        onlyRecord = recordOnly;
        stopRequested = false;
        pendingTitle = null;
        pendingAddress = null;
        send(PenProtocol.START);
    }

    /** PEN+STA=id,mode: the pen started a recording (asked for or by its button). */
    private void onRecordingStarted(String value) {
        // A value of FULL means the pen could not start, and no recording state is set.
        if ("FULL".equals(value)) {
            sendAction("action_record_pen_disk_full");
            return;
        }
        String[] parts = value.split(",");
        String id = parts[0];
        // A mode field of "2" means call and anything else note; without the field, recordMode is
        // kept.
        if (parts.length > 1) {
            recordMode = "2".equals(parts[1].trim()) ? 2 : 1;
        }
        // A copy in progress stops; its id stays queued, and finishRecording asks for it again.
        abortTransfer();
        recording = true;
        isRecording = true;
        isRealTimeAsr = !onlyRecord;
        // Type 2 for a recording without transcription, 3 for one transcribed live.
        currentRecordType = onlyRecord ? 2 : 3;
        samplesReceived = 0;
        currentVolume = 0;
        recordTitle = "";
        transContent = "";
        frameBuffer.reset();
        liveDecoder.reset();
        asrBuffer.reset();
        asrOffsetMs = 0;
        asrEnabled = !onlyRecord;
        // The recording's id also names its files, and TimeUtil.getDateString turns it into the
        // record's default name.
        PrefsHelper.putString(SP, "SP_BLE_DEVICE_TIME", id);

        // Type 2 is a call recording, 1 a note (the list shows their icons).
        RecordMessage message = new RecordMessage(recordMode == 2 ? 2 : 1, RecordMessage.MSG_STATE_RECORDING, currentUid(), id);
        message.setCliendId(id);
        message.setName(TimeUtil.getDateString(id));
        message.setFromBle(1);
        message.setIsNew("1");
        message.setVoicePath(FileUtils.getMp3Path(id, this));
        currentMessage = message;
        File raw = new File(FileUtils.getRawRecordPath(id));
        // Creates the folder for the raw file, in case it does not exist yet.
        raw.getParentFile().mkdirs();
        try {
            // Opened without append, so an older file with this id is overwritten. If opening
            // fails, the stream stays null and audio is simply not written, while decoding and
            // transcription go on.
            rawOut = new FileOutputStream(raw, false);
            pcmOut = new FileOutputStream(FileUtils.getDecodedPcmPath(id), false);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A record already stored under this id is left as it is until finishRecording updates it.
        if (databaseHelper.findByClientId(id) == null) {
            databaseHelper.insertMessage(message);
        }
        if (!penFileIds.contains(id)) {
            penFileIds.add(id);
        }
        sendAction("ACTION_RECORD_PEN_BLE_RECORDING");
        Intent item = new Intent("action_record_pen_save_recording_item");
        item.putExtra("message", message);
        sendIntent(item);
        sendAction("action_record_transfer_refresh");
    }

    /** PEN+SAVE=id,seconds: the recording is closed on the pen. */
    private void onRecordingSaved(String value) {
        // A missing or unreadable seconds field gives 0, and finishRecording then counts the
        // length from the received audio.
        String[] parts = value.split(",");
        long seconds = 0;
        if (parts.length > 1) {
            try {
                seconds = Long.parseLong(parts[1].trim());
            } catch (NumberFormatException e) {
                seconds = 0;
            }
        }
        // A SAVE reply with no recording running is ignored.
        if (recording) {
            finishRecording(seconds);
        }
    }

    /** Closes the running recording and saves it as a finished record. */
    private void finishRecording(long penSeconds) {
        boolean askedByApp = stopRequested;
        recording = false;
        isRecording = false;
        isRealTimeAsr = false;
        currentRecordType = -1;
        currentVolume = 0;
        // Must run before currentMessage is cleared, since flushAsr tags the last partial chunk
        // with its client id.
        flushAsr(true);
        closeQuietly(rawOut);
        rawOut = null;
        closeQuietly(pcmOut);
        pcmOut = null;
        RecordMessage message = currentMessage;
        currentMessage = null;
        if (message != null) {
            File raw = new File(FileUtils.getRawRecordPath(message.getCliendId()));
            // The longer of the two lengths wins: the pen saying 59 with 61 seconds of audio
            // counted gives 61, and the pen's 0 gives the counted length.
            long seconds = Math.max(penSeconds, samplesReceived / PenProtocol.SAMPLE_RATE);
            message.setSeconds(seconds);
            message.setTotalSize(raw.length());
            message.setState(RecordMessage.MSG_STATE_SUCCESS);
            // The transcript is stored only for a transcribed recording that produced some text.
            if (!onlyRecord && !TextUtils.isEmpty(recordTitle)) {
                message.setContent(recordTitle);
                message.setTransContent(transContent);
            }
            if (!TextUtils.isEmpty(pendingTitle)) {
                message.setName(pendingTitle);
                message.setAddress(pendingAddress);
            }
            saveFinished(message);
            lastSavedMessage = message;
            if (!onlyRecord) {
                // Chunks still being recognized on the worker are stored once they are done.
                worker.execute(() -> handler.post(() -> saveLateTranscript(message)));
            }
        }
        stopRequested = false;
        sendAction("ACTION_RECORD_PEN_CLOSE");
        sendAction("ACTION_RECORD_PEN_RECORD_REFRESH");
        // A stop made on the pen, not in the app, makes the open recording screen ask for a name.
        if (message != null && !askedByApp) {
            // The pen ended it by itself: the open recording screen asks for a name.
            Intent intent = new Intent("ACTION_RECORD_PEN_SHOW_EDIT_DIALOG");
            intent.putExtra("message", message);
            sendIntent(intent);
        }
        // After a recording, the space is read again and any pending copies resume.
        if (isConnected()) {
            send(PenProtocol.SIZE);
            requestNextOfflineFile();
        }
    }

    /** Stores a finished recording; updateMessage leaves state, length and size alone, so they are set here. */
    private void saveFinished(RecordMessage message) {
        RecordMessage stored = databaseHelper.findByClientId(message.getCliendId());
        if (stored == null) {
            databaseHelper.insertMessage(message);
            return;
        }
        // The stored id is copied so that updateById writes the same row that updateMessage
        // touched.
        message.setId(stored.getId());
        databaseHelper.updateMessage(message);
        ContentValues values = new ContentValues();
        values.put("state", message.getState());
        values.put("seconds", message.getSeconds());
        values.put("totalSize", message.getTotalSize());
        values.put("voicePath", message.getVoicePath());
        values.put("transContent", message.getTransContent());
        values.put("type", message.getType());
        databaseHelper.updateById(values, String.valueOf(stored.getId()));
    }

    /** Stores the transcript as it stands after the last chunks of a finished recording were recognized. */
    private void saveLateTranscript(RecordMessage message) {
        // Skipped when a new recording has started, since onRecordingStarted cleared recordTitle
        // and the text now belongs to that recording, or when nothing was recognized.
        if (recording || TextUtils.isEmpty(recordTitle)) {
            return;
        }
        message.setContent(recordTitle);
        message.setTransContent(transContent);
        saveFinished(message);
        sendAction("ACTION_RECORD_PEN_RECORD_REFRESH");
    }

    /** The title and place typed for the recording just stopped. */
    private void onNotFinishedSave(String title, String address) {
        // While recording, the title waits for finishRecording; afterwards it goes to the last
        // saved record. An empty title after the stop is ignored.
        if (recording) {
            pendingTitle = title;
            pendingAddress = address;
        } else if (lastSavedMessage != null && !TextUtils.isEmpty(title)) {
            lastSavedMessage.setName(title);
            lastSavedMessage.setAddress(address);
            saveFinished(lastSavedMessage);
            sendAction("ACTION_RECORD_PEN_RECORD_REFRESH");
        }
    }

    private void deleteRecord(String clientId) {
        if (TextUtils.isEmpty(clientId)) {
            return;
        }
        RecordMessage message = databaseHelper.findByClientId(clientId);
        if (message != null && message.getId() != null) {
            databaseHelper.deleteById(message.getId());
        }
        new File(FileUtils.getRawRecordPath(clientId)).delete();
        if (isConnected()) {
            // The pen's DEL reply then triggers a new LIST and SIZE.
            send(PenProtocol.DELETE + clientId);
        }
        sendAction("ACTION_RECORD_PEN_RECORD_REFRESH");
    }

    // ---- audio

    private void onData(byte[] bytes) {
        // During a copy, every data notification belongs to the file being copied, and live audio
        // is ignored.
        if (transferId != null) {
            onTransferData(bytes);
            return;
        }
        if (!recording) {
            return;
        }
        if (rawOut != null) {
            try {
                rawOut.write(bytes);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // New bytes are added to any leftover, all whole frames are decoded, and the bytes from
        // pos on are kept for the next notification.
        frameBuffer.write(bytes, 0, bytes.length);
        byte[] buffered = frameBuffer.toByteArray();
        int pos = decodeFrames(buffered, this::onPcm);
        frameBuffer.reset();
        frameBuffer.write(buffered, pos, buffered.length - pos);
    }

    /** Decodes each whole frame in bytes with the live decoder; returns where the undecoded rest begins. */
    private int decodeFrames(byte[] bytes, Consumer<short[]> onFrame) {
        int pos = 0;
        while (bytes.length - pos >= PenProtocol.FRAME_BYTES) {
            short[] words = new short[PenProtocol.FRAME_WORDS];
            ByteBuffer.wrap(bytes, pos, PenProtocol.FRAME_BYTES).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(words);
            // A zero from readHead means no frame header starts here; moving one byte on lets the
            // loop find the next header after stray bytes.
            if (liveDecoder.readHead(words) == 0) {
                pos++;
                continue;
            }
            short[] payload = Arrays.copyOfRange(words, 1, words.length);
            // The first word is the header and the rest is the payload; a null result is skipped,
            // but the frame's bytes are still consumed.
            short[] pcm = liveDecoder.decode(payload, (short) payload.length, (short) 6);
            if (pcm != null) {
                onFrame.accept(pcm);
            }
            pos += PenProtocol.FRAME_BYTES;
        }
        // Everything before pos has been decoded or skipped; fewer than FRAME_BYTES bytes remain
        // after it.
        return pos;
    }

    /** 16-bit little-endian, as the players read the decoded audio. */
    private static byte[] pcmBytes(short[] pcm) {
        // Two bytes per sample.
        ByteBuffer bytes = ByteBuffer.allocate(pcm.length * 2).order(ByteOrder.LITTLE_ENDIAN);
        bytes.asShortBuffer().put(pcm);
        return bytes.array();
    }

    private void onPcm(short[] pcm) {
        byte[] bytes = pcmBytes(pcm);
        if (pcmOut != null) {
            try {
                pcmOut.write(bytes);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        int peak = 0;
        for (short s : pcm) {
            // abs of -32768 is 32768, so the min below caps the peak at 32767.
            peak = Math.max(peak, Math.abs((int) s));
        }
        currentVolume = Math.min(peak, Short.MAX_VALUE);
        // The timer broadcast goes out only when a whole second is crossed, not for every frame.
        long before = samplesReceived / PenProtocol.SAMPLE_RATE;
        samplesReceived += pcm.length;
        if (samplesReceived / PenProtocol.SAMPLE_RATE != before) {
            sendAction("action_refresh_record_timer");
        }
        if (asrEnabled) {
            asrBuffer.write(bytes, 0, bytes.length);
            // One second of 16-bit audio is SAMPLE_RATE * 2 bytes. Whole frames are appended, so a
            // chunk can be slightly longer.
            if (asrBuffer.size() >= ASR_CHUNK_BYTES) {
                flushAsr(false);
            }
        }
    }

    // ---- live transcription (the local server's stand-in of the speech service)

    private void flushAsr(boolean last) {
        // Audio collected while transcription is off is discarded.
        if (!asrEnabled || asrBuffer.size() == 0) {
            asrBuffer.reset();
            return;
        }
        final byte[] audio = asrBuffer.toByteArray();
        asrBuffer.reset();
        final long offset = asrOffsetMs;
        // Bytes divided by 2 give samples, which are converted to milliseconds: a chunk of exactly
        // SAMPLE_RATE * 2 bytes adds 1000.
        asrOffsetMs += audio.length * 1000L / (PenProtocol.SAMPLE_RATE * 2);
        final String clientId = currentMessage != null ? currentMessage.getCliendId() : "";
        // Captured now, so a later engine switch does not affect this chunk.
        final boolean offline = useOfflineEngine;
        worker.execute(() -> recognize(audio, offset, clientId, offline));
    }

    /** Runs on the worker thread; the results are handed to the main thread. */
    private void recognize(byte[] audio, long offsetMs, String clientId, boolean offline) {
        // Reads login and language preferences on the worker thread for every chunk; any missing
        // value is sent as an empty string.
        LoginModel login = PrefsHelper.getObject(this, SP, "askLoginModel");
        TranslateLanModel left = PrefsHelper.getObject(this, SP, "sp_translate_model_left");
        TranslateLanModel right = PrefsHelper.getObject(this, SP, "sp_translate_model_right");
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("uid", login == null ? "" : String.valueOf(login.getUid()))
                .addFormDataPart("token", login == null ? "" : login.getToken())
                .addFormDataPart("lang", left == null || left.getFlagCode() == null ? "" : left.getFlagCode())
                .addFormDataPart("target", right == null || right.getFlagCode() == null ? "" : right.getFlagCode())
                .addFormDataPart("fileId", clientId)
                .addFormDataPart("offset", String.valueOf(offsetMs))
                .addFormDataPart("offline", offline ? "1" : "0")
                .addFormDataPart("audio", "audio.pcm", RequestBody.create(audio, MediaType.get("application/octet-stream")))
                .build();
        Request request = new Request.Builder().url(ASR_URL).post(body).build();
        // try-with-resources closes the response whatever the outcome.
        try (Response response = httpClient.newCall(request).execute()) {
            String text = response.body() == null ? "" : response.body().string();
            // A reply that is not a JSON object throws a RuntimeException and ends in onAsrFailed.
            JsonObject json = JsonParser.parseString(text).getAsJsonObject();
            // result 1 is text, 2 means no minutes left, and anything else, including a missing
            // field, counts as failure.
            int result = json.has("result") ? json.get("result").getAsInt() : 0;
            if (result == 1) {
                JsonObject data = json.getAsJsonObject("data");
                String words = data.has("text") ? data.get("text").getAsString() : "";
                String translation = data.has("translation") ? data.get("translation").getAsString() : "";
                handler.post(() -> onRecognized(words, translation));
            } else if (result == 2) {
                handler.post(() -> onNoTime(offline));
            } else {
                handler.post(this::onAsrFailed);
            }
        } catch (IOException | RuntimeException e) {
            handler.post(this::onAsrFailed);
        }
    }

    private void onRecognized(String words, String translation) {
        if (!TextUtils.isEmpty(words)) {
            // Each chunk's text is appended after a space, so the transcript grows in audio order.
            recordTitle = TextUtils.isEmpty(recordTitle) ? words : recordTitle + " " + words;
            sendAction("action_record_transfer_refresh");
        }
        if (!TextUtils.isEmpty(translation)) {
            transContent = TextUtils.isEmpty(transContent) ? translation : transContent + " " + translation;
            sendAction("action_record_transfer_translate_refresh");
        }
    }

    private void onNoTime(boolean offline) {
        // Transcription stays off for the rest of the recording unless retryAsr turns it on again.
        asrEnabled = false;
        Intent intent = new Intent("action_transcribe_no_time");
        intent.putExtra("isOffline", offline);
        sendIntent(intent);
    }

    private void onAsrFailed() {
        asrEnabled = false;
        sendAction("action_real_time_asr_fail");
    }

    /** Transcription starts (again) for the running recording. */
    private void retryAsr() {
        // Only a running recording can resume transcription, and only audio arriving from now on
        // is sent.
        if (!recording) {
            return;
        }
        onlyRecord = false;
        isRealTimeAsr = true;
        asrEnabled = true;
        sendAction("action_real_time_asr_already");
    }

    // ---- recordings made while the pen was away

    private void requestNextOfflineFile() {
        // One file at a time, and none while recording or without a verified pen.
        if (transferId != null || recording || !isConnected()) {
            return;
        }
        // An empty queue ends the sync; the success broadcast goes out only if a copy actually
        // ran.
        if (pendingClientIds.isEmpty()) {
            syncing = false;
            if (offlineUploading) {
                offlineUploading = false;
                sendAction("action_record_pen_upload_file_to_app_success");
            }
            sendAction("ACTION_RECORD_PEN_RECORD_REFRESH");
            return;
        }
        String id = pendingClientIds.get(0);
        File raw = new File(FileUtils.getRawRecordPath(id));
        // A partially copied file is resumed: with 4096 bytes on disk, the command is UPLOAD + id
        // + "+4096"; with none, only the id is sent.
        long offset = raw.exists() ? raw.length() : 0;
        send(PenProtocol.UPLOAD + id + (offset > 0 ? "+" + offset : ""));
    }

    /** PEN+U=id,total: the pen starts sending a file. */
    private void onTransferStart(String value) {
        String[] parts = value.split(",");
        // A NONE or malformed reply drops the head of the queue, whatever its id, and moves on to
        // the next file.
        if (parts.length < 2 || "NONE".equals(parts[0])) {
            if (!pendingClientIds.isEmpty()) {
                pendingClientIds.remove(0);
            }
            requestNextOfflineFile();
            return;
        }
        String id = parts[0];
        long total;
        try {
            total = Long.parseLong(parts[1].trim());
        } catch (NumberFormatException e) {
            // An unreadable total gives 0, and progress then stays at 0.
            total = 0;
        }
        // The previous file id goes along with the new one so the list can refresh both rows.
        String oldId = PrefsHelper.getStringOrDefault(SP, "SP_BLE_RECORD_OFFLINE_CLIENTID", "");
        File raw = new File(FileUtils.getRawRecordPath(id));
        raw.getParentFile().mkdirs();
        try {
            transferReceived = raw.exists() ? raw.length() : 0;
            // Opened in append mode, so the pen's bytes continue a partial file.
            transferOut = new FileOutputStream(raw, true);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        transferId = id;
        transferTotal = total;
        offlineUploading = true;
        // 250 bytes of 1000 already on disk gives 25.
        uploadProgress = total > 0 ? (int) (transferReceived * 100 / total) : 0;
        PrefsHelper.putString(SP, "SP_BLE_RECORD_OFFLINE_CLIENTID", id);
        Intent changed = new Intent("ACTION_RECORD_PEN_ALL_LIST_ITEM_VIEW_REFRESH");
        changed.putExtra("oldUpClientId", oldId);
        changed.putExtra("newUpClientId", id);
        sendIntent(changed);
        sendAction("ACTION_RECORD_PEN_BLE_OFFLINE_UPING");
    }

    private void onTransferData(byte[] bytes) {
        try {
            transferOut.write(bytes);
        } catch (IOException e) {
            e.printStackTrace();
        }
        transferReceived += bytes.length;
        // Capped at 100. Broadcasts go out only when the percentage changes, not for every
        // notification.
        int progress = transferTotal > 0 ? (int) Math.min(100, transferReceived * 100 / transferTotal) : 0;
        if (progress != uploadProgress) {
            uploadProgress = progress;
            sendAction("ACTION_RECORD_PEN_BLE_OFFLINE_UPING");
            Intent duration = new Intent("action_refresh_record_list_item_refresh_duration");
            duration.putExtra("clientId", transferId);
            duration.putExtra("totalSize", transferReceived);
            sendIntent(duration);
        }
    }

    /** PEN+UEND=id: the file is complete; it is saved and the next one asked for. */
    private void onTransferEnd(String id) {
        // A UEND without an open transfer is ignored; the id in the reply is not compared with
        // transferId.
        if (transferId == null) {
            return;
        }
        closeQuietly(transferOut);
        transferOut = null;
        File raw = new File(FileUtils.getRawRecordPath(transferId));
        // Length in seconds comes from the whole frames only: frames * FRAME_SAMPLES / SAMPLE_RATE
        // in integer division, with a trailing partial frame ignored.
        long frames = raw.length() / PenProtocol.FRAME_BYTES;
        // Copied files are always stored as type 1, a note.
        RecordMessage message = new RecordMessage(1, RecordMessage.MSG_STATE_SUCCESS, currentUid(), transferId);
        message.setCliendId(transferId);
        message.setName(TimeUtil.getDateString(transferId));
        message.setFromBle(1);
        message.setIsNew("1");
        message.setSeconds(frames * PenProtocol.FRAME_SAMPLES / PenProtocol.SAMPLE_RATE);
        message.setTotalSize(raw.length());
        message.setVoicePath(FileUtils.getMp3Path(transferId, this));
        // Decoded before saving, so the players' PCM file exists when the list refreshes.
        decodeCopy(transferId);
        saveFinished(message);
        pendingClientIds.remove(transferId);
        uploadProgress = 100;
        Intent done = new Intent("action_record_pen_cancel_upload");
        done.putExtra("clientId", transferId);
        done.putExtra("status", 3);
        sendIntent(done);
        // Cleared before requestNextOfflineFile, which refuses to start while a transfer is set.
        transferId = null;
        sendAction("ACTION_RECORD_PEN_RECORD_REFRESH");
        requestNextOfflineFile();
    }

    /** Decodes a copied file into the PCM the players read, as a live recording's is decoded while it arrives. */
    private void decodeCopy(String id) {
        File raw = new File(FileUtils.getRawRecordPath(id));
        // The whole file is read into memory at once.
        byte[] bytes = new byte[(int) raw.length()];
        // Reset because liveDecoder keeps state from the last recording or copy.
        liveDecoder.reset();
        try (DataInputStream in = new DataInputStream(new FileInputStream(raw));
             FileOutputStream out = new FileOutputStream(FileUtils.getDecodedPcmPath(id), false)) {
            in.readFully(bytes);
            decodeFrames(bytes, pcm -> {
                try {
                    out.write(pcmBytes(pcm));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The partial file stays on disk for a later resume; the flags are cleared even when no
     * transfer was open.
     */
    private void abortTransfer() {
        if (transferId != null) {
            closeQuietly(transferOut);
            transferOut = null;
            transferId = null;
        }
        offlineUploading = false;
        syncing = false;
    }

    // ---- broadcasts

    private void registerServiceReceiver() {
        receiver = new ServiceReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_RECORD_PEN_START");
        filter.addAction("ACTION_RECORD_PEN_STOP");
        filter.addAction("ACTION_RECORD_PEN_DELETE");
        filter.addAction("ACTION_RECORD_PEN_DISCONNECT");
        filter.addAction("ACTION_RECORD_PEN_GET_BATTERY_BROAD");
        filter.addAction("ACTION_RECORD_PEN_LIGHT");
        filter.addAction("ACTION_RECORD_GET_VERSION");
        filter.addAction("ACTION_RECORD_GET_RECORD_SIZE");
        filter.addAction("ACTION_RECORD_PEN_FILE_UP_OFF");
        filter.addAction("ACTION_OTA_MODE");
        filter.addAction("ACTION_TRANS_CODE_MODIFY");
        filter.addAction("ACTION_RECORD_PEN_IMEI_CHECK_SUCCSESS");
        filter.addAction("ACTION_RECORD_PEN_IMEI_CHECK_FAIL");
        filter.addAction("action_record_pen_imei_check_problem");
        filter.addAction("action_record_pen_unbind");
        filter.addAction("action_cancel_reconnect");
        filter.addAction("action_real_time_asr_retry");
        filter.addAction("action_record_not_finished_save");
        filter.addAction("action_record_end_delete");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    private class ServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Broadcasts without an action are ignored.
            if (action == null) {
                return;
            }
            switch (action) {
                case "ACTION_RECORD_PEN_START":
                    // Without the extra, the recording is not transcribed.
                    startRecording(intent.getBooleanExtra("onlyRecord", true));
                    break;
                case "ACTION_RECORD_PEN_STOP":
                    stopRecording();
                    break;
                case "ACTION_RECORD_PEN_DELETE":
                    String ids = intent.getStringExtra("clientId");
                    // Only asks the pen to delete; the phone's record and files are left alone
                    // here.
                    if (isConnected() && !TextUtils.isEmpty(ids)) {
                        send(PenProtocol.DELETE + ids);
                    }
                    break;
                case "ACTION_RECORD_PEN_DISCONNECT":
                    disconnect();
                    break;
                case "ACTION_RECORD_PEN_GET_BATTERY_BROAD":
                    send(PenProtocol.BATTERY);
                    break;
                case "ACTION_RECORD_PEN_LIGHT":
                    // Sends the stored preference, which defaults to on. The pen's LED reply then
                    // stores the state it reports.
                    boolean light = PrefsHelper.getBoolean(SP, "SP_BLE_RECORD_IS_LIGHT", true);
                    send(PenProtocol.LED + (light ? "1" : "0"));
                    break;
                case "ACTION_RECORD_GET_VERSION":
                    send(PenProtocol.VERSION);
                    break;
                case "ACTION_RECORD_GET_RECORD_SIZE":
                    send(PenProtocol.SIZE);
                    break;
                case "ACTION_RECORD_PEN_FILE_UP_OFF":
                    // Empties the queue; a file already being copied finishes, after which
                    // requestNextOfflineFile finds nothing left to copy.
                    pendingClientIds.clear();
                    break;
                case "ACTION_OTA_MODE":
                    send(PenProtocol.OTA_MODE);
                    break;
                case "ACTION_RECORD_PEN_IMEI_CHECK_SUCCSESS":
                    // A success that arrives before the pen reported its serial number is ignored.
                    if (serialNumber != null) {
                        onVerified();
                    }
                    break;
                case "ACTION_RECORD_PEN_IMEI_CHECK_FAIL":
                    // Sent only for a pen other than the saved one: it is not taken.
                    if (!verified) {
                        disconnect();
                    }
                    break;
                case "action_record_pen_imei_check_problem":
                    // The pen is bound to another account.
                    disconnect();
                    break;
                case "action_record_pen_unbind":
                    // The pen is forgotten before disconnecting, so no reconnect targets it.
                    PrefsHelper.putObject(RecordPenService.this, SP, "SP_LOCAL_CONNECT_DEVICE_INFO", null);
                    disconnect();
                    break;
                case "action_cancel_reconnect":
                    cancelReconnect();
                    break;
                case "action_real_time_asr_retry":
                    retryAsr();
                    break;
                case "action_record_not_finished_save":
                    onNotFinishedSave(intent.getStringExtra("title"), intent.getStringExtra("address"));
                    break;
                case "action_record_end_delete":
                    deleteRecord(intent.getStringExtra("clientId"));
                    break;
                default:
                    break;
            }
        }
    }

    private void sendAction(String action) {
        sendIntent(new Intent(action));
    }

    private void sendIntent(Intent intent) {
        // Limits the broadcast to this app's own receivers.
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    // ---- helpers

    private MyBluetoothDevice getSavedDevice() {
        // Null when no pen is saved or after an unbind.
        return PrefsHelper.getObject(this, SP, "SP_LOCAL_CONNECT_DEVICE_INFO");
    }

    private String currentUid() {
        LoginModel login = PrefsHelper.getObject(this, SP, "askLoginModel");
        // "0" stands for no logged-in user, both in saved records and in the database lookups.
        return login == null ? "0" : String.valueOf(login.getUid());
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The connected pen as a firmware upgrade sees it: commands, raw data and the pen's OTA
     * replies.
     */
    private class PenConnection implements DeviceConnection {

        @Override
        public void sendCommand(String command) {
            // Posted to the main thread, so upgrade code running on other threads reaches
            // bleConnection only from there.
            handler.post(() -> send(command));
        }

        @Override
        public void sendData(byte[] data) {
            // Raw upgrade data is written to the DATA characteristic, not to COMMAND.
            handler.post(() -> write(PenProtocol.DATA, data));
        }

        @Override
        public void setReplyListener(ReplyListener listener) {
            otaListener = listener;
        }

        @Override
        public boolean isConnected() {
            return RecordPenService.this.isConnected();
        }

        @Override
        public int getMtu() {
            RxBleConnection connection = bleConnection;
            // Without a link, 23 is assumed; 3 bytes go to the ATT header, and the payload is at
            // least 20. An MTU of 247 gives 244.
            int mtu = connection == null ? 23 : connection.getMtu();
            return Math.max(20, mtu - 3);
        }
    }

    @Override
    public String toString() {
        // Shows the connection state, the serial number and whether a recording runs.
        return String.format(Locale.ROOT, "RecordPenService{%s, %s, recording=%b}", stateHolder.getState(), serialNumber, recording);
    }
}
