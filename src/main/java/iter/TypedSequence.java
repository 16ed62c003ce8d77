/*
 * Sequence whose iterator() is narrowed again to TypedCursor, so implementers must return that
 * type.
 */
package iter;

public interface TypedSequence extends Sequence {
    @Override
    public TypedCursor iterator();
}
