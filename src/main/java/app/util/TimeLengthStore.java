package app.util;

import com.solreto.note.AskApplication;
import com.solreto.note.recordPen.model.TimeLengthMode;

/**
 * Keeps the account's last known time balances (online, offline and the pen's own).
 */
public class TimeLengthStore {

    private static final TimeLengthStore INSTANCE = new TimeLengthStore();

    private TimeLengthStore() {
    }

    public static TimeLengthStore getInstance() {
        return INSTANCE;
    }

    /** Saves the balances in the preferences, under "sp_time_length". */
    public void saveTimeLength(TimeLengthMode mode) {
        PrefsHelper.putObject(AskApplication.getContext(), "askSpName", "sp_time_length", mode);
    }
}
