/*
 * Immutable singly linked list cell pairing an AstNode with the next cell.
 */
package markdown.printer;

import render.AstNode;

public class ChainNode {
    public final AstNode item;
    public final ChainNode next;

    public ChainNode(AstNode item, ChainNode next) {
        this.item = item;
        this.next = next;
    }
}
