/*
 * Holds an immutable failure code, taken from the constants below, together with a text message.
 */
package device;

/**
 * Why a firmware upgrade failed.
 */
public class UpgradeError {

    /**
     * The codes start at 1, and getCode returns whichever code was passed in.
     */
    public static final int DOWNLOAD_FAILED = 1;
    public static final int NOT_CONNECTED = 2;
    public static final int DEVICE_REFUSED = 3;
    public static final int DISCONNECTED = 4;
    public static final int TIMEOUT = 5;
    public static final int FILE_INVALID = 6;

    private final int code;
    private final String message;

    public UpgradeError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        // For example, code 5 with message "x" gives "UpgradeError{5, x}".
        return "UpgradeError{" + code + ", " + message + "}";
    }
}
