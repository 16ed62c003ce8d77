/*
 * Opens image streams and reads image orientation through content URIs. openStream asks the cursor
 * provider for a file path, read from the first column of the first row. It checks through the
 * file helper that the file exists and is not empty, then opens it through the resolver as a file
 * Uri. Each of these steps returns null when it finds nothing. getOrientation opens the given Uri
 * directly and hands the stream to the parser list with the shared array pool.
 */
package media.thumb;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Objects;

import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;

public class ThumbStreamOpener {
    /**
     * Shared helper used by the constructor that takes no FileSource.
     */
    public static final FileSource defaultFileHelper = new FileSource();
    public final List parsers;
    public final FileSource fileHelper;
    public final CursorProvider cursorProvider;
    public final ArrayPool arrayPool;
    public final ContentResolver resolver;

    public ThumbStreamOpener(List parsers, CursorProvider cursorProvider, ArrayPool arrayPool, ContentResolver contentResolver) {
        this(parsers, defaultFileHelper, cursorProvider, arrayPool, contentResolver);
    }

    public ThumbStreamOpener(List parsers, FileSource fileHelper, CursorProvider cursorProvider, ArrayPool arrayPool, ContentResolver contentResolver) {
        this.fileHelper = fileHelper;
        this.cursorProvider = cursorProvider;
        this.arrayPool = arrayPool;
        this.resolver = contentResolver;
        this.parsers = parsers;
    }

    public int getOrientation(Uri uri) {
        InputStream is = null;

        int result;
        try {
            is = this.resolver.openInputStream(uri);
            int orientation = com.bumptech.glide.load.ImageHeaderParserUtils.getOrientation(this.parsers, is, this.arrayPool);
            return orientation;
        } catch (IOException | NullPointerException e) {
            if (Log.isLoggable("ThumbStreamOpener", 3)) {
                Objects.toString(uri);
            }

            result = -1;
        } finally {
            // The stream is closed on every path, including after the early return, and errors
            // while closing are ignored.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ignored) {
                    ;
                }
            }

        }

        return result;
    }

    public InputStream openStream(Uri uri) throws FileNotFoundException {
        String filePath = this.getPathFromUri(uri);
        // Covers both a null path and an empty one.
        if (TextUtils.isEmpty(filePath)) {
            return null;
        } else {
            File file = this.fileHelper.get(filePath);
            if (!this.isValidFile(file)) {
                return null;
            } else {
                Uri fileUri = Uri.fromFile(file);

                try {
                    return this.resolver.openInputStream(fileUri);
                } catch (NullPointerException e) {
                    // Converts the NPE into the declared FileNotFoundException, keeping it as the
                    // cause and naming both Uris.
                    throw (FileNotFoundException) (new FileNotFoundException("NPE opening uri: " + uri + " -> " + fileUri)).initCause(e);
                }
            }
        }
    }

    public final String getPathFromUri(Uri uri) {
        Cursor cursor = null;

        try {
            cursor = this.cursorProvider.query(uri);
            // moveToFirst is false for an empty cursor, which leads to a null path.
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(0);
                return path;
            }
        } catch (SecurityException e) {
            if (Log.isLoggable("ThumbStreamOpener", 3)) {
                Objects.toString(uri);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }

        return null;
    }

    public final boolean isValidFile(File file) {
        // A file that exists but has length 0 is rejected.
        return !this.fileHelper.exists(file) ? false : 0L < this.fileHelper.length(file);
    }
}
