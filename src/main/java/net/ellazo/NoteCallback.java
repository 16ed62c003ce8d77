/*
 * Marker interface that extends ResultCallback without adding members.
 */
package net.ellazo;

import com.solreto.note.core.ResultCallback;

public interface  NoteCallback extends ResultCallback{

}
