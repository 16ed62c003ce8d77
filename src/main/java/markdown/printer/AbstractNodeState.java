/*
 * Base per-node state for a LinkStatusPrinter; an integer state of zero means inactive, and parent
 * links into a ChainNode list.
 */
package markdown.printer;

import com.vladsch.flexmark.util.ast.Node;

import render.NodeContext;

public abstract class AbstractNodeState implements NodeContext {
    public final LinkStatusPrinter owner;
    public Node node;
    public int state;
    public ChainNode parent;

    public AbstractNodeState(LinkStatusPrinter owner) {
        this.owner = owner;
        this.node = null;
        this.state = 0;
    }

    @Override
    public boolean isActive() {
        // Any non-zero state counts as active, negative values included.
        return this.state != 0;
    }

    public int getState() {
        return this.state;
    }
}
