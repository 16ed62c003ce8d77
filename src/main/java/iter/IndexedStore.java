/*
 * Indexed storage with removal by position and a modification counter that the cursors compare to
 * detect outside changes.
 */
package iter;

public interface IndexedStore {

    void removeAt(int index);

    int getModCount();

    Object get(int index);

    int size();
}
