package render;

import com.vladsch.flexmark.util.ast.Document;

import writer.RangeResult;

/**
 * What a printer needs from the rendering in progress: the options, the document being
 * rendered, and the attributes to put on a tag.
 */
public interface NodeContext {

    /** True while rendering is in a state that suppresses links. */
    boolean isActive();

    RenderOptions getOptions();

    /** Returns the attributes for a tag of the given kind, starting from the given ones. */
    RangeResult extendAttributes(LinkType type, RangeResult attributes);

    Document getDocument();
}
