/*
 * Downloads a URL to a local file on OkHttp's background thread and reports progress, success,
 * failure or cancellation through OnDownloadListener. One lazily created instance holds the client
 * and a single stop flag. stopDownload therefore affects whichever download is running, and each
 * new download call clears it. The file at filePath is deleted before writing and again on cancel;
 * name is only passed through to the listener.
 */
package com.solreto.note.recordPen.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 离线下载
 */
public class DownloadOfflineConfig {

    private String TAG = DownloadOfflineConfig.class.getSimpleName();
    private static DownloadOfflineConfig downloadOfflineConfig;
    private final OkHttpClient okHttpClient;
    /**
     * volatile because stopDownload writes it on the caller's thread while the read loop checks it
     * on an OkHttp thread.
     */
    private volatile boolean stopDownload = false;

    private DownloadOfflineConfig() {
        // Connect timeout is 60 seconds; the read timeout is 60 * 1000 * 60 ms, which is one hour.
        OkHttpClient build = new OkHttpClient().newBuilder()
                .connectTimeout(60 * 1000, TimeUnit.MILLISECONDS)
                .readTimeout(60 * 1000 * 60, TimeUnit.MILLISECONDS)
                .addInterceptor(HeaderInterceptorPut()).build();
        okHttpClient = build;
    }

    public static Interceptor HeaderInterceptorPut() {

        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {

                Request original = chain.request();
                // Request customization: add request headers

                Request.Builder requestBuilder = original.newBuilder();
                // Asks the server to close the connection after each response, so connections are
                // not kept for reuse.
                requestBuilder.addHeader("Connection", "close");
                Request request = requestBuilder.build();
                return chain.proceed(request);
            }
        };

    }

    public static DownloadOfflineConfig get() {
        // Created on the first call and reused after that.
        if (downloadOfflineConfig == null) {
            downloadOfflineConfig = new DownloadOfflineConfig();
        }
        return downloadOfflineConfig;
    }


    public void download(final String url, final String filePath, final String name, final OnDownloadListener listener) {

        final Request request = new Request.Builder().url(url).build();
        stopDownload = false;
        // enqueue returns at once; every listener callback then runs on an OkHttp worker thread,
        // so UI code must switch threads itself.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                //下载失败
                listener.onDownloadFailed(filePath, name);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;
                try {
                    is = response.body().byteStream();
                    // The stream is opened before this check, so the finally block also closes it
                    // on this failure path.
                    if (!response.isSuccessful()) {
                        listener.onDownloadFailed(filePath, name);
                        return;
                    }
                    // contentLength is -1 when the server sends no length, which makes the
                    // progress values negative.
                    long total = response.body().contentLength();
                    File file = new File(filePath);
                    if (file.exists()) {
                        file.delete();
                    }
                    fos = new FileOutputStream(file);
                    long sum = 0;
                    boolean needRemoveFile = false;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        // Progress is sum / total * 100 truncated, e.g. 2048 of 10000 bytes gives
                        // 20.
                        int progress = (int) (sum * 1.0f / total * 100);
                        //下载中
                        listener.onDownloading(progress, filePath, name);
                        // The flag is checked after each chunk of up to 2048 bytes is written, so
                        // cancellation takes effect within one read.
                        if (stopDownload) {
                            if (file.exists()) {
                                file.delete();
                            }
                            needRemoveFile = true;
                            break;
                        }
                        fos.flush();
                    }
                    fos.flush();
                    if (needRemoveFile) {
                        //下载取消
                        listener.onDownloadCancel(filePath, name);
                    } else {
                        //下载完成
                        listener.onDownloadSuccess(filePath, name);
                    }
                } catch (Exception e) {
                    // Any exception here, including one thrown by a listener callback, ends in
                    // onDownloadFailed.
                    e.printStackTrace();
                    listener.onDownloadFailed(filePath, name);
                } finally {
                    // Both streams are closed whatever the outcome, and close errors are ignored.
                    try {
                        if (is != null)
                            is.close();
                    } catch (IOException e) {
                    }
                    try {
                        if (fos != null)
                            fos.close();
                    } catch (IOException e) {
                    }
                }
            }
        });
    }

    public void stopDownload() {
        stopDownload = true;
    }

    /**
     * Each method gets the filePath and name passed to download, so one listener can tell
     * downloads apart.
     */
    public interface OnDownloadListener {

        /**
         * 下载成功
         */
        void onDownloadSuccess(String filePath, String name);

        /**
         * 下载进度
         */
        void onDownloading(int progress, String filePath, String name);

        /**
         * 下载失败
         */
        void onDownloadFailed(String filePath, String name);

        /**
         * 下载取消
         */
        void onDownloadCancel(String filePath, String name);
    }

}
