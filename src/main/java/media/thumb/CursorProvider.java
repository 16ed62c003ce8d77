package media.thumb;

import android.database.Cursor;
import android.net.Uri;

/**
 * Looks up the thumbnail row of a media URI; the first column of its first row is the file
 * path.
 */
public interface CursorProvider {

    Cursor query(Uri uri);
}
