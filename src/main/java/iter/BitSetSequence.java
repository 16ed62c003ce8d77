/*
 * Iterable view of the set-bit indices of a BitSet; each iterator() call returns a new
 * BitSetCursor over the same BitSet.
 */
package iter;

import java.util.BitSet;

public class BitSetSequence implements Sequence {
    
    public final BitSet bits;
    public final boolean reversed;

    public BitSetSequence(BitSet array) {
        this(array, false);
    }
    
    public BitSetSequence(BitSet array, boolean reversed) {
        this.bits = array;
        this.reversed = reversed;
    }
    
    @Override
    public Cursor iterator() {
        return new BitSetCursor(bits, reversed);
    }
}
