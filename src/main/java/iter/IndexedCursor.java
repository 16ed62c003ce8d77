/*
 * Walks an IndexedStore by position, first to last or last to first, with -1 in cursor meaning
 * nothing is left. It records the store's mod count and throws ConcurrentModificationException
 * when the store changes other than through this cursor's own remove.
 */
package iter;

import java.util.ConcurrentModificationException;
import java.util.NoSuchElementException;
import java.util.function.Consumer;

public class IndexedCursor implements ObjectCursor {

    public final IndexedStore store;
    public int cursor;
    public int lastIndex;
    public int modCount;
    public final boolean reversed;

    public IndexedCursor(IndexedStore store) {
        this(store, false);
    }

    public IndexedCursor(IndexedStore store, boolean reversed) {
        this.store = store;
        this.reversed = reversed;
        // An empty store gives -1 directly when reversed, and 0 when forward, which the check
        // below turns into -1.
        this.cursor = reversed ? store.size() - 1 : 0;
        if (cursor >= store.size()) {
            cursor = -1;
        }
        lastIndex = -1;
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
        return cursor != -1;
    }

    @Override
    public Object next() {
        if (modCount != store.getModCount()) {
            throw new ConcurrentModificationException();
        }

        int i = cursor;
        if (i == -1) {
            throw new NoSuchElementException();
        }
        lastIndex = i;
        if (reversed) {
            cursor = i > 0 ? i - 1 : -1;
        }
        else {
            // Compares with the current size, so the last index ends the walk; a store of size 3
            // yields 0, 1, 2, then cursor becomes -1.
            cursor = cursor == store.size() - 1 ? -1 : cursor + 1;
        }
        return store.get(lastIndex);
    }

    @Override
    public void remove() {
        if (lastIndex == -1) {
            throw new NoSuchElementException();
        }
        if (modCount != store.getModCount()) {
            throw new ConcurrentModificationException();
        }

        store.removeAt(lastIndex);
        // Forward, cursor moves back to lastIndex, where the following element lands if removeAt
        // shifts later elements down; removing index 1 with cursor at 2 sets it to 1. Reversed,
        // cursor already points below the removed index.
        if (!reversed && cursor != -1) {
            cursor = lastIndex;
        }
        // Reset so a second remove without a next() in between throws.
        lastIndex = -1;
        modCount = store.getModCount();
    }
}
