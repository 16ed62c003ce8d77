package markdown.printer;

import java.util.Set;

/**
 * A source of a node's attribute names and ids, and whether it holds references.
 */
public interface AttributeSource {

    Set<String> getAttributes();

    Set<String> getIds();

    boolean hasRefs();
}
