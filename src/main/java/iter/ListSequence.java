/*
 * Iterates a List by index, forward or backward, with -1 in index marking the end. Each iterator()
 * call returns a new cursor, and removal through it does nothing.
 */
package iter;

import java.util.List;
import java.util.NoSuchElementException;

public class ListSequence implements Sequence {

    public static class ListCursor implements Cursor {

        public final List list;
        public int index;
        public final boolean reversed;

        public ListCursor(List list, boolean reversed) {
            this.list = list;
            this.reversed = reversed;
            if (reversed) {
                // An empty list starts at -1, so hasNext is false at once.
                this.index = list.size() != 0 ? list.size() - 1 : -1;
            }
            else {
                this.index = list.size() != 0 ? 0 : -1;
            }
        }

        @Override
        public boolean hasNext() {
            return index != -1;
        }        

        @Override
        public Object next() {
            if (index == -1) {
                throw new NoSuchElementException();
            }
            Object current = list.get(index);
            if (index != -1) {
                if (reversed) {
                    // Stepping back from 0 gives -1, which ends the walk.
                    index--;
                }
                else {
                    // Uses the list's current size; for size 3 the indices are 0, 1, 2, then -1.
                    index = index == list.size() - 1 ? -1 : index + 1;
                }
            }
            return current;
        }

        /**
         * Left empty, so remove neither throws nor changes the list.
         */
        @Override
        public void remove() {
        }
    }
    
    public final List list;
    public final boolean reversed;

    public ListSequence(List list) {
        // The one-argument constructor iterates in reverse.
        this(list, true);
    }

    public ListSequence(List list, boolean reversed) {
        this.list = list;
        this.reversed = reversed;
    }

    @Override
    public Cursor iterator() {
        return new ListCursor(list, reversed);
    }
}
