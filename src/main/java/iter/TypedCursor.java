package iter;

/**
 * A cursor whose next() returns items of type T.
 */
public interface TypedCursor<T> extends Cursor {

    @Override
    T next();
}
