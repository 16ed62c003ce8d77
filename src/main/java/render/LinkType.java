package render;

/**
 * The kind of tag whose attributes are being extended: plain text or a link.
 */
public enum LinkType {
    TEXT,
    LINK
}
