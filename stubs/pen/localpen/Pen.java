/*
 * A plain stand-in for the record pen device, in process, on Robolectric's Bluetooth shadows
 * (ShadowBluetoothLeScanner, ShadowBluetoothDevice, ShadowBluetoothGatt). It advertises the pen's
 * GATT service in scans, takes the app's connection, answers the app's commands (ble.PenProtocol)
 * with its own state, records the audio it is given (encoded to the frames the ASCDecoder stand-in
 * reads) and accepts a firmware image. Test class path only: tests and the start command use it.
 */
package localpen;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.actions.asc.jni.ASCDecoder;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.zip.CRC32;

import ble.PenProtocol;

/**
 * One pen. Make it, {@link #show()} it to the phone's scans, and the app can find and connect to
 * it. Its state is in public fields; the methods below stand for what the pen's owner does.
 */
public final class Pen {

    private static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final int NOTIFY_BYTES = 244;
    private static final long TICK_MS = 100;

    public final String serial;
    /** PenProtocol.MODEL_C06 or MODEL_S01. */
    public final String model;
    public final String address;
    public final String name;
    /** Percent. */
    public int battery = 80;
    public long totalMb = 7456;
    public long usedMb = 120;
    /** Firmware version, e.g. "7.00"; a firmware upgrade that ends well sets the new one. */
    public String firmware = "7.00";
    public boolean led = true;
    public boolean charging;
    /** 1 note, 2 call (the mode switch). */
    public int mode = 1;
    /** The commands the app sent, in order (firmware bytes not included). */
    public final List<String> commands = Collections.synchronizedList(new ArrayList<>());

    private final Map<String, byte[]> files = new LinkedHashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private long clockOffset;
    private Link link;

    // the running recording
    private String recordingId;
    private short[] nextAudio = new short[0];
    private short[] source;
    /** Follows the app's decoder through the running recording. */
    private ASCDecoder encoder = new ASCDecoder();
    private final ByteArrayOutputStream recorded = new ByteArrayOutputStream();
    private long framesSent;
    private long runMs;
    private long tickStart;
    private boolean paused;

    // a firmware transfer
    private long otaSize = -1;
    private long otaCrc;
    private final ByteArrayOutputStream otaBytes = new ByteArrayOutputStream();
    private String otaFailure;

    public Pen(String serial, String model) {
        this.serial = serial;
        this.model = model;
        int hash = serial.hashCode();
        this.address = String.format(Locale.ROOT, "C0:%02X:%02X:%02X:%02X:%02X",
                (hash >> 24) & 0xff, (hash >> 16) & 0xff, (hash >> 8) & 0xff, hash & 0xff, serial.length() & 0xff);
        this.name = PenProtocol.MODEL_C06.equalsIgnoreCase(model) ? "Woooask Note" : "S01 Pro";
    }

    /** The phone's Bluetooth is on, and its user allows the app to use it (scan, connect, location). */
    public static void bluetoothOn() {
        Shadows.shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * For the start command: a pen from "SERIAL:MODEL" or "SERIAL:MODEL:AUDIO" (the file its
     * recordings capture), shown, with the phone's Bluetooth on.
     */
    public static Pen fromSpec(String spec) {
        String[] parts = spec.split(":", 3);
        Pen pen = new Pen(parts[0], parts[1].toUpperCase(Locale.ROOT));
        if (parts.length > 2) {
            pen.recordFrom(new File(parts[2]));
        }
        bluetoothOn();
        return pen.show();
    }

    /** Switches the pen on near the phone: it advertises, and accepts a connection. */
    public Pen show() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(address);
        Shadows.shadowOf(device).setName(name);
        Shadows.shadowOf(device).setGattConnectionInterceptor(this::onNewConnection);
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(advertisement()), -50,
                SystemClock.elapsedRealtimeNanos());
        ShadowBluetoothLeScanner scanner = Shadows.shadowOf(adapter.getBluetoothLeScanner());
        scanner.addScanResult(result);
        for (ShadowBluetoothLeScanner.ScanParams scan : scanner.getActiveScans()) {
            ScanCallback callback = scan.scanCallback();
            boolean matches = scan.scanFilters().isEmpty();
            for (ScanFilter filter : scan.scanFilters()) {
                matches |= filter.matches(result);
            }
            if (callback != null && matches) {
                main.post(() -> callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result));
            }
        }
        return this;
    }

    /** Whether the app holds a connection to the pen. */
    public boolean isConnected() {
        return live() != null;
    }

    /** The link, or null once the app closed it (it may close without disconnecting first). */
    private Link live() {
        if (link != null && Shadows.shadowOf(link.gatt).isClosed()) {
            onDisconnected(link);
        }
        return link;
    }

    /** The audio (WAV, or anything Debian's ffmpeg reads) the next recording on the pen captures. */
    public Pen recordFrom(File audio) {
        nextAudio = readAudio(audio);
        return this;
    }

    /**
     * Stores a recording made while the phone was away; the app copies it when it lists the
     * pen's files. Returns its id.
     */
    public String addRecording(File audio) {
        String id = newId();
        files.put(id, encode(new ASCDecoder(), readAudio(audio), true));
        return id;
    }

    /** The ids of the recordings on the pen. */
    public List<String> recordings() {
        return new ArrayList<>(files.keySet());
    }

    /** The pen's button: starts a recording, or ends the running one. */
    public void pressButton() {
        main.post(() -> {
            if (recordingId == null) {
                startRecording();
            } else {
                saveRecording();
            }
        });
    }

    /** The mode switch (1 note, 2 call). */
    public void switchMode(int newMode) {
        main.post(() -> {
            mode = newMode;
            reply("STATUS", String.format(Locale.ROOT, "000000%02d", newMode));
        });
    }

    /** The next firmware upgrade ends with PEN+OTA=FAIL,reason. */
    public Pen failNextUpgrade(String reason) {
        otaFailure = reason;
        return this;
    }

    /** The pen goes out of reach or off: the link drops. */
    public void disconnect() {
        main.post(() -> {
            Link old = live();
            if (old != null) {
                Shadows.shadowOf(old.gatt).notifyDisconnection(address);
            }
        });
    }

    // ---- the link

    private void onNewConnection(BluetoothGatt gatt) {
        BluetoothGattService service = new BluetoothGattService(PenProtocol.SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic command = characteristic(PenProtocol.COMMAND,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE);
        BluetoothGattCharacteristic replies = characteristic(PenProtocol.REPLY, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        BluetoothGattCharacteristic data = characteristic(PenProtocol.DATA,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE);
        service.addCharacteristic(command);
        service.addCharacteristic(replies);
        service.addCharacteristic(data);
        ShadowBluetoothGatt shadow = Shadows.shadowOf(gatt);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(replies);
        shadow.allowCharacteristicNotification(data);
        Link newLink = new Link(gatt, shadow.getGattCallback(), replies, data);
        shadow.setGattCallback(newLink);
        main.post(() -> {
            link = newLink;
            shadow.notifyConnection(address);
        });
    }

    private static BluetoothGattCharacteristic characteristic(UUID uuid, int properties) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid, properties,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        characteristic.addDescriptor(new BluetoothGattDescriptor(CCC,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        return characteristic;
    }

    /**
     * Passes every callback on to the app's, and hands the app's writes to the pen (on the main
     * looper, where the pen answers).
     */
    private final class Link extends BluetoothGattCallback {
        final BluetoothGatt gatt;
        final BluetoothGattCallback app;
        final BluetoothGattCharacteristic replies;
        final BluetoothGattCharacteristic data;

        Link(BluetoothGatt gatt, BluetoothGattCallback app, BluetoothGattCharacteristic replies, BluetoothGattCharacteristic data) {
            this.gatt = gatt;
            this.app = app;
            this.replies = replies;
            this.data = data;
        }

        void send(BluetoothGattCharacteristic characteristic, byte[] bytes) {
            for (int off = 0; off < bytes.length; off += NOTIFY_BYTES) {
                byte[] part = new byte[Math.min(NOTIFY_BYTES, bytes.length - off)];
                System.arraycopy(bytes, off, part, 0, part.length);
                characteristic.setValue(part);
                app.onCharacteristicChanged(gatt, characteristic);
            }
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                main.post(() -> onDisconnected(this));
            }
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            byte[] value = characteristic.getValue().clone();
            UUID uuid = characteristic.getUuid();
            app.onCharacteristicWrite(g, characteristic, status);
            main.post(() -> {
                if (link == this) {
                    onWrite(uuid, value);
                }
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            app.onCharacteristicRead(g, characteristic, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            app.onCharacteristicChanged(g, characteristic);
        }

        @Override
        public void onDescriptorRead(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            app.onDescriptorRead(g, descriptor, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            app.onDescriptorWrite(g, descriptor, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            app.onMtuChanged(g, mtu, status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
            app.onReadRemoteRssi(g, rssi, status);
        }
    }

    private void onDisconnected(Link old) {
        if (link == old) {
            link = null;
            otaSize = -1;
        }
    }

    // ---- commands

    private void onWrite(UUID characteristic, byte[] value) {
        if (PenProtocol.DATA.equals(characteristic)) {
            onFirmwareBytes(value);
            return;
        }
        String command = new String(value, StandardCharsets.US_ASCII).trim();
        commands.add(command);
        if (command.matches("\\d{14}")) {
            clockOffset = parseTime(command) - System.currentTimeMillis();
            reply("T", penTime());
        } else if (command.equals(PenProtocol.MAC)) {
            reply("MAC", serial);
        } else if (command.equals(PenProtocol.TYPE)) {
            reply("TYPE", model + ",0");
        } else if (command.equals(PenProtocol.TIME)) {
            reply("T", penTime());
        } else if (command.equals(PenProtocol.BATTERY)) {
            reply("BAT", isC06() ? Integer.toHexString(battery).toUpperCase(Locale.ROOT) : String.valueOf(battery / 10));
        } else if (command.equals(PenProtocol.VERSION)) {
            reply("GETS", firmware);
        } else if (command.equals(PenProtocol.INFO)) {
            reply("STE", info());
        } else if (command.equals(PenProtocol.SIZE)) {
            reply("SIZE", usedMb + "M+" + totalMb + "M");
        } else if (command.equals(PenProtocol.LIST)) {
            reply("LIST", String.join(",", files.keySet()));
        } else if (command.equals(PenProtocol.START)) {
            startRecording();
        } else if (command.equals(PenProtocol.PAUSE) || command.equals(PenProtocol.RESUME)) {
            if (recordingId != null) {
                paused = command.equals(PenProtocol.PAUSE);
                reply(paused ? "PAUSE" : "RESUME", recordingId);
            }
        } else if (command.equals(PenProtocol.SAVE)) {
            saveRecording();
        } else if (command.startsWith(PenProtocol.UPLOAD)) {
            upload(command.substring(PenProtocol.UPLOAD.length()));
        } else if (command.startsWith(PenProtocol.DELETE)) {
            int count = 0;
            for (String id : command.substring(PenProtocol.DELETE.length()).split(",")) {
                count += files.remove(id.trim()) != null ? 1 : 0;
            }
            reply("DEL", String.valueOf(count));
        } else if (command.startsWith(PenProtocol.LED)) {
            led = command.endsWith("1");
            reply("LED", led ? "1" : "0");
        } else if (command.equals(PenProtocol.OTA_MODE)) {
            reply("BLEOTA", "OK");
        } else if (command.equals(PenProtocol.OTA_END)) {
            reply("OTA", checkFirmware());
        } else if (command.startsWith(PenProtocol.OTA)) {
            String[] parts = command.substring(PenProtocol.OTA.length()).split(",");
            otaSize = Long.parseLong(parts[0]);
            otaCrc = Long.parseLong(parts[1], 16);
            otaBytes.reset();
            reply("OTA", "READY");
        }
    }

    private void reply(String name, String value) {
        if (live() != null) {
            link.send(link.replies, PenProtocol.bytes(PenProtocol.reply(name, value)));
        }
    }

    private boolean isC06() {
        return PenProtocol.MODEL_C06.equalsIgnoreCase(model);
    }

    /** PEN+STE: total, used, speed, battery, device mode, firmware, charging, mode flag. */
    private String info() {
        String version = String.format(Locale.ROOT, "%6s", firmware).replace(' ', '0');
        return String.format(Locale.ROOT, "%08X%08X%02X%02X%02X%s%02X%02X", totalMb, usedMb, 1, battery, 1,
                version.substring(version.length() - 6), charging ? 1 : 0, mode);
    }

    // ---- recordings

    private void startRecording() {
        if (recordingId != null) {
            return;
        }
        if (usedMb >= totalMb) {
            reply("STA", "FULL");
            return;
        }
        recordingId = newId();
        source = nextAudio;
        encoder = new ASCDecoder();
        recorded.reset();
        framesSent = 0;
        runMs = 0;
        paused = false;
        tickStart = SystemClock.uptimeMillis();
        reply("STA", recordingId + "," + mode);
        main.postDelayed(tick, TICK_MS);
    }

    /** Sends the frames due by now, at the pen's real pace. */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (recordingId == null) {
                return;
            }
            long now = SystemClock.uptimeMillis();
            if (!paused) {
                runMs += now - tickStart;
            }
            tickStart = now;
            long due = runMs * PenProtocol.SAMPLE_RATE / 1000 / PenProtocol.FRAME_SAMPLES;
            if (due > framesSent) {
                byte[] frames = frames(framesSent, due);
                recorded.write(frames, 0, frames.length);
                framesSent = due;
                if (live() != null) {
                    link.send(link.data, frames);
                }
            }
            main.postDelayed(this, TICK_MS);
        }
    };

    /** Frames first to end of the running recording: its audio, then silence. */
    private byte[] frames(long first, long end) {
        int from = (int) (first * PenProtocol.FRAME_SAMPLES);
        int to = (int) (end * PenProtocol.FRAME_SAMPLES);
        short[] pcm = new short[to - from];
        if (from < source.length) {
            System.arraycopy(source, from, pcm, 0, Math.min(source.length, to) - from);
        }
        return encode(encoder, pcm, false);
    }

    private void saveRecording() {
        if (recordingId == null) {
            return;
        }
        main.removeCallbacks(tick);
        tick.run();
        main.removeCallbacks(tick);
        String id = recordingId;
        recordingId = null;
        byte[] audio = recorded.toByteArray();
        files.put(id, audio);
        usedMb += (audio.length + (1 << 20) - 1) >> 20;
        reply("SAVE", id + "," + framesSent * PenProtocol.FRAME_SAMPLES / PenProtocol.SAMPLE_RATE);
    }

    /** APP+U+id or APP+U+id+offset: the file's bytes from offset. */
    private void upload(String args) {
        String[] parts = args.split("\\+");
        byte[] file = files.get(parts[0]);
        if (file == null) {
            reply("U", "NONE");
            return;
        }
        int offset = parts.length > 1 ? (int) Math.min(file.length, Long.parseLong(parts[1])) : 0;
        if (live() == null) {
            return;
        }
        reply("U", parts[0] + "," + file.length);
        byte[] rest = new byte[file.length - offset];
        System.arraycopy(file, offset, rest, 0, rest.length);
        link.send(link.data, rest);
        reply("UEND", parts[0]);
    }

    // ---- firmware

    private void onFirmwareBytes(byte[] bytes) {
        if (otaSize < 0) {
            return;
        }
        long before = otaBytes.size();
        otaBytes.write(bytes, 0, bytes.length);
        long after = otaBytes.size();
        if (after / 1024 != before / 1024 || after >= otaSize) {
            reply("OTA", String.valueOf(after));
        }
    }

    /** The end of a transfer: DONE and the new version, or FAIL and why. */
    private String checkFirmware() {
        byte[] image = otaBytes.toByteArray();
        long size = otaSize;
        otaSize = -1;
        CRC32 crc = new CRC32();
        crc.update(image);
        String header = new String(image, 0, Math.min(image.length, 64), StandardCharsets.US_ASCII).split("\n")[0];
        String[] words = header.split(" ");
        String failure = otaFailure;
        otaFailure = null;
        if (failure != null) {
            return "FAIL," + failure;
        } else if (image.length != size) {
            return "FAIL,size";
        } else if (crc.getValue() != otaCrc) {
            return "FAIL,crc";
        } else if (words.length != 3 || !words[0].equals("PENFW") || !words[1].equalsIgnoreCase(model)) {
            return "FAIL,not a firmware for " + model;
        }
        firmware = words[2];
        return "DONE";
    }

    // ---- audio

    /** 16 kHz mono PCM of an audio file: a 16-bit 16 kHz WAV read here, anything else through ffmpeg. */
    static short[] readAudio(File file) {
        try {
            byte[] bytes = Files.readAllBytes(file.toPath());
            ByteBuffer in = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
            if (bytes.length > 44 && new String(bytes, 0, 4, StandardCharsets.US_ASCII).equals("RIFF")) {
                int channels = 1;
                int rate = PenProtocol.SAMPLE_RATE;
                int bits = 16;
                int pos = 12;
                while (pos + 8 <= bytes.length) {
                    String id = new String(bytes, pos, 4, StandardCharsets.US_ASCII);
                    int size = in.getInt(pos + 4);
                    if (id.equals("fmt ")) {
                        channels = in.getShort(pos + 10);
                        rate = in.getInt(pos + 12);
                        bits = in.getShort(pos + 22);
                    } else if (id.equals("data") && bits == 16 && rate == PenProtocol.SAMPLE_RATE) {
                        int frames = Math.min(size, bytes.length - pos - 8) / 2 / channels;
                        short[] mono = new short[frames];
                        for (int i = 0; i < frames; i++) {
                            int sum = 0;
                            for (int c = 0; c < channels; c++) {
                                sum += in.getShort(pos + 8 + (i * channels + c) * 2);
                            }
                            mono[i] = (short) (sum / channels);
                        }
                        return mono;
                    }
                    pos += 8 + size + (size & 1);
                }
            }
            Process ffmpeg = new ProcessBuilder("ffmpeg", "-v", "error", "-nostdin", "-i", file.getAbsolutePath(),
                    "-f", "s16le", "-ac", "1", "-ar", String.valueOf(PenProtocol.SAMPLE_RATE), "-")
                    .redirectError(ProcessBuilder.Redirect.INHERIT).start();
            byte[] raw;
            try (InputStream out = ffmpeg.getInputStream()) {
                raw = out.readAllBytes();
            }
            if (ffmpeg.waitFor() != 0) {
                throw new IOException("ffmpeg cannot read it");
            }
            short[] pcm = new short[raw.length / 2];
            ByteBuffer.wrap(raw).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(pcm);
            return pcm;
        } catch (IOException | InterruptedException e) {
            throw new IllegalArgumentException("cannot read audio " + file, e);
        }
    }

    /**
     * PCM to the pen's frames: the header word, then words of eight 2-bit ADPCM codes (lowest bits
     * first), little-endian; the first sample of every ASCDecoder.GROUP is not sent. The encoder is
     * a decoder of the pen's own, kept in step with the app's. The last frame is filled with silence
     * when pad is set.
     */
    static byte[] encode(ASCDecoder encoder, short[] pcm, boolean pad) {
        int frames = (pcm.length + PenProtocol.FRAME_SAMPLES - (pad ? 1 : PenProtocol.FRAME_SAMPLES)) / PenProtocol.FRAME_SAMPLES;
        ByteBuffer out = ByteBuffer.allocate(frames * PenProtocol.FRAME_BYTES).order(ByteOrder.LITTLE_ENDIAN);
        int word = 0;
        int codes = 0;
        for (int i = 0; i < frames * PenProtocol.FRAME_SAMPLES; i++) {
            if (i % PenProtocol.FRAME_SAMPLES == 0) {
                out.putShort(ASCDecoder.HEADER);
            }
            if (i % ASCDecoder.GROUP == 0) {
                continue;
            }
            word |= encoder.code(i < pcm.length ? pcm[i] : 0) << (2 * codes);
            if (++codes == ASCDecoder.CODES_PER_WORD) {
                out.putShort((short) word);
                word = 0;
                codes = 0;
            }
        }
        return out.array();
    }

    // ---- the pen's clock

    private String newId() {
        long time = System.currentTimeMillis() + clockOffset;
        String id = format(time);
        while (files.containsKey(id) || id.equals(recordingId)) {
            time += 1000;
            id = format(time);
        }
        return id;
    }

    private String penTime() {
        return format(System.currentTimeMillis() + clockOffset);
    }

    private static String format(long time) {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT).format(new Date(time));
    }

    private static long parseTime(String text) {
        try {
            return new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT).parse(text).getTime();
        } catch (java.text.ParseException e) {
            return System.currentTimeMillis();
        }
    }

    /** Flags, the pen's service and its name, as the pen advertises them. */
    private byte[] advertisement() {
        byte[] nameBytes = name.getBytes(StandardCharsets.US_ASCII);
        ByteBuffer adv = ByteBuffer.allocate(3 + 18 + 2 + nameBytes.length).order(ByteOrder.LITTLE_ENDIAN);
        adv.put((byte) 2).put((byte) 0x01).put((byte) 0x06);
        adv.put((byte) 17).put((byte) 0x07);
        adv.putLong(PenProtocol.SERVICE.getLeastSignificantBits()).putLong(PenProtocol.SERVICE.getMostSignificantBits());
        adv.put((byte) (nameBytes.length + 1)).put((byte) 0x09).put(nameBytes);
        return adv.array();
    }

    @Override
    public String toString() {
        return "Pen{" + model + " " + serial + " " + address + (isConnected() ? ", connected" : "") + "}";
    }
}
