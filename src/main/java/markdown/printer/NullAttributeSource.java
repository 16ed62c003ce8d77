/*
 * AttributeSource base that returns null, not empty sets, for attributes and ids, and reports no
 * references.
 */
package markdown.printer;

import java.util.Set;

public abstract class NullAttributeSource implements AttributeSource {
    @Override
    public Set getAttributes() {
        return null;
    }

    @Override
    public Set getIds() {
        return null;
    }

    @Override
    public boolean hasRefs() {
        return false;
    }
}
