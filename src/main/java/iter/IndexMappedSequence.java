/*
 * Pairs a store with a sequence of indices; each iterator() call wraps a fresh source cursor in an
 * IndexMappedCursor.
 */
package iter;

public class IndexMappedSequence implements Sequence {
    
    public final IndexedStore store;
    public final Sequence source;

    public IndexMappedSequence(IndexedStore store, Sequence sourceSequence) {
        this.store = store;
        this.source = sourceSequence;
    }

    @Override
    public ObjectCursor iterator() {
        return new IndexMappedCursor(store, source.iterator());
    }
}
