package app.util;

import android.content.Context;

import com.solreto.note.AskApplication;
import com.solreto.note.recordPen.model.RecordMessage;
import com.solreto.note.recordPen.utils.FilePathUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * Where a recording's files live, and checks on them. Every recording keeps its files in the app's
 * private folder "record", named by its client id:
 * <ul>
 * <li>{@code <clientId>.raw}: the recording as the pen sent it (encoded);</li>
 * <li>{@code <clientId>.pcm}: the decoded PCM (16 kHz, 16 bit, mono);</li>
 * <li>{@code <clientId>.wav}: the PCM with a WAV header, for playing;</li>
 * <li>{@code <clientId>.mp3}: the MP3 that is played, uploaded, downloaded from the cloud or made
 * from an imported file.</li>
 * </ul>
 * The screens name the same file in several ways (getRawPath, getRecordFilePath, getRecordPath and
 * getRawRecordPath are one file; so are getDecodedPath, getDecodedPcmPath and getPcmFilePath; and
 * getMp3Path, getMp3FilePath, getLocalFile, getFilePath and getPrivateRecordPath).
 */
public class FileUtils {

    private static final String RECORD_DIR = "record";
    private static final String IMPORT_DIR = "import";

    private FileUtils() {
    }

    private static Context app() {
        return AskApplication.getContext();
    }

    /** The folder of the recordings' files, made when missing. */
    private static File recordDir(Context context) {
        File dir = new File(context.getApplicationContext().getFilesDir(), RECORD_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    private static String recordFile(Context context, String clientId, String extension) {
        return new File(recordDir(context), clientId + extension).getAbsolutePath();
    }

    /** True when the file exists and is not empty. */
    private static boolean hasContent(String path) {
        File file = new File(path);
        return file.isFile() && file.length() > 0;
    }

    // ---- the recording as the pen sent it

    public static String getRawRecordPath(String clientId) {
        return recordFile(app(), clientId, ".raw");
    }

    public static String getRawPath(String clientId) {
        return getRawRecordPath(clientId);
    }

    public static String getRecordFilePath(String clientId) {
        return getRawRecordPath(clientId);
    }

    public static String getRecordFilePath(String clientId, Context context) {
        return recordFile(context, clientId, ".raw");
    }

    public static String getRecordPath(String clientId) {
        return getRawRecordPath(clientId);
    }

    // ---- decoded PCM

    public static String getDecodedPcmPath(String clientId) {
        return recordFile(app(), clientId, ".pcm");
    }

    public static String getDecodedPath(String clientId) {
        return getDecodedPcmPath(clientId);
    }

    public static String getPcmFilePath(String clientId) {
        return getDecodedPcmPath(clientId);
    }

    // ---- WAV

    public static String getWavPath(String clientId) {
        return recordFile(app(), clientId, ".wav");
    }

    public static String getWavFilePath(String clientId) {
        return getWavPath(clientId);
    }

    // ---- MP3

    public static String getMp3Path(String clientId, Context context) {
        return recordFile(context, clientId, ".mp3");
    }

    public static String getMp3FilePath(String clientId, Context context) {
        return getMp3Path(clientId, context);
    }

    /** The MP3 of a local recording (an imported file is converted into it). */
    public static String getLocalFile(String clientId, Context context) {
        return getMp3Path(clientId, context);
    }

    /** The MP3 that a cloud recording is downloaded into. */
    public static String getFilePath(String clientId, Context context) {
        return getMp3Path(clientId, context);
    }

    public static String getFilePath(String clientId) {
        return getMp3Path(clientId, app());
    }

    public static String getPrivateRecordPath(String clientId, Context context) {
        return getMp3Path(clientId, context);
    }

    // ---- other folders

    /** A file in the cache folder for a file being imported; the caller adds the extension. */
    public static String getCacheFilePath(String fileName) {
        File dir = new File(app().getCacheDir(), IMPORT_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, fileName).getAbsolutePath();
    }

    /** The folder that recordings are copied into to be shared. */
    public static String getExportDir() {
        return FilePathUtil.getSharePath();
    }

    public static File getShareDir() {
        return new File(FilePathUtil.getSharePath());
    }

    /** The folder that firmware files are downloaded into. */
    public static String getDownloadPath() {
        return FilePathUtil.getOtaPath();
    }

    public static String getSaveDir() {
        return getDownloadPath();
    }

    // ---- checks

    public static boolean hasMp3File(RecordMessage message, Context context) {
        return hasContent(getMp3Path(message.getCliendId(), context));
    }

    public static boolean hasDecodedPcm(RecordMessage message) {
        return hasContent(getDecodedPcmPath(message.getCliendId()));
    }

    public static boolean hasDecodedFile(RecordMessage message) {
        return hasDecodedPcm(message);
    }

    /** Whether the recording is there as PCM, ready to be made into WAV or MP3. */
    public static boolean isPcmRecord(RecordMessage message) {
        return hasDecodedPcm(message);
    }

    public static boolean hasRawRecord(RecordMessage message) {
        return hasContent(getRawRecordPath(message.getCliendId()));
    }

    public static boolean hasRawFile(RecordMessage message) {
        return hasRawRecord(message);
    }

    public static boolean hasRecordFile(RecordMessage message) {
        return hasRawRecord(message);
    }

    /** Whether the recording is there as the pen sent it, still to be decoded. */
    public static boolean isEncodedRecord(RecordMessage message) {
        return hasRawRecord(message);
    }

    public static boolean hasPrivateRecordFile(RecordMessage message, Context context) {
        return hasMp3File(message, context);
    }

    /** Whether any of the recording's audio files is on the phone. */
    private static boolean hasLocalFile(RecordMessage message, Context context) {
        return hasMp3File(message, context) || hasDecodedPcm(message) || hasRawRecord(message)
                || hasContent(getWavPath(message.getCliendId()));
    }

    /**
     * Whether the record can be shown as it is: a cloud record always can; a local one needs its
     * audio on the phone.
     */
    public static boolean isValid(RecordMessage message) {
        return message.getFromCloud() == 1 || hasLocalFile(message, app());
    }

    /** A local record whose audio is on the phone: only the phone's copy can go. */
    public static boolean canDeleteOnlyLocal(RecordMessage message) {
        return message.getFromCloud() == 0 && hasLocalFile(message, app());
    }

    /** A cloud record that also has its audio on the phone: the phone's and the cloud's copy can go. */
    public static boolean canDeleteAll(RecordMessage message) {
        return message.getFromCloud() == 1 && hasLocalFile(message, app());
    }

    /** A record with the pen's own file on the phone: the pen's and the phone's copy can go. */
    public static boolean canDeletePenAll(RecordMessage message, Context context) {
        return hasContent(recordFile(context, message.getCliendId(), ".raw"));
    }

    /** Deletes every audio file of the recording from the phone. */
    public static void deleteRecordFile(String clientId, Context context) {
        for (String extension : new String[]{".raw", ".pcm", ".wav", ".mp3"}) {
            new File(recordFile(context, clientId, extension)).delete();
        }
    }

    /** Copies a file; a failure is logged and leaves the target incomplete. */
    public static void copyFile(File source, File target) {
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** A size for people, for example "532 B", "1.2 KB", "3.45 MB". */
    public static String formatFileSize(long size) {
        if (size < 1024) {
            return size + " B";
        } else if (size < 1024L * 1024) {
            return String.format(Locale.US, "%.1f KB", size / 1024.0);
        } else if (size < 1024L * 1024 * 1024) {
            return String.format(Locale.US, "%.2f MB", size / (1024.0 * 1024));
        }
        return String.format(Locale.US, "%.2f GB", size / (1024.0 * 1024 * 1024));
    }

    public static String formatSize(long size) {
        return formatFileSize(size);
    }
}
