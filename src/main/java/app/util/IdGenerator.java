package app.util;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Ids and time stamps for local records.
 */
public class IdGenerator {

    private static final AtomicLong LAST = new AtomicLong();

    /**
     * A new id: the current time in milliseconds as text, raised by one where two calls fall in the
     * same millisecond, so ids never repeat within a run.
     */
    public static String generateId() {
        long now = System.currentTimeMillis();
        long id = LAST.updateAndGet(last -> Math.max(last + 1, now));
        return String.valueOf(id);
    }

    /**
     * The current time in milliseconds as text, the form of a record's create and update time (the
     * server's times come the same way).
     */
    public static String getCurrentTime() {
        return String.valueOf(System.currentTimeMillis());
    }
}
