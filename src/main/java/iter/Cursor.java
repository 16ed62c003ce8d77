/*
 * Raw Iterator type that every sequence in this package returns from iterator().
 */
package iter;

import java.util.Iterator;

public interface Cursor extends Iterator {
    
}
