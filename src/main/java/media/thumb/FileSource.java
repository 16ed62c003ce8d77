package media.thumb;

import java.io.File;

/**
 * File system access for ThumbStreamOpener, kept apart so it can be replaced.
 */
public class FileSource {

    public boolean exists(File file) {
        return file.exists();
    }

    public long length(File file) {
        return file.length();
    }

    public File get(String path) {
        return new File(path);
    }
}
