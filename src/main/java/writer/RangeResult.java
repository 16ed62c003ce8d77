package writer;

import com.vladsch.flexmark.util.html.MutableAttributes;

/**
 * The attributes of one tag. getValue(name) answers "" for an attribute that is not set.
 */
public class RangeResult extends MutableAttributes {

    public RangeResult() {
        super();
    }
}
