package writer;

import com.vladsch.flexmark.util.html.Attribute;
import com.vladsch.flexmark.util.sequence.Escaping;

import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * Writes HTML opening tags to an Appendable. Attributes collect through addAttribute and go on
 * the next tag written after prepareTag.
 */
public abstract class AbstractTextWriter {

    public final Appendable out;
    public final int formatFlags;
    public final int maxBlankLines;
    private boolean preserveBlankLines;
    private boolean headingIdsEnabled;
    private RangeResult attributes = new RangeResult();
    private boolean withAttributes;

    public AbstractTextWriter(Appendable out, int formatFlags, int maxBlankLines) {
        this.out = out;
        this.formatFlags = formatFlags;
        this.maxBlankLines = maxBlankLines;
    }

    public void setPreserveBlankLines(boolean preserveBlankLines) {
        this.preserveBlankLines = preserveBlankLines;
    }

    public boolean isPreserveBlankLines() {
        return preserveBlankLines;
    }

    public void setHeadingIdsEnabled(boolean headingIdsEnabled) {
        this.headingIdsEnabled = headingIdsEnabled;
    }

    public boolean isHeadingIdsEnabled() {
        return headingIdsEnabled;
    }

    /** Adds a value to the pending attributes ("class" values add up, others replace). */
    public void addAttribute(String name, Object value) {
        attributes.addValue(name, String.valueOf(value));
    }

    /** Makes the next tag carry the pending attributes. */
    public void prepareTag() {
        withAttributes = true;
    }

    public RangeResult getAttributes() {
        return attributes;
    }

    public void setAttributes(RangeResult attributes) {
        this.attributes = attributes;
    }

    /**
     * Writes the opening tag {@code <tag ...>}, or {@code <tag ... />} for a void element. After
     * prepareTag the pending attributes are written, escaped, and then cleared.
     */
    public AbstractTextWriter appendText(CharSequence tag, boolean voidElement) {
        StringBuilder sb = new StringBuilder("<").append(tag);
        if (withAttributes) {
            if (attributes != null) {
                for (Attribute attribute : attributes.values()) {
                    if (attribute.isNonRendering()) {
                        continue;
                    }
                    sb.append(' ').append(Escaping.escapeHtml(attribute.getName(), true))
                            .append("=\"").append(Escaping.escapeHtml(attribute.getValue(), true)).append('"');
                }
            }
            attributes = new RangeResult();
            withAttributes = false;
        }
        sb.append(voidElement ? " />" : ">");
        try {
            out.append(sb);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return this;
    }
}
