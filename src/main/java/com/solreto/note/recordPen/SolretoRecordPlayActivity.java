/*
 * Plays one recording's remote player page in a WebView and, on request from that page's
 * JavaScript, turns the recording into an MP3 and uploads it to OSS. The audio path runs raw file,
 * then decodeAudio on a worker thread writing PCM, then the handler's HANDLER_DECODE_COMPLETED
 * case, then convertToMp3 through FFmpegKit, then uploadToOss. processRecord enters that chain at
 * the latest stage whose file already exists. Sharing runs ShareDialog, then shareRecord, then the
 * presenter request, then onSuccess2 and handleShareBean, which copies text, exports a document or
 * downloads audio. A bundled local page stays visible until the remote player loads without error;
 * bindEvents needs the views from initViews and the recordMessage and presenter from initData.
 */
package com.solreto.note.recordPen;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.FileProvider;

import com.actions.asc.jni.ASCDecoder;
import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSAuthCredentialsProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.OSSResult;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.arthenica.ffmpegkit.FFmpegKit;
import com.arthenica.ffmpegkit.FFmpegKitConfig;
import com.arthenica.ffmpegkit.FFmpegSession;
import com.arthenica.ffmpegkit.FFmpegSessionCompleteCallback;
import com.arthenica.ffmpegkit.Log;
import com.arthenica.ffmpegkit.LogCallback;
import com.arthenica.ffmpegkit.ReturnCode;
import com.arthenica.ffmpegkit.Statistics;
import com.arthenica.ffmpegkit.StatisticsCallback;
import com.solreto.note.AskApplication;
import com.solreto.note.R;
import com.solreto.note.core.BaseActivity;
import com.solreto.note.core.model.BaseModel;
import com.solreto.note.recordPen.model.RecordMessage;
import com.solreto.note.recordPen.model.ShareBean;
import com.solreto.note.recordPen.model.UploadCompressMode;
import com.solreto.note.recordPen.newUI.ui.RechargeMemberActivity;
import com.solreto.note.recordPen.presenter.imp.AllRecordFragmentPresenter;
import com.solreto.note.recordPen.service.RecordPenService;
import com.solreto.note.recordPen.utils.FilePathUtil;

import app.dialog.ShareDialog;
import app.download.DownloadTask;
import app.download.Downloader;
import app.storage.MessageDatabaseHelper;
import app.util.CommonUtil;
import app.util.DocumentExporter;
import app.util.FileCleaner;
import app.util.FileUtils;
import app.util.PrefsHelper;
import app.util.ToastUtil;

import api.ApiConfig;
import config.AppConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;

/**
 * Implements Downloader.DownloadListener so onTaskUpdated sees download progress; the listener is
 * added in bindEvents and removed in onDestroy.
 */
public class SolretoRecordPlayActivity extends BaseActivity implements Downloader.DownloadListener {
    String TAG = SolretoRecordPlayActivity.class.getSimpleName();
    /**
     * Read from the "recordMessage" intent extra; its client id keys every raw, decoded, MP3 and
     * WAV path used below.
     */
    private RecordMessage recordMessage;
    private MessageDatabaseHelper fileStorage = null;

    private WebView webView;
    /**
     * Shows the bundled default page and is hidden only after the remote player finishes loading
     * without a player-URL error.
     */
    private WebView localWebView;
    /**
     * Holds the last player URL built by initWebView.
     */
    private String webUrl = "";
    /**
     * Reset in onPageStarted, set in onReceivedError for the player URL only, and read in
     * onPageFinished to choose which WebView is visible.
     */
    private boolean pageError = false;
    AllRecordFragmentPresenter presenter;
    /**
     * Assigned on a background thread in initOss, so it stays null until that thread has run.
     */
    public OSS ossClient;
    /**
     * Latest upload handle; onDestroy cancels it, and a decode error finishes the activity only
     * when it is null or completed.
     */
    OSSAsyncTask uploadTask;
    /**
     * Chosen export format: 1 gives .txt, 2 gives .md and 3 gives .docx in handleShareBean.
     */
    private int shareFormat;

    /**
     * The dialog callback stores type and format before calling shareRecord, because shareRecord,
     * onSuccess2 and handleShareBean all read these fields later.
     */
    private void showShareDialog() {
        ShareDialog dialog = new ShareDialog(this, (type, format) -> {
            this.shareType = type;
            this.shareFormat = format;
            shareRecord();
        });
        // String concatenation turns a null name into the text "null" instead of passing null to
        // setTitle.
        dialog.setTitle("" + recordMessage.getName());
        dialog.show();
    }

    /**
     * Uploads the MP3 for the current client id and keeps the returned task so onDestroy and the
     * decode error path can check or cancel it.
     */
    private void uploadToOss() {
        String localPath = FileUtils.getMp3Path(recordMessage.getCliendId(), AskApplication.getContext());
        uploadTask = presenter.uploadRecordFile(ossClient, recordMessage, localPath, false, new OSSProgressCallback() {

            @Override
            public void onProgress(Object o, long currentSize, long totalSize) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
            }
        }, new OSSCompletedCallback() {
            @Override
            public void onSuccess(OSSRequest request, OSSResult result) {
                // The casts assume the presenter started a put-object upload; any other request or
                // result type would throw ClassCastException here.
                handleResult((PutObjectRequest) request, (PutObjectResult) result);
            }

            // A client exception means a local failure such as a network problem, a service
            // exception means the server answered with an error; either may be null.
            private void handleError(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // 请求异常
                if (clientExcepion != null) {
                    // 本地异常如网络异常等
                    clientExcepion.printStackTrace();

                }
                if (serviceException != null) {
                    // 服务异常
                    serviceException.getErrorCode();
                    serviceException.getRequestId();
                    serviceException.getHostId();
                    serviceException.getRawMessage();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                    }
                });

            }

            // Reads the upload result, including the body returned by the server callback, if one
            // was configured.
            private void handleResult(PutObjectRequest request, PutObjectResult result) {
                result.getETag();
                result.getRequestId();

                String serverCallbackReturnBody = result.getServerCallbackReturnBody();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
            }

            @Override
            public void onFailure(OSSRequest request, ClientException clientExcepion, ServiceException serviceException) {
                handleError((PutObjectRequest) request, clientExcepion, serviceException);
            }

        });

    }

    /**
     * Checks stages from last to first so finished work is not redone: an existing MP3 goes
     * straight to upload, a decoded PCM file goes to conversion then upload, and only a raw file
     * starts the full decode chain; with none of them the user sees a toast.
     */
    private void processRecord() {
        if (FileUtils.hasMp3File(recordMessage, AskApplication.getContext())) {
            uploadToOss();
            return;
        }
        if (FileUtils.hasDecodedFile(recordMessage)) {
            convertToMp3();
            return;
        }
        if (FileUtils.hasRawFile(recordMessage)) {
            startDecode();
            return;
        }
        ToastUtil.getInstance().show(this, getString(R.string.text_The_recording_file_does_not_exist));
    }

    /**
     * Appends samples as 16-bit little-endian, 2 bytes each, so 160 samples add 320 bytes;
     * prepareOutputFile must truncate the file before the first call.
     */
    private void writePcmToFile(String filePath, short[] pcmData) {
        try {
            // 创建一个ByteBuffer，大小为short数组的字节数
            ByteBuffer byteBuffer = ByteBuffer.allocate(pcmData.length * 2);
            // asShortBuffer().put does not move the ByteBuffer's own position, so the write below
            // sends the whole buffer from byte 0.
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);

            // 将short数组的数据放入ByteBuffer
            byteBuffer.asShortBuffer().put(pcmData);

            // 获取FileChannel
            File file = new File(filePath);
            // Opened in append mode so each decoded block extends the same file.
            FileChannel fileChannel = new FileOutputStream(file, true).getChannel();

            // 将ByteBuffer的数据写入FileChannel
            fileChannel.write(byteBuffer);

            // 关闭文件
            fileChannel.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts the decoded PCM file into the MP3 that uploadToOss reads, and starts the upload
     * itself once FFmpeg succeeds.
     */
    private void convertToMp3() {
        long uploadStartTime = System.currentTimeMillis();
        String clientId = recordMessage.getCliendId();
        String pcmPath = FileUtils.getDecodedPath(clientId);
        String outputPath = FileUtils.getMp3Path(clientId, SolretoRecordPlayActivity.this);
        File file = new File(outputPath);
        // Removes an MP3 from an earlier run so it is not left in place if this conversion fails
        // before writing.
        if (file.exists()) {
            new File(outputPath).delete();
        }
        // Stops before starting FFmpeg when the activity is closing, because the completion path
        // would start an upload.
        if (isFinishing()){
            return;
        }
         // Both callbacks are global FFmpegKitConfig settings, registered again on each
         // conversion; they only read values into locals.
         FFmpegKitConfig.enableLogCallback(new LogCallback() {
            @Override
            public void apply(Log log) {
                String message = log.getMessage();
            }
        });

        FFmpegKitConfig.enableStatisticsCallback(new StatisticsCallback() {
            @Override
            public void apply(Statistics statistics) {
                String stats = String.format(
                        "frame: %d, time: %f",
                        statistics.getVideoFrameNumber(),
                        statistics.getTime());
            }
        });
        // Options before -i describe the headerless PCM input (format, one channel, 16000 Hz);
        // options after it set the MP3 output to libmp3lame, 16000 Hz, mono, 64000 bit/s, and -y
        // lets FFmpeg overwrite the output.
        String command = String.format(
                "-hide_banner -y -f s16be -ac 1 -ar 16000 -acodec pcm_s16le -i %s " +
                        "-c:a libmp3lame -ar 16000 -ac 1 -ab 64000 %s",
                pcmPath, outputPath);
        // executeAsync returns at once; the completion callback runs on an FFmpegKit thread, so
        // uploadToOss is started from that thread.
        FFmpegKit.executeAsync(
                command,
                new FFmpegSessionCompleteCallback() {
                    @Override
                    public void apply(FFmpegSession session) {
                        final ReturnCode returnCode = session.getReturnCode();
                        final String failStackTrace = session.getOutput();
                        long uploadEndTime = System.currentTimeMillis();
                        // Elapsed time is measured from the start of convertToMp3, including the
                        // file deletion above.
                        long timeTaken = (uploadEndTime - uploadStartTime);
                        // The upload starts only when the session succeeds and the activity
                        // is not finishing.
                        if (ReturnCode.isSuccess(returnCode) && SolretoRecordPlayActivity.this != null && !SolretoRecordPlayActivity.this.isFinishing()) {
                            uploadToOss();
                        }
                    }
                }
        );
    }

    @Override
    public void onFailure2(int requestCode, String data, int status) {
        super.onFailure2(requestCode, data, status);
    }


    /**
     * Codes the decode thread posts to the handler below, which carries out the follow-up work on
     * the main thread.
     */
    private static final int HANDLER_PROGRESS = 100;
    private static final int HANDLER_DECODE_COMPLETED = 101;
    private static final int HANDLER_DECODE_ERROR = 102;

    /**
     * Dispatches on shareType: 1, 2 and 6 copy content, summary or conspectus to the clipboard; 4,
     * 5 and 7 export summary, content or conspectus as a file; 3 downloads the audio.
     */
    private void handleShareBean(ShareBean shareBean) {
        if (shareBean != null) {
            if (shareType == 1) {
                dismissDialogs();
                CommonUtil.copyToClipboard(shareBean.getContent());
            } else if (shareType == 2) {
                dismissDialogs();
                CommonUtil.copyToClipboard(shareBean.getSummary());
            } else if (shareType == 4) {
                // Starts from the docx text; if shareFormat is not 1 to 3 the path stays "" and
                // that pair is passed to exportDocument unchanged.
                String content = shareBean.getSummary_docx();
                String path = "";
                if (shareFormat == 1) {
                    // The path joins the share directory, the record name and the extension; a
                    // record named "Meeting" with format 2 gives the share path plus "Meeting.md".
                    path = FilePathUtil.getSharePath() + recordMessage.getName() + ".txt";
                    content = shareBean.getSummary_txt();
                } else if (shareFormat == 2) {
                    path = FilePathUtil.getSharePath() + recordMessage.getName() + ".md";
                    content = shareBean.getSummary_markdown();
                } else if (shareFormat == 3) {
                    path = FilePathUtil.getSharePath() + recordMessage.getName() + ".docx";
                    content = shareBean.getSummary_docx();
                }
                exportDocument(content, path, shareFormat);
            } else if (shareType == 5) {
                String content = shareBean.getContent_docx();
                String path = "";
                if (shareFormat == 1) {
                    path = FilePathUtil.getSharePath() + recordMessage.getName() + ".txt";
                    content = shareBean.getContent_txt();
                } else if (shareFormat == 2) {
                    path = FilePathUtil.getSharePath() + recordMessage.getName() + ".md";
                    content = shareBean.getContent_markdown();
                } else if (shareFormat == 3) {
                    path = FilePathUtil.getSharePath() + recordMessage.getName() + ".docx";
                    content = shareBean.getContent_docx();
                }
                exportDocument(content, path, shareFormat);
            } else if (shareType == 3) {
                // The audio link is stored on recordMessage because Downloader receives that
                // object; completion is handled in onTaskUpdated.
                recordMessage.setDownloadUrl(shareBean.getAudioLink());
                startDownload();
            } else if (shareType == 6) {
                dismissDialogs();
                CommonUtil.copyToClipboard(shareBean.getConspectus());
            } else if (shareType == 7) {
                // Unlike types 4 and 5 there is no docx default, so an unmatched format leaves
                // both content and path as "".
                String content = "";
                String path = "";
                if (shareFormat == 1) {
                    path = FilePathUtil.getSharePath() + recordMessage.getName() + ".txt";
                    content = shareBean.getConspectus_txt();
                } else if (shareFormat == 2) {
                    path = FilePathUtil.getSharePath() + recordMessage.getName() + ".md";
                    content = shareBean.getConspectus_markdown();
                } else if (shareFormat == 3) {
                    path = FilePathUtil.getSharePath() + recordMessage.getName() + ".docx";
                    content = shareBean.getConspectus_docx();
                }
                exportDocument(content, path, shareFormat);
            }
        } else {
            // A missing share payload shows a hint and closes the waiting dialog opened in
            // shareRecord.
            ToastUtil.getInstance().show(this, getErrorMessage(R.string.text_share_content_empty_hint));
            dismissDialogs();
        }
    }

    //通讯消息的处理
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_PROGRESS:
                    try {
                        // arg1 is the byte offset reached in the raw file; offset 5000 of
                        // totalBytes 20000 gives p 0.25 and progress 25.
                        int offset = msg.arg1;
                        if (offset < 0 || totalBytes <= 0) {
                            //分包数据下载中
                        } else {
                            float p = offset * 1.0f / totalBytes;
                            int progress = Math.round(p * 100);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case HANDLER_DECODE_COMPLETED:
                    // Clears the decoding guard, stops the recording that startDecode suspended,
                    // and deletes the raw file, since the decoded PCM now stands in for it in
                    // processRecord.
                    decoding = false;
                    RecordPenService.getService().stopRecording();
                    //删除原生pcm文件
                    File rawFile = new File(FileUtils.getRawPath(recordMessage.getCliendId()));
                    rawFile.delete();
                    // The mode object is the one decodeAudio builds with (false, false).
                    UploadCompressMode mode = (UploadCompressMode) msg.obj;
                    convertToMp3();
                    break;
                case HANDLER_DECODE_ERROR:
                    // Deletes the partial decoded file so processRecord does not later treat it as
                    // a finished decode.
                    if (recordMessage != null) {
                        FileCleaner.deleteFile(FileUtils.getDecodedPath(recordMessage.getCliendId()));
                    }
                    decoding = false;
                    // Keeps the activity open while an upload is still running.
                    if (uploadTask == null || uploadTask.isCompleted()) {
                        finish();
                    }
                    break;
            }
        }
    };

    /**
     * Set by the share dialog callback and read by shareRecord, onSuccess2 and handleShareBean.
     */
    private int shareType;
    /**
     * Tags the presenter's share request so onSuccess2 can tell its response apart.
     */
    private final int shareRequestCode = 88541;

    /**
     * Exposed as "Android" to both WebViews; WebView calls these methods on a background thread,
     * so each one that touches UI or file work posts it with runOnUiThread.
     */
    public class JsBridge {
        private Context context;

        public JsBridge(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public String showToast(String toast) {
            if (!isFinishing()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        processRecord();
                    }
                });
            }
            return "开始上传数据到oss";
        }

        @JavascriptInterface
        public void backPage() {
            // Closes the player screen when the page asks to go back.
            finish();
        }


        @JavascriptInterface
        public void goToTopUp() {
            // openRechargeActivity moves to the UI thread itself, so no posting is needed here.
            openRechargeActivity();
        }

        @JavascriptInterface
        public void uploadAudio() {
            if (!isFinishing()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        processRecord();
                    }
                });
            }

        }

        @JavascriptInterface
        public void shareInfo() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showShareDialog();
                }
            });
        }
    }

    @Override
    public void bindEvents() {
        initOss();
        initLocalWebView();
        initWebView();

        Downloader.getInstance().addOnDownloadListener(this);


    }

    @Override
    public void initData() {
        recordMessage = (RecordMessage) getIntent().getSerializableExtra("recordMessage");
        fileStorage = new MessageDatabaseHelper(AskApplication.getInstance());
        presenter = new AllRecordFragmentPresenter(this);

        rechargeLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // 在这里处理充值活动返回的结果
                    initWebView();
                });
    }

    private ActivityResultLauncher<Intent> rechargeLauncher;

    /**
     * Called from JsBridge on a WebView thread, so the launch is posted to the UI thread.
     */
    private void openRechargeActivity() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(SolretoRecordPlayActivity.this, RechargeMemberActivity.class);
                rechargeLauncher.launch(intent);
            }
        });
    }

    /**
     * Builds the OSS client with a credential provider that fetches tokens from
     * ApiConfig.ossAuthUrl, 15-second connection and socket timeouts, at most 5 concurrent
     * requests and 2 retries.
     */
    private void initOss() {
        OSSLog.enableLog();
        //阿里云客户端
        String stsServer = ApiConfig.ossAuthUrl;
        OSSCredentialProvider credentialProvider = new OSSAuthCredentialsProvider(stsServer);

        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000); // 连接超时，15秒
        conf.setSocketTimeout(15 * 1000); // socket超时，15秒
        conf.setMaxConcurrentRequest(5); // 最大并发请求数，5个
        conf.setMaxErrorRetry(2); // 失败后最大重试次数，2次

        // The client is created on a new thread, so ossClient is only set once that thread has
        // run.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String endpoint = ApiConfig.BASE_URL;
                ossClient = new OSSClient(getApplicationContext(), endpoint, credentialProvider, conf);

            }
        });
        thread.start();

    }

    /**
     * Configures the local placeholder WebView with no cache, cleared history and form data, DOM
     * storage, JavaScript and the bridge, then loads the bundled default page from assets.
     */
    private void initLocalWebView() {
        WebSettings webSettings = localWebView.getSettings();

        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        localWebView.clearCache(true);
        localWebView.clearHistory();
        localWebView.clearFormData();
        webSettings.setDomStorageEnabled(true);
        // This static setting applies to every WebView in the process, not only this one.
        WebView.setWebContentsDebuggingEnabled(true);
        webSettings.setJavaScriptEnabled(true); // 启用 JavaScript

        // 添加 JavaScript 接口类
        JsBridge js = new JsBridge(SolretoRecordPlayActivity.this);
        localWebView.addJavascriptInterface(js, "Android");
        localWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                String message = consoleMessage.message(); // 获取控制台消息内容
                int lineNumber = consoleMessage.lineNumber(); // 获取消息发生的行号
                String sourceID = consoleMessage.sourceId(); // 获取消息来源的文件和位置
                ConsoleMessage.MessageLevel messageLevel = consoleMessage.messageLevel(); // 获取消息级别
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int progress) {

            }
        });
        localWebView.loadUrl("file:///android_asset/c06/default.html");
    }

    /**
     * Configures the remote player WebView the same way as the local one, adds load and error
     * handling, then loads the player URL; it is called again after the recharge screen returns.
     */
    private void initWebView() {
        WebSettings webSettings = webView.getSettings();
/*// 设置强制不缓存
// LOAD_NO_CACHE 强制不使用缓存
// LOAD_DEFAULT 根据缓存机制决定是否从网络上取数据
// LOAD_CACHE_ELSE_NETWORK 只要本地有，无论是否过期，或者no-cache ，都使用缓存中的数据
// LOAD_CACHE_ONLY 只使用缓存中的数据*/
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.clearCache(true);
        webView.clearHistory();
        webView.clearFormData();
        webSettings.setDomStorageEnabled(true);
        WebView.setWebContentsDebuggingEnabled(true);
        webSettings.setJavaScriptEnabled(true); // 启用 JavaScript

        // 添加 JavaScript 接口类
        JsBridge js = new JsBridge(SolretoRecordPlayActivity.this);
        webView.addJavascriptInterface(js, "Android");
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                String message = consoleMessage.message(); // 获取控制台消息内容
                int lineNumber = consoleMessage.lineNumber(); // 获取消息发生的行号
                String sourceID = consoleMessage.sourceId(); // 获取消息来源的文件和位置
                ConsoleMessage.MessageLevel messageLevel = consoleMessage.messageLevel(); // 获取消息级别
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }
        });


        webView.setWebViewClient(new WebViewClient() {


            // With no player error the remote page replaces the local one; with an error the
            // remote view is hidden and the local page stays visible.
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (!pageError) {
                    webView.setVisibility(View.VISIBLE);
                    localWebView.setVisibility(View.GONE);
                } else {
                    webView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Clears the flag for each new load so an error from an earlier load does not hide
                // a good page.
                pageError = false;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // 检查返回的url是否是需要处理的url
                //判断是c06页面出错
                String requestUrl = request.getUrl().toString();
                if (!TextUtils.isEmpty(requestUrl)) {
                    // Only failures of the player URL itself, in either the "/player?fileId=" or
                    // "/player/?fileId=" form, set the flag; failures of other resources leave the
                    // page shown.
                    if (requestUrl.startsWith(ApiConfig.BASE_URL + "/player?fileId=") || requestUrl.startsWith(ApiConfig.BASE_URL + "/player/?fileId=")) {
                        pageError = true;
                    }
                }
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
            }


            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 证书错误时取消加载
                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                // Returning true reports the renderer loss as handled, so the app process is not
                // killed; the WebView whose renderer died cannot be used for further loads.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    boolean crashed = detail.didCrash();

                    //return true to indicate you handled the exception, otherwise app will crash
                    return true;
                } else {
                    return super.onRenderProcessGone(view, detail);
                }
            }
        });


        // 加载您的 HTML 文件或者网页
        String language = PrefsHelper.getString("askSpName", "defaultLanguage");
        // The parameters are encoded before they are joined into the query string, and isDomestic
        // is always 1. The same URL is also kept in webUrl.
        String c06Url = ApiConfig.BASE_URL + "/player?fileId=" + Uri.encode(recordMessage.getCliendId()) + "&recordType=" + recordMessage.getType() + "&title=" + Uri.encode(recordMessage.getName()) + "&lang=" + Uri.encode(language) + "&isDomestic=" + 1;

        webUrl = c06Url;
        webView.loadUrl(c06Url);
    }


    @Override
    public int getLayoutId(Bundle savedInstanceState) {
        return R.layout.ac_solreto_record_play;
    }

    /**
     * Guards against two decodes at once; set true in startDecode and cleared by the handler on
     * completion or error.
     */
    private volatile boolean decoding = false;
    /**
     * Length of the raw file, set by the decode thread and read by the handler to turn offsets
     * into percentages.
     */
    private long totalBytes = 0;
    /**
     * When true, the decode loop posts HANDLER_DECODE_ERROR at its next pass and stops.
     */
    private volatile boolean decodeCancelled = false;

    /**
     * Reads the raw file in blocks of blockSize * 2 bytes, turns each into blockSize little-endian
     * shorts, decodes them with the ASCDecoder and appends the PCM; with blockSize 256 each read
     * is 512 bytes, giving 256 shorts, or 255 after the header short is dropped.
     */
    private void decodeAudio(final String clientId, final ASCDecoder decoder, final int
            blockSize) {
        long decodeStartTime = System.currentTimeMillis();
        String appName = AppConstants.appName;

        byte[] buffer = new byte[blockSize * 2];
        RandomAccessFile rawaudio = null;
        try {
            // Get the input file
            String rawfile = FileUtils.getRawPath(clientId);
            File ascFile = new File(rawfile);
            // Recorded before the loop so the first progress message already has a total.
            totalBytes = ascFile.length();
            rawaudio = new RandomAccessFile(ascFile, "r");
            int offset = 0;
            int readSize = blockSize * 2;
            int pcmSize = 0;
            // Truncates earlier output first, which is needed because writePcmToFile only appends.
            String decodePath = prepareOutputFile(clientId);
            while (true) {
                if (decodeCancelled) {
                    Message message = handler.obtainMessage();
                    message.what = HANDLER_DECODE_ERROR;
                    handler.sendMessage(message);
                    break;
                }
                // Seeks every pass because offset can move by a single byte when a header is
                // rejected, not only by whole blocks.
                rawaudio.seek(offset);
                int read = rawaudio.read(buffer, 0, readSize);
                // A short read, including -1 at end of file, ends the decode as completed; a
                // trailing partial block is never decoded.
                if (read < readSize) {
                    long decodeStopTime = System.currentTimeMillis();
                    Message message = new Message();
                    message.what = HANDLER_DECODE_COMPLETED;
                    UploadCompressMode mode = new UploadCompressMode(false, false);
                    message.obj = mode;
                    handler.sendMessage(message);
                    break;
                }
                short[] shortBlockShort = new short[blockSize * 2 / 2];
                ByteBuffer byteBuffer = ByteBuffer.wrap(buffer);
                byteBuffer.order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(shortBlockShort);
                short[] shortBlock = null;
                if (AppConstants.hasHeader) {
                    // When readHead returns 0 the window slides forward one byte and the block is
                    // read again from there, so scanning continues byte by byte until readHead
                    // accepts a block; accepted blocks lose their first short.
                    int r = decoder.readHead(shortBlockShort);
                    if (r == 0) {
                        offset++;
                        continue;
                    }
                    shortBlock = new short[blockSize * 2 / 2 - 1];
                    System.arraycopy(shortBlockShort, 1, shortBlock,
                            0, (blockSize * 2 / 2 - 1));
                } else {
                    shortBlock = shortBlockShort;
                }
                // The offset moves by a full block only after the block has been accepted.
                offset += read;
                short[] pcm = decoder.decode(shortBlock, (short) shortBlock.length,
                        (short) 6);
                // A null result writes nothing and does not count towards the progress batch.
                if (pcm != null) {
                    String path = decodePath;
                    writePcmToFile(path, pcm);
                    pcmSize++;
                    // 每解码10块通知一次进度
                    if (pcmSize >= 10) {
                        Message m = new Message();
                        m.what = HANDLER_PROGRESS;
                        m.arg1 = offset;
                        handler.sendMessage(m);
                        pcmSize = 0;
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Any read error ends in the same cleanup path as a cancel: the partial decoded file
            // is removed on the main thread.
            Message message = handler.obtainMessage();
            message.what = HANDLER_DECODE_ERROR;
            handler.sendMessage(message);
        } finally {
            // Closes the raw file on every exit: completion, cancel or error.
            if (rawaudio != null) {
                try {
                    rawaudio.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }

    }

    /**
     * Deletes any earlier decoded file, creates the parent directories and an empty file, and
     * returns the path even if creation failed.
     */
    private String prepareOutputFile(String clientId) {
        String outputPath = FileUtils.getDecodedPath(clientId);
        File outputFile = new File(outputPath);
        if (outputFile.exists()) {
            outputFile.delete();
        }
        outputFile.getParentFile().mkdirs();

        try {
            boolean r = outputFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return outputPath;
    }

    /**
     * For audio sharing a local MP3 or WAV is shared directly; otherwise a waiting dialog is shown
     * and the share data is requested, with the response arriving in onSuccess2 under
     * shareRequestCode.
     */
    private void shareRecord() {
        if (shareType == 3) {
            if (shareLocalAudio())
                return;
        }
        showWaitingDialog(false);
        String cliendId = recordMessage.getCliendId();
        presenter.shareRecord(shareRequestCode, cliendId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (uploadTask != null)
            uploadTask.cancel();
        webView.destroy();
        localWebView.destroy();
        Downloader.getInstance().removeOnDownloadListener(this);
    }

    @Override
    public void onSuccess2(BaseModel result, int requestCode) {
        if (!(shareType == 1) && !(shareType == 2))
            super.onSuccess2(result, requestCode);
        if (requestCode == shareRequestCode) {
            ShareBean shareBean = (ShareBean) result.getData();
            handleShareBean(shareBean);
        }
    }


    @Override
    public void initViews() {
        // Looks up both WebViews, which the WebView setup in bindEvents needs.
        super.initViews();
        webView = (WebView) findViewById(R.id.webView);
        localWebView = (WebView) findViewById(R.id.localWebView);
    }

    /**
     * Decodes only when the service exists, is not recording, the raw file exists and no decode is
     * running; the flag is set before the worker starts so a second call in between is refused.
     */
    private synchronized void startDecode() {
        RecordPenService recordPenService = RecordPenService.getService();
        if (recordPenService == null)
            return;
        if (RecordPenService.recording)
            return;
        String rawPath = FileUtils.getRawPath(recordMessage.getCliendId());
        File file = new File(rawPath);
        if (!file.exists()) {
            ToastUtil.getInstance().show(this, getString(R.string.text_The_recording_file_does_not_exist));
            return;
        }
        if (decoding) {
            ToastUtil.getInstance().show(this, getString(R.string.text_decode_operation));
            return;
        }
        decoding = true;

        // 暂停录音
        recordPenService.suspendRecording();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The worker uses the service's decoder and buffer size, so blockSize comes from
                // the service.
                decodeAudio(recordMessage.getCliendId(), recordPenService.decoder, recordPenService
                        .bufferSize);
            }
        }).start();
    }

    @Override
    public void onError(int errorCode) {
        super.onError(errorCode);
    }

    @Override
    public void onTaskUpdated(DownloadTask task) {
        if (TextUtils.equals(task.clientId, recordMessage.getCliendId())) {
            float p = task.downloadedBytes * 1.0f / task.totalSize;
            int progress = Math.round(p * 100);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Locks on the activity, the same monitor as startDecode, so the shareStarted
                    // check and set happen together.
                    synchronized (SolretoRecordPlayActivity.this) {
                        // Status 5 or 3 closes the waiting dialog; only status 5 goes on to share
                        // the local audio.
                        if (task.status == 5 || task.status == 3) {
                            dismissDialogs();
                        }
                        if (task.status == 5) {
                            // Repeated status-5 updates share the file only once.
                            if (shareStarted)
                                return;
                            shareStarted = true;
                            shareLocalAudio();
                        }
                    }
                }
            });
        }
    }

    private void startDownload() {
        // Uses the download URL that handleShareBean stored on recordMessage.
        Downloader.getInstance().startDownload(recordMessage);
    }

    /**
     * Set true on the first share after a download and never reset in this class, so each activity
     * instance shares downloaded audio at most once.
     */
    private volatile boolean shareStarted = false;

    /**
     * format is the chosen file format: 1 (.txt) is shared as text/plain, the others as
     * application/msword.
     */
    private void exportDocument(String content, String path, final int format) {
        // The exporter writes content to path and reports through the callback; both results post
        // their UI work to the main thread.
        DocumentExporter documentExporter = new DocumentExporter();
        documentExporter.export(content, path, new DocumentExporter.ExportCallback() {
            @Override
            public void onSuccess(String filePath) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialogs();
                        String fileType;
                        // Format 1 is shared as plain text; .md and .docx both go out as
                        // application/msword.
                        if (format == 1) {
                            fileType = "text/plain";
                        } else {
                            fileType = "application/msword";
                        }
                        File outFile = new File(filePath);
                        shareFile(outFile, fileType);
                    }
                });
            }

            @Override
            public void onFailure(Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialogs();
                    }
                });
            }

            @Override
            public void onProgress(int progress, long downloadedBytes, long totalBytes) {
            }

        });
    }

    private void shareFile(File outFile, String mimeType) {
        // The authority is the package name plus ".provider"; FileProvider throws if no provider
        // with that authority covers the file's directory.
        Uri uri = FileProvider.getUriForFile(AskApplication.getInstance(), AskApplication.getInstance(
        ).getPackageName() + ".provider", outFile);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setType(mimeType);//此处可发送多种文件
        // Lets the user pick the receiving app for the file.
        startActivity(Intent.createChooser(intent, "file share"));
    }

    /**
     * Prefers the MP3 over the WAV, copies it into the share directory under the record name after
     * deleting any earlier copy, and returns true once shared, or false when neither file exists
     * so shareRecord falls back to the server request.
     */
    private boolean shareLocalAudio() {
        String mp3Path = FileUtils.getMp3Path(recordMessage.getCliendId(), AskApplication.getInstance());
        String wavPath = FileUtils.getWavPath(recordMessage.getCliendId());
        File mp3File = new File(mp3Path);
        File wavFile = new File(wavPath);

        if (mp3File.exists()) {
            dismissDialogs();
            File outputDir = FileUtils.getShareDir();
            File outFile = new File(outputDir, recordMessage.getName() + ".mp3");
            if (outFile.exists()) {
                outFile.delete();
                outFile = new File(outputDir, recordMessage.getName() + ".mp3");
            }
            FileUtils.copyFile(mp3File, outFile);
            shareFile(outFile, "*/*");
        } else if (wavFile.exists()) {
            dismissDialogs();
            File outputDir = FileUtils.getShareDir();
            File outFile = new File(outputDir, recordMessage.getName() + ".wav");
            if (outFile.exists()) {
                outFile.delete();
                outFile = new File(outputDir, recordMessage.getName() + ".wav");
            }
            FileUtils.copyFile(wavFile, outFile);
            shareFile(outFile, "*/*");
        } else {
            // 录音文件没有 mp3文件没有
            return false;
        }
        return true;
    }
}
