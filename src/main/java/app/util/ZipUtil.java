package app.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unzips a downloaded archive into a folder, reporting the bytes written so far. One unzip runs at a
 * time on the caller's thread; cancel() stops the one running.
 */
public class ZipUtil {

    private static volatile boolean cancelled = false;

    /**
     * Progress of an unzip. onProgress gets the total bytes written so far; onFinished comes once,
     * after every entry was written, and not when the unzip was cancelled.
     */
    public interface ProgressListener {
        void onProgress(long current);

        void onFinished();
    }

    /**
     * Extracts every entry of zipPath under destDir (folders are made as needed). An entry that
     * would land outside destDir, or a file with no entries, is refused with an IOException.
     */
    public static void unzip(String zipPath, String destDir, ProgressListener listener) throws IOException {
        cancelled = false;
        File dest = new File(destDir);
        if (!dest.exists() && !dest.mkdirs()) {
            throw new IOException("cannot create " + destDir);
        }
        String destPath = dest.getCanonicalPath() + File.separator;
        long written = 0;
        int entries = 0;
        byte[] buffer = new byte[8192];
        try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipPath)))) {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                if (cancelled) {
                    return;
                }
                entries++;
                File target = new File(dest, entry.getName());
                if (!target.getCanonicalPath().startsWith(destPath)) {
                    throw new IOException("entry outside the target folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    if (!target.isDirectory() && !target.mkdirs()) {
                        throw new IOException("cannot create " + target);
                    }
                    continue;
                }
                File parent = target.getParentFile();
                if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
                    throw new IOException("cannot create " + parent);
                }
                try (OutputStream out = new FileOutputStream(target)) {
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        if (cancelled) {
                            return;
                        }
                        out.write(buffer, 0, len);
                        written += len;
                        if (listener != null) {
                            listener.onProgress(written);
                        }
                    }
                }
            }
        }
        // A body that is no zip at all (an error page, say) reads as an archive without entries.
        if (entries == 0) {
            throw new IOException("not a zip archive: " + zipPath);
        }
        if (!cancelled && listener != null) {
            listener.onFinished();
        }
    }

    /** Stops the unzip that is running; what was written so far stays. */
    public static void cancel() {
        cancelled = true;
    }
}
