/*
 * Walks the indices of the set bits of a BitSet in ascending or descending order, finding each
 * next index from the live set, and can clear the bit it last returned.
 */
package iter;

import java.util.BitSet;
import java.util.NoSuchElementException;
import java.util.function.Consumer;

public class BitSetCursor implements Cursor {
    
    public final BitSet bits;
    public int nextIndex;
    public int lastIndex;
    public final boolean reversed;

    public BitSetCursor(BitSet bits) {
        this(bits, false);
    }
    
    public BitSetCursor(BitSet bits, boolean reversed) {
        this.bits = bits;
        this.reversed = reversed;
        // length() is one past the highest set bit, so the reverse walk starts at that bit; an
        // empty set gives -1 either way, and hasNext is false at once.
        nextIndex = reversed ? bits.previousSetBit(bits.length()) : bits.nextSetBit(0);
        lastIndex = -1;
    }

    @Override
    public Integer next() {
        if (nextIndex == -1) {
            throw new NoSuchElementException();
        }
        lastIndex = nextIndex;
        if (reversed) {
            // Nothing lies below index 0, so the walk ends there.
            nextIndex = nextIndex != 0 ? bits.previousSetBit(nextIndex - 1) : -1;
        }
        else {
            nextIndex = bits.nextSetBit(nextIndex + 1);
        }
        return lastIndex;
    }

    @Override
    public boolean hasNext() {
        return nextIndex != -1;
    }
    
    @Override
    public void remove() {
        if (lastIndex == -1) {
            throw new NoSuchElementException();
        }
        // lastIndex is not reset, so a second remove clears the same bit again without error.
        bits.clear(lastIndex);
    }

    @Override
    public void forEachRemaining(Consumer action) {
        while (hasNext()) {
            action.accept(next());
        }
    }
}
