/*
 * Holds the mutable state of one download: source URL, the clientId that names the local file,
 * byte progress, expected size and a status code updated by Downloader's worker.
 */
package app.download;

public class DownloadTask {

    //初始状态
    public static final int STATUS_INIT = 0;
    //准备就绪状态
    public static final int STATUS_READY = 1;
    public static final int STATUS_PAUSED = 2;
    public static final int STATUS_ERROR = 3;
    public static final int STATUS_RUNNING = 4;
    public static final int STATUS_FINISH = 5;


    public String url;
    public String clientId;
    public long downloadedBytes;
    public long totalSize;
    public boolean finished = false;
    public int status = STATUS_INIT;

    public Runnable worker;

}
