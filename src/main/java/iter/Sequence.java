package iter;

/**
 * Narrows iterator() to Cursor2, so callers get the cursor type without a cast.
 */
public interface Sequence extends java.lang.Iterable {
    @Override
    public Cursor2 iterator();
}
