package render;

import com.vladsch.flexmark.util.ast.Node;

/**
 * One entry of a chain of rendered nodes: the flexmark node it stands for.
 */
public class AstNode {

    public final Node node;

    public AstNode(Node node) {
        this.node = node;
    }
}
