package app.util;

import java.io.File;

/**
 * Removes work files that are no longer needed.
 */
public class FileCleaner {

    /** Deletes the file at this path, if there is one. */
    public static void deleteFile(String path) {
        if (path == null) {
            return;
        }
        File file = new File(path);
        if (file.isFile()) {
            file.delete();
        }
    }
}
