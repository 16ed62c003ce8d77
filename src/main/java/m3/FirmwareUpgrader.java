/*
 * Runs one firmware transfer as a small state machine over int status codes. begin() reads the
 * whole file into memory, sends the announce command and arms a reply timeout. Pen replies arrive
 * through onReply, are posted to the main looper and move the status in handleReply. start() is
 * honoured only once the status is READY. Failure paths end in fail(), which reports once per
 * attempt and detaches the reply listener; release() makes the object inert for good.
 */
package m3;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.zip.CRC32;

import ble.PenProtocol;
import device.DeviceConnection;
import device.UpgradeError;

/**
 * Sends a firmware file to a pen that is in OTA mode (see PenProtocol): begin() announces the
 * file's size and CRC-32, the pen answers READY (status {@link #STATUS_READY}), start() sends the
 * bytes in writes of the connection's MTU, the pen acknowledges what it received, and after the
 * end command it reports DONE or FAIL. Listeners are called on the main thread.
 */
public class FirmwareUpgrader implements DeviceConnection.ReplyListener {

    /**
     * Status codes in the order a successful upgrade passes them; onDisconnected treats any status
     * from PREPARING to VERIFYING as a transfer under way.
     */
    public static final int STATUS_IDLE = 1;
    public static final int STATUS_PREPARING = 2;
    public static final int STATUS_READY = 3;
    public static final int STATUS_SENDING = 4;
    public static final int STATUS_VERIFYING = 5;
    public static final int STATUS_DONE = 6;
    public static final int STATUS_FAILED = 7;

    /** Failure kinds handed to onUpgradeFailed. */
    public static final int FAIL_FILE = 1;
    public static final int FAIL_DEVICE = 2;
    public static final int FAIL_DISCONNECTED = 3;
    public static final int FAIL_TIMEOUT = 4;

    /**
     * Armed after the announce, after the end command and after each numeric acknowledgement, and
     * cancelled by READY and DONE, so a silent pen fails with FAIL_TIMEOUT 30 seconds after its
     * last expected reply.
     */
    private static final long REPLY_TIMEOUT_MS = 30000;

    /**
     * Receives the upgrade's course. Progress counts the bytes the pen confirmed; it reaches the
     * file size only once the pen accepted the firmware.
     */
    public interface UpgradeListener {
        void onStatusChanged(int status);

        void onError(UpgradeError error);

        void onProgress(int pos, int size);

        void onUpgradeFailed(int type, String errorText);

        void onDataReceived(int pos, int all, byte[] datas);
    }

    private final DeviceConnection connection;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Callbacks iterate over a copy, so a listener may call release() or addListener while being
     * notified.
     */
    private final List<UpgradeListener> listeners = new ArrayList<>();
    private String filePath;
    private byte[] firmware;
    private int status = STATUS_IDLE;
    private int sent;
    private boolean released;

    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            fail(FAIL_TIMEOUT, "The pen did not answer.");
        }
    };

    public FirmwareUpgrader(DeviceConnection connection) {
        this.connection = connection;
    }

    public void addListener(UpgradeListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }

    public int getStatus() {
        return status;
    }

    /** Reads the file and announces it to the pen. */
    public void begin() {
        // fail() ignores calls while the status is FAILED, so a retry must leave FAILED first or
        // its own failures would go unreported.
        if (status == STATUS_FAILED) {
            status = STATUS_IDLE;
        }
        if (connection == null || !connection.isConnected()) {
            UpgradeError error = new UpgradeError(UpgradeError.NOT_CONNECTED, "No pen is connected.");
            for (UpgradeListener l : new ArrayList<>(listeners)) {
                l.onError(error);
            }
            fail(FAIL_DISCONNECTED, error.getMessage());
            return;
        }
        try {
            firmware = readFile(filePath);
        } catch (IOException e) {
            fail(FAIL_FILE, "The firmware file cannot be read.");
            return;
        }
        if (firmware.length == 0) {
            fail(FAIL_FILE, "The firmware file is empty.");
            return;
        }
        CRC32 crc = new CRC32();
        crc.update(firmware);
        // The listener is set before the command goes out so an early READY is not missed.
        connection.setReplyListener(this);
        setStatus(STATUS_PREPARING);
        // The command is the prefix, the byte count, a comma and the CRC-32 as eight lowercase hex
        // digits: a 1000-byte file with CRC 0x1A2B3C gives 1000,001a2b3c after the prefix.
        // Locale.ROOT keeps the digits ASCII under any app language.
        connection.sendCommand(PenProtocol.OTA + firmware.length + "," + String.format(Locale.ROOT, "%08x", crc.getValue()));
        armTimeout();
    }

    /** Sends the firmware once the pen is ready. */
    public void start() {
        if (released || status != STATUS_READY) {
            return;
        }
        setStatus(STATUS_SENDING);
        // Chunks are the MTU but never under 20 bytes. With an MTU of 185, a 1000-byte file goes
        // as five writes of 185 and one of 75, and onDataReceived gets the running totals 185, 370
        // and so on up to 1000.
        int chunk = Math.max(20, connection.getMtu());
        sent = 0;
        while (sent < firmware.length) {
            int n = Math.min(chunk, firmware.length - sent);
            byte[] part = new byte[n];
            System.arraycopy(firmware, sent, part, 0, n);
            connection.sendData(part);
            sent += n;
            for (UpgradeListener l : new ArrayList<>(listeners)) {
                l.onDataReceived(sent, firmware.length, part);
            }
        }
        setStatus(STATUS_VERIFYING);
        connection.sendCommand(PenProtocol.OTA_END);
        armTimeout();
    }

    /** Stops listening; a running transfer is abandoned. */
    public void stop() {
        // The status is left as it is, and with the reply listener detached a disconnect is no
        // longer reported.
        handler.removeCallbacks(timeout);
        if (connection != null) {
            connection.setReplyListener(null);
        }
    }

    public void release() {
        // Permanent: from here on start(), handleReply() and fail() return at once.
        released = true;
        stop();
        listeners.clear();
        firmware = null;
    }

    @Override
    public void onReply(String line) {
        // Replies are handled on the main looper, which orders them with the timeout runnable.
        handler.post(() -> handleReply(PenProtocol.replyValue(line)));
    }

    @Override
    public void onDisconnected() {
        handler.post(() -> {
            if (status != STATUS_DONE && status != STATUS_FAILED && status != STATUS_IDLE) {
                for (UpgradeListener l : new ArrayList<>(listeners)) {
                    l.onError(new UpgradeError(UpgradeError.DISCONNECTED, "The pen disconnected."));
                }
                fail(FAIL_DISCONNECTED, "The pen disconnected.");
            }
        });
    }

    private void handleReply(String value) {
        if (released) {
            return;
        }
        if ("READY".equals(value)) {
            handler.removeCallbacks(timeout);
            setStatus(STATUS_READY);
        } else if ("DONE".equals(value)) {
            handler.removeCallbacks(timeout);
            setStatus(STATUS_DONE);
            for (UpgradeListener l : new ArrayList<>(listeners)) {
                l.onProgress(firmware.length, firmware.length);
            }
            connection.setReplyListener(null);
        } else if (value.startsWith("FAIL")) {
            int comma = value.indexOf(',');
            for (UpgradeListener l : new ArrayList<>(listeners)) {
                l.onError(new UpgradeError(UpgradeError.DEVICE_REFUSED, value));
            }
            fail(FAIL_DEVICE, comma < 0 ? "The pen refused the firmware." : value.substring(comma + 1));
        } else {
            try {
                // Any other reply is read as the count of bytes the pen has received. Replies that
                // are not a number are ignored and do not rearm the timeout.
                int received = Integer.parseInt(value.trim());
                armTimeout();
                // Up to 98 %: the last step waits for the pen's check.
                int shown = (int) Math.min(received, firmware.length * 98L / 100);
                // With a 1000-byte file the cap is 980, so an acknowledgement of 1000 shows 980
                // until DONE reports 1000 of 1000. The long multiply keeps the length times 98
                // from overflowing int.
                for (UpgradeListener l : new ArrayList<>(listeners)) {
                    l.onProgress(shown, firmware.length);
                }
            } catch (NumberFormatException e) {
                // not an acknowledgement
            }
        }
    }

    private void armTimeout() {
        handler.removeCallbacks(timeout);
        handler.postDelayed(timeout, REPLY_TIMEOUT_MS);
    }

    private void fail(int type, String text) {
        // The timeout is cancelled even when the failure itself is ignored.
        handler.removeCallbacks(timeout);
        if (status == STATUS_FAILED || released) {
            return;
        }
        setStatus(STATUS_FAILED);
        if (connection != null) {
            connection.setReplyListener(null);
        }
        for (UpgradeListener l : new ArrayList<>(listeners)) {
            l.onUpgradeFailed(type, text);
        }
    }

    private void setStatus(int status) {
        this.status = status;
        for (UpgradeListener l : new ArrayList<>(listeners)) {
            l.onStatusChanged(status);
        }
    }

    /**
     * A null path becomes an IOException so that begin() reports it as FAIL_FILE. The read loops
     * because one read may return fewer bytes than asked.
     */
    private static byte[] readFile(String path) throws IOException {
        if (path == null) {
            throw new IOException("no file");
        }
        File file = new File(path);
        byte[] data = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            int off = 0;
            while (off < data.length) {
                int n = in.read(data, off, data.length - off);
                if (n < 0) {
                    break;
                }
                off += n;
            }
        }
        return data;
    }
}
