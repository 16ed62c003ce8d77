/*
 * Iterates a slice of an object array, forward or backward, without copying it. Each iterator()
 * call returns a new cursor that starts at the slice's edge.
 */
package iter;

import java.util.NoSuchElementException;

public class ArraySequence implements Sequence {
    
    /**
     * Does not override remove, so the Iterator default applies and removal through it throws
     * UnsupportedOperationException.
     */
    public static class ArrayCursor implements Cursor {
        
        public final Object [] items;
        
        public final int start;
        public final int end;
        
        public final boolean reversed;
        
        public int position;

        public ArrayCursor(Object [] array, int start, int end, boolean reversed) {
            this.reversed = reversed;
            items = array;
            this.start = start;
            this.end = end;
            // Forward, position is the next index to read; reversed, it is one past it and next()
            // pre-decrements, so both directions cover [start, end). With start 1, end 4 and
            // reversed set, it yields items[3], items[2], items[1].
            position = reversed ? end : start;
        }
        
        @Override
        public boolean hasNext() {
            return reversed ? position > start : position < end;
        }

        @Override
        public Object next() {
            if (!hasNext()) {
                throw new NoSuchElementException();
            }
            return reversed ? items[--position] : items[position++];
        }
    }
    
    public final Object [] items;
    public final int start;
    public final int end;
    public final boolean reversed;

    public ArraySequence(Object [] items) {
        // Whole array, forward.
        this(items, 0, items.length, false);
    }
    
    public ArraySequence(Object [] items, int start, int end, boolean reversed) {
        this.items = items;
        // The bounds are clamped to the array, but start above end is left as is; the cursor then
        // has no elements in either direction.
        this.start = Math.max(start, 0);
        this.end = Math.min(end, items.length);
        this.reversed = reversed;
    }
    
    @Override
    public Cursor iterator() {
        return new ArrayCursor(items, start, end, reversed);
    }
}
