/*
 * Iterable over an IndexedStore that returns a new IndexedCursor from each iterator() call,
 * forward unless built reversed.
 */
package iter;

public class IndexedSequence implements Sequence {

    public final IndexedStore store;
    public final boolean reversed;

    public IndexedSequence(IndexedStore store) {
        this(store, false);
    }

    public IndexedSequence(IndexedStore store, boolean reversed) {
        this.store = store;
        this.reversed = reversed;
    }

    @Override
    public ObjectCursor iterator() {
        return new IndexedCursor(store, reversed);
    }
}
