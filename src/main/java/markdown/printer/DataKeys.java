package markdown.printer;

import com.vladsch.flexmark.util.data.DataKey;
import com.vladsch.flexmark.util.sequence.TagRange;

import java.util.ArrayList;

/**
 * Keys of the values the printers keep on a flexmark document.
 */
public final class DataKeys {

    private DataKeys() {
    }

    /** Source ranges of the tags written, one list per document. */
    public static final DataKey<ArrayList<TagRange>> TEXT_RANGES = new DataKey<>("TEXT_RANGES", ArrayList::new);
}
