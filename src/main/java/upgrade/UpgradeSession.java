/*
 * Wraps one FirmwareUpgrader created for the given connection and, at construction, registers
 * itself as that upgrader's only listener. It turns the upgrader's int status codes into
 * UpgradeState values and forwards each upgrader event to a single replaceable Callback. Calls
 * pass straight through: start() to begin(), sendFirmware() to start(), and stop() and release()
 * likewise. release() also drops the callback, so later events go nowhere.
 */
package upgrade;

import android.content.Context;

import java.util.UUID;

import device.DeviceConnection;
import device.UpgradeError;
import m3.FirmwareUpgrader;

/**
 * A C06 pen's firmware upgrade as a session with an id: start() announces the file, the state
 * becomes {@link UpgradeState#STATE_PREPARED} when the pen is ready, sendFirmware() sends it. The
 * transfer itself is FirmwareUpgrader's; this class reports it through {@link Callback}.
 */
public class UpgradeSession implements FirmwareUpgrader.UpgradeListener {

    /**
     * Receives the session's course on the main thread.
     */
    public interface Callback {
        /** A chunk of the firmware was written: bytes so far, file size, the chunk. */
        void onRaw(int pos, int total, byte[] data);

        void onProgress(int current, int total);

        void onError(int code, String message);

        void onDeviceError(UpgradeError error);

        void onStateChanged(UpgradeState state);

        /** The upgrader's status code (FirmwareUpgrader.STATUS_*). */
        void onCode(int code);
    }

    private final Context context;
    private final FirmwareUpgrader upgrader;
    /**
     * Random per session and fixed for its lifetime; this class reads it only in getTaskId().
     */
    private final String taskId = UUID.randomUUID().toString();
    private Callback callback;
    /**
     * Updated only in onStatusChanged, so it mirrors the upgrader's last reported status and stays
     * STATE_IDLE until begin() reports.
     */
    private UpgradeState state = UpgradeState.STATE_IDLE;

    public UpgradeSession(Context context, DeviceConnection connection) {
        this.context = context.getApplicationContext();
        this.upgrader = new FirmwareUpgrader(connection);
        this.upgrader.addListener(this);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setFilePath(String path) {
        upgrader.setFilePath(path);
    }

    public String getTaskId() {
        return taskId;
    }

    public UpgradeState getState() {
        return state;
    }

    public void start() {
        upgrader.begin();
    }

    public void sendFirmware() {
        upgrader.start();
    }

    public void stop() {
        upgrader.stop();
    }

    /**
     * After release the upgrader ignores further replies and start(), and any event that still
     * arrives finds no callback.
     */
    public void release() {
        upgrader.release();
        callback = null;
    }

    @Override
    public void onStatusChanged(int status) {
        UpgradeState next;
        switch (status) {
            case FirmwareUpgrader.STATUS_PREPARING:
                next = UpgradeState.STATE_PREPARING;
                break;
            case FirmwareUpgrader.STATUS_READY:
                next = UpgradeState.STATE_PREPARED;
                break;
            case FirmwareUpgrader.STATUS_SENDING:
                next = UpgradeState.STATE_SENDING;
                break;
            case FirmwareUpgrader.STATUS_VERIFYING:
                next = UpgradeState.STATE_VERIFYING;
                break;
            case FirmwareUpgrader.STATUS_DONE:
                next = UpgradeState.STATE_DONE;
                break;
            case FirmwareUpgrader.STATUS_FAILED:
                next = UpgradeState.STATE_FAILED;
                break;
            // STATUS_IDLE and any unknown code map to STATE_IDLE. The upgrader never passes IDLE
            // to setStatus, since begin() resets FAILED to IDLE directly.
            default:
                next = UpgradeState.STATE_IDLE;
                break;
        }
        // The state is stored even with no callback set, so getState() stays current; for each
        // change onCode is sent before onStateChanged.
        state = next;
        if (callback != null) {
            callback.onCode(status);
            callback.onStateChanged(next);
        }
    }

    @Override
    public void onError(UpgradeError error) {
        if (callback != null) {
            callback.onDeviceError(error);
        }
    }

    @Override
    public void onProgress(int pos, int size) {
        if (callback != null) {
            callback.onProgress(pos, size);
        }
    }

    @Override
    public void onUpgradeFailed(int type, String errorText) {
        if (callback != null) {
            callback.onError(type, errorText);
        }
    }

    @Override
    public void onDataReceived(int pos, int all, byte[] datas) {
        if (callback != null) {
            callback.onRaw(pos, all, datas);
        }
    }
}
