package iter;

/**
 * Narrows iterator() to Cursor, so callers get the cursor type without a cast.
 */
public interface Sequence extends java.lang.Iterable {
    @Override
    public Cursor iterator();
}
