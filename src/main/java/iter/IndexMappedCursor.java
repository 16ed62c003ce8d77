/*
 * Uses each int from a source cursor as an index into an IndexedStore and returns the element
 * there. It records the store's mod count and throws if the store changes other than through this
 * cursor's own remove.
 */
package iter;

import java.util.ConcurrentModificationException;
import java.util.NoSuchElementException;
import java.util.function.Consumer;

/**
 * Walks the store at the indices yielded by the source cursor.
 */
public class IndexMappedCursor implements ObjectCursor {

    public final IndexedStore store;
    public final Cursor source;
    /**
     * Index of the element last returned, or -1 before the first next() and after a remove().
     */
    public int current;
    public int modCount;
    
    public IndexMappedCursor(IndexedStore store, Cursor source) {
        this.store = store;
        this.source = source;
        current = -1;
        modCount = store.getModCount();
    }

    @Override
    public void forEachRemaining(Consumer action) {
        while (hasNext()) {
            action.accept(next());
        }
    }

    @Override
    public boolean hasNext() {
        return source.hasNext();
    }

    @Override
    public Object next() {
        if (modCount != store.getModCount()) {
            throw new ConcurrentModificationException();
        }
        // Unboxing cast, so the source must yield Integers, as BitSetCursor does.
        current = (int)source.next();
        return store.get(current);
    }

    @Override
    public void remove() {
        if (current == -1) {
            throw new NoSuchElementException();
        }
        if (modCount != store.getModCount()) {
            throw new ConcurrentModificationException();
        }
        
        store.removeAt(current);
        current = -1;
        // Resyncs so this cursor's own removal does not trip the check on the next call.
        modCount = store.getModCount();
    }
}
