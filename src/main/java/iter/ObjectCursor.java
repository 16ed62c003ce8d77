package iter;

/**
 * A cursor over the objects of an IndexedStore. It adds nothing beyond Cursor.
 */
public interface ObjectCursor extends Cursor {

}
