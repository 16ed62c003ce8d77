package device;

/**
 * The link to a connected pen that a firmware upgrade writes through. The service hands one out
 * while a pen is connected.
 */
public interface DeviceConnection {

    /**
     * Sends one command line (ASCII, e.g. "APP+BLEOTA") to the pen.
     */
    void sendCommand(String command);

    /**
     * Sends raw bytes to the pen.
     */
    void sendData(byte[] data);

    /**
     * Registers the receiver of the pen's replies while an upgrade runs; null removes it.
     */
    void setReplyListener(ReplyListener listener);

    boolean isConnected();

    /**
     * Largest payload of one write.
     */
    int getMtu();

    /**
     * Receives the pen's replies as text lines.
     */
    interface ReplyListener {
        void onReply(String reply);

        void onDisconnected();
    }
}
