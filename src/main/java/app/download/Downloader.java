/*
 * Runs file downloads one at a time on a single-thread pool and reports progress to registered
 * listeners. startDownload turns a RecordMessage into a DownloadTask, records it and queues a
 * DownloadWorker. The worker asks the server for the length, streams the body into the file chosen
 * by the task's clientId, and updates the task's bytes and status after each chunk. Listeners hear
 * of every change through notifyListeners: the first notice comes on the caller's thread, and
 * every later one on the pool thread.
 */
package app.download;

import com.solreto.note.AskApplication;
import com.solreto.note.recordPen.model.RecordMessage;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import app.util.FileUtils;

public class Downloader {

    /**
     * Volatile, so the double-checked locking in getInstance never hands another thread a partly
     * built object.
     */
    private static volatile Downloader instance;

    /**
     * Shared HTTP client for the workers; it is created lazily on the first run, which happens on
     * the single pool thread.
     */
    private OkHttpClient client;

    /**
     * Replaced on every startDownload, so it refers only to the most recently started task.
     */
    private DownloadTask currentTask;

    private List<DownloadListener> listeners = new ArrayList<>();

    /**
     * Keyed by the decimal string of the URL's hashCode; starting the same URL again replaces the
     * earlier entry, which keeps its first-insertion position.
     */
    private Map<String, DownloadTask> tasks = new LinkedHashMap<>();
    private ThreadPools.ThreadPool threadPool;

    private Downloader() {
        // The pool has one thread, so queued workers run strictly one after another in submission
        // order.
        threadPool = ThreadPools.getSinglePool();
    }

    public static Downloader getInstance() {
        if (instance == null) {
            synchronized (Downloader.class) {
                if (instance == null) {
                    instance = new Downloader();
                }
            }
        }
        return instance;
    }

    /**
     * Duplicates are ignored, so a listener registered twice is still called once per update.
     */
    public synchronized void addOnDownloadListener(DownloadListener l) {
        if (!listeners.contains(l)) {
            listeners.add(l);
        }
    }

    public synchronized void removeOnDownloadListener(DownloadListener l) {
        listeners.remove(l);
    }

    private void closeQuietly(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void startDownload(RecordMessage ai) {
        currentTask = createTask(ai);
        // Any URL whose hash equals an existing key overwrites that entry, including a different
        // URL that has the same hash.
        tasks.put("" + ai.getDownloadUrl().hashCode(), currentTask);

        // RUNNING is set before the worker is queued; the worker switches it to READY when it
        // actually starts.
        currentTask.status = DownloadTask.STATUS_RUNNING;
        notifyListeners(currentTask);
        DownloadWorker worker = new DownloadWorker(currentTask);
        currentTask.worker = worker;
        // If the pool's queue is full, the worker is dropped without error and the task stays
        // RUNNING.
        threadPool.execute(worker);
    }

    /**
     * Issues a separate GET only to read the body's declared length. On success it returns
     * OkHttp's value, which is -1 when the server gives none; on a failed response or an
     * IOException it returns 0. Callers use only positive results.
     */
    private long fetchContentLength(String url) {
        OkHttpClient client = new OkHttpClient();
        final Request request = new Request.Builder()
                .url(url)
                .build();
        Response response = null;

        try {
            response = client.newCall(request).execute();
            if (response != null && response.isSuccessful()) {
                long contentLength = response.body().contentLength();
                response.body().close();
                return contentLength;
            }
            if (response != null) {
                closeQuietly(response.body());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return 0;
    }


    /**
     * The path depends only on clientId, so two tasks with the same clientId write the same file.
     */
    public File getLocalFile(String clientId) {
        String wavFilePath = FileUtils.getFilePath(clientId, AskApplication.getContext());
        File wavFile = new File(wavFilePath);
        return wavFile;
    }

    private DownloadTask createTask(RecordMessage ai) {
        DownloadTask task = new DownloadTask();
        task.status = DownloadTask.STATUS_INIT;
        task.url = ai.getDownloadUrl();
        task.clientId = ai.getCliendId();
        // The cloud size is the starting estimate; the worker replaces it when the server reports
        // a positive length.
        task.totalSize = ai.getCloudFileSize();

        return task;
    }


    /**
     * Copies the list under the lock so listeners may add or remove themselves during callbacks;
     * the iteration itself runs without the lock.
     */
    private void notifyListeners(DownloadTask task) {
        List<DownloadListener> snapshot;
        synchronized (this) {
            snapshot = new ArrayList<>(listeners);
        }
        ListIterator<DownloadListener> listener = snapshot.listIterator();
        // An exception from one listener ends the loop and is swallowed, so later listeners miss
        // that update.
        try {
            while (listener.hasNext()) {
                final int finalTaskStatus = task.status;
                listener.next().onTaskUpdated(task);
            }
        } catch (Exception e) {
        }
    }


    private class DownloadWorker implements Runnable {

        private DownloadTask task;


        private DownloadWorker(DownloadTask task) {
            this.task = task;
        }

        @Override
        public void run() {
            // The task stays READY for the whole transfer; only FINISH, ERROR or a PAUSED status
            // set from outside change it.
            task.status = DownloadTask.STATUS_READY;
            if (client == null) {
                client = new OkHttpClient();
            }
            InputStream is = null;
            RandomAccessFile randomAccessFile = null;
            File file = getLocalFile(task.clientId);
            try {
                long downloadedLength = 0; // 下载的字节数
                // Any earlier partial file is removed, so every run starts from byte 0 and the
                // range header below always reads bytes=0-.
                if (file.exists()) {
                    file.delete();
                }
                notifyListeners(task);
                String downloadUrl = task.url;
                long threshSize = fetchContentLength(downloadUrl);
                if (threshSize > 0) {
                    task.totalSize = threshSize;
                }
                Request request = new Request.Builder()
                        .url(downloadUrl)
                        .addHeader("RANGE", "bytes=" + downloadedLength + "-")
                        .get()
                        .build();
                Response response = client.newCall(request).execute();
                if (response.isSuccessful()) {
                    is = response.body().byteStream();
                    randomAccessFile = new RandomAccessFile(file, "rw");
                    randomAccessFile.seek(downloadedLength); // 跳过已经下载的字节
                    // Reads in chunks of up to 102400 bytes and notifies once per chunk. A 5 MiB
                    // file therefore gives at least 52 progress notices, since a read may return
                    // fewer bytes.
                    byte[] b = new byte[102400];
                    int len;
                    while ((len = is.read(b)) != -1) {
                        randomAccessFile.write(b, 0, len);
                        downloadedLength += len;

                        task.downloadedBytes = downloadedLength;
                        notifyListeners(task);
                        // Pause is checked only between chunks. When another thread sets PAUSED,
                        // the worker sends one more notice and returns, leaving the partial file
                        // on disk with finished still false.
                        if (task.status == DownloadTask.STATUS_PAUSED) {
                            notifyListeners(task);
                            return;
                        }
                    }
                    task.finished = true;
                    task.status = DownloadTask.STATUS_FINISH;
                    notifyListeners(task);
                    String localFileName = task.clientId;
                } else {
                    // A non-success status deletes the file and marks ERROR; an IOException
                    // instead leaves on disk whatever was written.
                    closeQuietly(response.body());
                    file.delete();
                    task.status = DownloadTask.STATUS_ERROR;
                    notifyListeners(task);
                }
            } catch (IOException e) {
                e.printStackTrace();
                task.status = DownloadTask.STATUS_ERROR;
                notifyListeners(task);
            } finally {
                // Runs on every exit path, including the pause return.
                closeQuietly(is);
                closeQuietly(randomAccessFile);
            }

        }
    }


    /**
     * Called on the pool thread for every worker update, so implementations run off the thread
     * that started the download.
     */
    public interface DownloadListener {
        void onTaskUpdated(DownloadTask task);
    }

}
