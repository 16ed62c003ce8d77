/*
 * Declares an empty interface with no methods or constants to implement.
 */
package com.solreto.note.core;

public interface ApiMarker {
}
