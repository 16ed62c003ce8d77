package listener;

/**
 * Receives the pen's device info as DeviceInfoManager publishes it: the stored info string changed
 * (battery, storage, firmware, mode) or a status string arrived.
 */
public interface DeviceInfoListener {

    /** The stored device info changed; read it with DeviceInfoManager.getC06DeviceInfo(). */
    void onDeviceInfoUpdated();

    /** A status string arrived from the pen (characters 6 to 8 carry the mode code). */
    default void onStatusReceived(String status) {
    }

    /** A plain text result from the pen; most listeners ignore it. */
    default void onTextResult(String text) {
    }
}
