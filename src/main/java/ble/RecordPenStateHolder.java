package ble;

/**
 * Holds the connection state of the record pen as the service sees it.
 */
public class RecordPenStateHolder {

    /**
     * Connection state of the pen.
     */
    public enum ConnectState {
        DISCONNECTED,
        CONNECTING,
        CONNECTED
    }

    private volatile ConnectState state = ConnectState.DISCONNECTED;

    public ConnectState getState() {
        return state;
    }

    public void setState(ConnectState state) {
        this.state = state;
    }

    public boolean isConnected() {
        return state == ConnectState.CONNECTED;
    }
}
