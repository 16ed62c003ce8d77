/*
 * Plays back a pen recording in an activity whose screen is mostly web content: a bundled local
 * page and a server records page. Both pages call back through the same JavaScript bridge named
 * Android, and the local page stays visible only when the remote one fails to load. Audio plays
 * through a bound PlayService, whose source is either a WAV built from raw PCM or an existing MP3.
 * Missing audio is built by a chain: an encoded recording is decoded to PCM on a worker thread,
 * the main-thread handler is told, FFmpegKit encodes the PCM to MP3, and the MP3 is then either
 * scanned for per-frame volume data or uploaded to OSS. The decoding flag, the upload task and the
 * record object are shared across these threads and callbacks, and onDestroy cancels the upload,
 * unbinds the service and destroys both web views.
 */
package com.solreto.note.recordPen;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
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
import android.widget.SeekBar;
import android.widget.Toast;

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
import com.solreto.note.recordPen.model.UploadCompressMode;
import com.solreto.note.recordPen.presenter.imp.AllRecordFragmentPresenter;
import com.solreto.note.recordPen.record.PlayService;
import com.solreto.note.recordPen.service.RecordPenService;
import com.solreto.note.recordPen.utils.PcmToWav;
import com.solreto.note.recordPen.utils.volume.AudioVolumeExtractor;

import app.storage.MessageDatabaseHelper;

import app.dialog.ExportWordDialog;
import app.dialog.ShareDialog2;

import api.ApiConfig;
import config.AppConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.util.List;
import java.util.Objects;

import app.util.FileCleaner;
import app.util.FileUtils;
import app.util.PrefsHelper;
import app.util.ToastUtil;

public class SolretoRecordPlayActivity2 extends BaseActivity {
    public String tag = SolretoRecordPlayActivity2.class.getSimpleName();
    public PlayService playService;
    /**
     * Record passed in the launching intent under "recordMessage". Its client id names every file
     * path used here (encoded, PCM, WAV, MP3), and its fields are updated in place and written
     * back through recordDao.
     */
    public RecordMessage recordMessage;
    public MessageDatabaseHelper recordDao = null;

    public WebView remoteWebView;
    public WebView localWebView;
    public SeekBar seekBar;

    // OSS 相关
    public OSS oss;
    /**
     * Latest OSS upload. onDestroy cancels it, and the abort branch of the handler closes the
     * screen only when it is null or completed, so a cancelled decode does not end a running
     * upload.
     */
    public OSSAsyncTask uploadTask;

    /**
     * True while a decode thread runs. It is volatile because decodeRecording sets it and the
     * handler clears it on the main thread; a second decode request is refused with a toast while
     * it holds.
     */
    public volatile boolean decoding = false;
    /**
     * Byte length of the encoded recording, written by the decode thread before it starts reading;
     * the progress message compares its byte offset against this value.
     */
    public long fileLength = 0;
    public AllRecordFragmentPresenter recordPresenter;
    public final int shareRequestCode = 88541;

    /**
     * Shared extractor instance; its start must return true before processAudioFile is used in
     * loadAudioFile.
     */
    public AudioVolumeExtractor volumeExtractor;
    public List audioFrameData;

    /**
     * Checked at the top of every decode loop pass. Once true, decodeToPcm stops reading and posts
     * message 102, so the partial PCM file is deleted.
     */
    public volatile boolean stopRequested = false;

    public String pageUrl = "";
    /**
     * Set by the WebViewClient only when the records page itself fails, and cleared again each
     * time a page starts loading.
     */
    public boolean loadError = false;
    /**
     * Created without a looper argument, so it is bound to the looper of the thread that builds
     * the activity, the main thread. This is how results from the decode worker reach code that
     * touches views, the player and finish.
     */
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:  // 解码进度
                    try {
                        // arg1 carries the byte offset reached in the encoded file, sent every ten
                        // decoded frames.
                        int pcmSize = msg.arg1;
                        if (pcmSize >= 0 && fileLength > 0) {
                            int progress = Math.round(pcmSize * 1.0f / fileLength * 100);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 101: // PCM 解码完成
                    decoding = false;

                    // Once the PCM file is complete, the encoded source is no longer needed: the
                    // shared decoder is reset and the encoded recording is deleted before MP3
                    // conversion reads the PCM.
                    RecordPenService.getInstance().resetDecoder();
                    File file = new File(FileUtils.getRecordFilePath(recordMessage.getCliendId()));
                    file.delete();
                    // 开始转mp3到本地目录
                    UploadCompressMode uploadCompressMode = (UploadCompressMode) msg.obj;
                    convertToMp3(uploadCompressMode.onlyCompress);
                    break;
                case 102: // 解码被中止
                    if (recordMessage != null) {
                        FileCleaner.deleteFile(FileUtils.getPcmFilePath(recordMessage.getCliendId()));
                    }
                    decoding = false;
                    if (uploadTask == null || uploadTask.isCompleted()) {
                        finish();
                    }
                    break;
            }
        }
    };


    @Override
    public int getLayoutId(Bundle estate) {
        return R.layout.ac_solreto_record_play;
    }

    @Override
    public void initViews() {
        super.initViews();

        remoteWebView = this.findViewById(R.id.webView);
        localWebView = this.findViewById(R.id.localWebView);
        seekBar = this.findViewById(R.id.seekBar1);
    }
    /**
     * Export format picked in showPlayModeDialog: 1 for the text option, 2 for the Word option; it
     * starts at 1.
     */
    public int playMode = 1;
    @Override
    public void bindEvents() {
        // Starts building the OSS client on a background thread; the oss field is assigned only
        // when that thread finishes.
        initOssClient();
        // The local page loads first and stays visible until the remote page's outcome is known in
        // onPageFinished.
        initLocalWebView();

        initRemoteWebView();
    }




    public final void initLocalWebView() {
        // The bundled page gets no DOM storage, and cache, history and form data are cleared so
        // each visit starts fresh.
        WebSettings seting = localWebView.getSettings();
        seting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        localWebView.clearCache(true);
        localWebView.clearHistory();
        localWebView.clearFormData();
        seting.setDomStorageEnabled(false);  // h5 缓存相关
        // This switch is process-wide: it enables remote debugging for every WebView in the app,
        // not only this one.
        WebView.setWebContentsDebuggingEnabled(true);
        //2、启用 JavaScript 为了启用 WebView 中内嵌的 JavaScript：
        seting.setJavaScriptEnabled(true);//可用JavaScript
        //3、JavaScript 调用 Android
        localWebView.addJavascriptInterface(new JavascriptBridge(this), "Android");
        localWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                if (consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.ERROR) {
                }
                return true;
            }
        });
        // Bundled fallback page from the app assets, left showing when the remote records page
        // fails.
        localWebView.loadUrl("file:///android_asset/c06/default.html");
    }

    // ================================== WebView ==================================
    public final void initRemoteWebView() {
        WebSettings seting = remoteWebView.getSettings();
        seting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        remoteWebView.clearCache(true);
        remoteWebView.clearHistory();
        remoteWebView.clearFormData();
        // Unlike the local page, the remote page keeps DOM storage enabled.
        seting.setDomStorageEnabled(true);  // h5 缓存相关
        WebView.setWebContentsDebuggingEnabled(true);
        //2、启用 JavaScript 为了启用 WebView 中内嵌的 JavaScript：
        seting.setJavaScriptEnabled(true);//可用JavaScript
        //3、JavaScript 调用 Android
        remoteWebView.addJavascriptInterface(new JavascriptBridge(this), "Android");
        remoteWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                if (consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.ERROR) {
                }
                return true;
            }
        });
        remoteWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Reset on each navigation so that a failure from an earlier load does not decide
                // the outcome of this one.
                loadError = false;
            }

            @Override
            public void onPageFinished(final WebView view, final String url) {
                super.onPageFinished(view, url);

                // Exactly one of the two views is hidden. A successful records page hides the
                // bundled one; a failed one hides itself and leaves the bundled page showing.
                if (!loadError) {
                    localWebView.setVisibility(View.GONE);
                } else {
                    remoteWebView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                int errorCode=errorResponse.getStatusCode();
                String urlError=request.getUrl().toString();
            }



            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                Object urlError=request.getUrl();
                String message=Objects.toString(error.getDescription());
                int code=error.getErrorCode();

                // Only failures of the main records URL, with or without a slash before the query,
                // set loadError. Errors on images, scripts or other sub-resources leave the remote
                // page in place.
                String url = request.getUrl().toString();
                if (!TextUtils.isEmpty(url)) {
                    if (url.startsWith(ApiConfig.BASE_URL + "/records?fileId=") || url.startsWith(ApiConfig.BASE_URL + "/records/?fileId=")) {
                        loadError = true;
                    }
                }
            }

            @Override
            public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
               // Returning true tells WebView the app has handled the loss of its renderer, so the
               // app process is not killed along with it.
               if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    return true;
                }
                // 对于其他情况直接统一处理
                return super.onRenderProcessGone(view, detail);
            }


            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
                String data=error.toString();
                // 证书无效时不继续加载
                handler.cancel();

            }
        });
        // Language comes from the preference file askSpName. It and the title are URI-encoded,
        // while the client id and type are appended as they are; a title "Meeting 1" becomes
        // "Meeting%201".
        String lang = PrefsHelper.getString("askSpName", "defaultLanguage");
        pageUrl = ApiConfig.BASE_URL + "/records?fileId=" + recordMessage.getCliendId()+"&recordType="+recordMessage.getType() +"&title="+Uri.encode(recordMessage.getName())+"&lang="+Uri.encode(lang);




        remoteWebView.loadUrl(pageUrl);
    }

    public final void showPlayModeDialog() {
        // Both choices store the format in playMode and then start the same share request.
        ExportWordDialog dialog = new ExportWordDialog(this, new ExportWordDialog.ExportListener() {
            @Override
            public void exportWord() {
                playMode = 2;
                shareWord();
            }

            @Override
            public void exportTxt() {
                playMode = 1;
                shareWord();
            }
        });
        dialog.show();
    }

    @Override
    public void initData() {
        // Must run before bindEvents, since initRemoteWebView builds the page URL from this
        // record's client id, type and name.
        recordMessage = (RecordMessage) getIntent().getSerializableExtra("recordMessage");
        recordDao = new MessageDatabaseHelper(AskApplication.getInstance());
        recordPresenter = new AllRecordFragmentPresenter(this);

        volumeExtractor = AudioVolumeExtractor.getInstance(getApplicationContext());

        // Binding is asynchronous. The player source and duration are set later in
        // onServiceConnected, while loadAudioIfNeeded may already start decoding or conversion in
        // parallel.
        bindPlayService();
        loadAudioIfNeeded();
    }


    public void bindPlayService() {
        Intent service = new Intent(this, PlayService.class);
        // BIND_AUTO_CREATE starts PlayService if it is not running; it stays bound until
        // unbindPlayService in onDestroy.
        bindService(service, serviceConnection, BIND_AUTO_CREATE);
    }

    public void unbindPlayService() {
        unbindService(serviceConnection);
    }

    @Override
    public void onError(int requestCode) {

    }

    @Override
    public void onSuccess2(BaseModel bean, int requestCode) {
        super.onSuccess2(bean, requestCode);
    }

    @Override
    public void onFailure2(int requestCode, String msg, int code) {

    }


    /**
     * On connect, the listener is attached and the source is chosen. On disconnect, the reference
     * is cleared so pausePlayback skips its call.
     */
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            playService = ((PlayService.PlayBinder) service).getService();
            playService.setOnMusicEventListener(playListener);
            updateDuration();
        }
        @Override
        public void onServiceDisconnected(ComponentName name) {
            playService = null;
        }
    };

    public void onPlayProgress(int progress) {

    }

    public PlayService.MusicEventListener playListener = new PlayService.MusicEventListener() {
        @Override
        public void onProgress(int progress) {
            onPlayProgress(progress);
        }

        @Override
        public void onSync(int pro) {
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
        }
    };

    /**
     * Picks the playback file by record kind. A raw PCM record is first wrapped into a WAV, with
     * the false flag passed through to PcmToWav; otherwise an existing MP3 is played. Any other
     * case leaves the player and seek bar untouched.
     */
    private void updateDuration() {
        if (FileUtils.isPcmRecord(recordMessage)) {
            PcmToWav.makePCMFileToWAVFile(FileUtils.getPcmFilePath(recordMessage.getCliendId()), FileUtils.getWavFilePath(recordMessage.getCliendId()), false);
            playService.setSource(FileUtils.getWavFilePath(recordMessage.getCliendId()));
        } else if (FileUtils.hasMp3File(recordMessage, AskApplication.getInstance())) {
            playService.setSource(FileUtils.getMp3FilePath(recordMessage.getCliendId(), this));
        } else {
            return;
        }
        // Duration arrives in milliseconds and is truncated to whole seconds, so 125,400 ms gives
        // 125. The database row is rewritten and the refresh action sent only when that value
        // differs from the stored one and is not zero.
        seekBar.setMax(playService.getDuration());
        long newSecond = playService.getDuration() / 1000;
        boolean changed = recordMessage.getSeconds() != newSecond;
        recordMessage.setSeconds(newSecond);
        if (changed && newSecond != 0) {
            ContentValues values = new ContentValues();
            values.put("seconds", newSecond);
            recordDao.updateById(values, String.valueOf(recordMessage.getId()));
            sendAction("ACTION_RECORD_PEN_RECORD_REFRESH");
        }
    }

    /**
     * Resumes from the current position and re-reads the duration for the seek bar maximum; the
     * page calls this through playOrPause.
     */
    public final void resetPlayer() {
        playService.resume();
        playService.getDuration();
        seekBar.setMax(playService.getDuration());

    }

    public void pausePlayback() {
        if (playService != null) {
            playService.pause();
        }
    }

    /**
     * Shows a waiting dialog and asks the presenter to share the record's document. The reply is
     * tagged with shareRequestCode.
     */
    private void shareWord() {
        showWaitingDialog(false);
        recordPresenter.shareWord(shareRequestCode, recordMessage.getCliendId(), 0);
    }



    private void showShareDialog() {
        // The first option opens the export-format dialog; the second pushes a message to the
        // remote page.
        ShareDialog2 shareDialog = new ShareDialog2(this, new ShareDialog2.ShareListener() {
            @Override
            public void onFirstOption() {
                showPlayModeDialog();
            }

            @Override
            public void onSecondOption() {
                sendDataToJs();
            }
        });
        shareDialog.show();
    }

    // 供网页调用的 JavaScript Bridge
    public class JavascriptBridge {
        /**
         * One instance is registered on each web view under the name Android, and the context
         * argument is not stored. WebView calls the annotated methods on its own background
         * thread, so work that touches views or dialogs is posted with runOnUiThread. playOrPause,
         * backPage and seek call straight through instead.
         */
        public JavascriptBridge(Context context) {
        }
        @JavascriptInterface
        public String showToast(String message) {
            // Starts the same upload as uploadAudio and returns a fixed status text to the calling
            // script; nothing is posted once the activity is finishing.
            if (!isFinishing()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        prepareUpload();
                    }
                });
            }
            return "开始上传数据到oss";
        }


        @JavascriptInterface
        public void uploadAudio() {
            if (!isFinishing()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        prepareUpload();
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

        @JavascriptInterface
        public int playOrPause(int isPlay) {
            // 1 means play and any other value pauses. The return value is always 1, so the script
            // gets a synchronous acknowledgement.
            if (isPlay == 1) {
                resetPlayer();
            } else {
                pausePlayback();
            }
            return 1;
        }

        @JavascriptInterface
        public void backPage() {
            finish();
        }


        @JavascriptInterface
        public int seek(long time) {
            // The page's time value is narrowed to int and handed to the player's seekTo.
            playService.seekTo((int) time);
            return 1;
        }
    }

    public final void sendDataToJs() {
        // Calls the global receiveDatasFromClient function on the remote page with a fixed string;
        // no result callback is registered.
        remoteWebView.evaluateJavascript("javascript:receiveDatasFromClient('Hello from Android!');", null);
    }

    public final void loadCurrentAudio() {
        // Always targets the MP3 path, so it is meant to run once conversion has produced that
        // file; loadAudioFile shows a toast otherwise.
        loadAudioFile(FileUtils.getMp3FilePath(recordMessage.getCliendId(), this));
    }

    private void loadAudioFile(String filePath) {
        // Volume extraction runs on a new thread behind a waiting dialog. The dialog is dismissed
        // on the UI thread whether or not the extractor starts.
        if (filePath != null && new File(filePath).exists()) {
            showWaitingDialog(false);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (volumeExtractor.start()) {
                        // The per-frame volume list is stored on the record and persisted, so
                        // loadAudioIfNeeded skips this work on later visits once a non-empty list
                        // is saved.
                        audioFrameData = volumeExtractor.processAudioFile(filePath);
                        String stringData = "" + audioFrameData;
                        recordMessage.setAudioFrameDatas(audioFrameData);
                        recordDao.updateAudioFrameDatas(recordMessage);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissDialogs();
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissDialogs();
                            }
                        });
                    }
                }
            }).start();
        } else {
            Toast.makeText(this, "MP3文件未准备好或路径无效，请稍候或检查日志。",
                    Toast.LENGTH_LONG).show();
        }
    }

    // 预处理录音文件并上传
    private void prepareUpload() {
        // Cheapest path first. An existing MP3 is uploaded directly; a PCM record is converted and
        // then uploaded; an encoded record is decoded, then converted via the handler, then
        // uploaded. Otherwise a toast says the file is missing.
        if (FileUtils.hasMp3File(recordMessage, AskApplication.getContext())) {
            uploadRecordFile();
            return;
        }
        if (FileUtils.isPcmRecord(recordMessage)) {
            convertToMp3(false);
        } else if (FileUtils.isEncodedRecord(recordMessage)) {
            decodeRecording(false);
        } else {
            ToastUtil.getInstance().show(SolretoRecordPlayActivity2.this, getString(R.string.text_The_recording_file_does_not_exist));
        }
    }

    /**
     * isPlay picks what follows a successful conversion: true loads volume data from the new MP3,
     * false uploads it.
     */
    public final void convertToMp3(boolean isPlay) {
        long startTime = System.currentTimeMillis();
        String cliendId = recordMessage.getCliendId();
        String inputPath = FileUtils.getPcmFilePath(cliendId);
        String outputPath = FileUtils.getMp3FilePath(cliendId, this);
        if (new File(outputPath).exists()) {
            new File(outputPath).delete();
        }
        // If the activity is already closing, no conversion starts, though any earlier MP3 has
        // already been removed above.
        if (isFinishing()) {
            return;
        }
        // Both FFmpegKit callbacks are global to the library, so each call replaces whatever log
        // and statistics handlers were set before.
        FFmpegKitConfig.enableLogCallback(new LogCallback() {
            @Override
            public void apply(Log log) {
                String message = log.getMessage();
            }
        });

        FFmpegKitConfig.enableStatisticsCallback(new StatisticsCallback() {
            @Override
            public void apply(Statistics newStatistics) {
            }
        });

        // Reads the record's raw 16-bit, mono, 16 kHz PCM file and encodes it with libmp3lame as
        // mono 16 kHz MP3 at 64 kbit/s. -y overwrites the output without prompting.
        String command = String.format("-hide_banner -y -f s16be -ac 1 -ar 16000 -acodec pcm_s16le -i %s -c:a libmp3lame -ar 16000 -ac 1 -ab 64000 %s", inputPath, outputPath);
        // The completion callback runs on an FFmpegKit background thread, so the upload or audio
        // load that follows starts from that thread, and only when the conversion succeeded.
        FFmpegKit.executeAsync(command, new FFmpegSessionCompleteCallback() {
            @Override
            public void apply(FFmpegSession session) {
                ReturnCode returnCode = session.getReturnCode();
                String outputString = session.getOutput();
                String msg = "Duration: " + (System.currentTimeMillis() - startTime);
                if (ReturnCode.isSuccess(returnCode) && SolretoRecordPlayActivity2.this != null && !isFinishing()) {
                    if (!isPlay) {
                        uploadRecordFile();
                    } else {
                        loadCurrentAudio();
                    }

                }
            }
        });
    }

    /**
     * Synchronized, so two callers cannot both pass the decoding check and start two threads on
     * the one shared decoder. It returns silently if there is no service instance or a recording
     * is in progress.
     */
    public final synchronized void decodeRecording(boolean isPlay) {
        RecordPenService service = RecordPenService.getInstance();
        if (service == null) {
            return;
        }

        if (RecordPenService.recording) {
            return;
        }

        String recordFilePath = FileUtils.getRecordFilePath(recordMessage.getCliendId());
        if (!new File(recordFilePath).exists()) {
            ToastUtil.getInstance().show(SolretoRecordPlayActivity2.this, getString(R.string.text_The_recording_file_does_not_exist));
            return;
        }

        if (decoding) {
            ToastUtil.getInstance().show(SolretoRecordPlayActivity2.this, getString(R.string.text_decode_operation));
            return;
        }

        // Set before the thread starts, so a request arriving during decoding hits the toast
        // above; the handler clears it on completion or abort.
        decoding = true;

        // 释放录音
        service.releaseRecorder();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Decoder and frame size come from the service instance. The thread ends by
                // posting 101 when the file is read to the end, or 102 on stop or I/O error.
                decodeToPcm(recordMessage.getCliendId(), service.decoder, service.frameSize, isPlay);
            }
        }).start();
    }


    /**
     * The returned task is kept so onDestroy can cancel it and the abort handler can tell whether
     * an upload is still running.
     */
    private void uploadRecordFile() {
        String mp3Path = FileUtils.getMp3FilePath(recordMessage.getCliendId(), AskApplication.getContext());
        // Delegates to the presenter with the OSS client built in initOssClient; the false flag is
        // passed through unchanged.
        uploadTask = recordPresenter.uploadRecordFile(oss, recordMessage, mp3Path, false, new OSSProgressCallback() {
            @Override
            public void onProgress(Object request, long currentSize, long totalSize) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        }, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // 请求异常。
                if (clientExcepion != null) {
                    // 本地异常如网络异常等。
                    clientExcepion.printStackTrace();
                }
                if (serviceException != null) {
                    // 服务异常。
                    String errorType = serviceException.getErrorCode();
                    String requestId = serviceException.getRequestId();
                    String hostId = serviceException.getHostId();
                    String rawMessage = serviceException.getRawMessage();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        });
    }


    // 解码为PCM文件
    public final void decodeToPcm(String clientId, ASCDecoder ascDecoder, int frameSize, boolean isPlay) {

        // Runs on the worker thread from decodeRecording and reports back only through handler
        // messages: 100 for progress, 101 at end of file, 102 when stopped or on an I/O error.
        long startTime = System.currentTimeMillis();
        String TAG = AppConstants.appTag;

        RandomAccessFile encodedFile = null;
        // Each read takes frameSize*2 bytes, which become frameSize little-endian 16-bit samples;
        // a frameSize of 40 reads 80 bytes and yields 40 shorts.
        byte[] readBytes = new byte[frameSize * 2];

        try {
            File recordFile = new File(FileUtils.getRecordFilePath(clientId));
            // Stored for the handler's progress calculation before any frame is read.
            fileLength = recordFile.length();
            encodedFile = new RandomAccessFile(recordFile, "r");
            // 实时写入
            String pcmFilePath = prepareOutputFile(clientId);

            int counter = 0;
            int requestCounter = 0;
            // counter is the byte offset into the encoded file. Each pass seeks to it explicitly,
            // so the header branch can move it by a single byte.
            while (!stopRequested) {
                encodedFile.seek(counter);
                int readCounter = encodedFile.read(readBytes, 0, readBytes.length);
                // A short read, including -1 at end of file, means no full frame is left. Any
                // trailing partial frame is dropped, and completion is posted with the caller's
                // isPlay flag.
                if (readCounter < readBytes.length) {
                    // 文件已读完，解码完成
                    Message message = new Message();
                    message.what = 101;
                    message.obj = new UploadCompressMode(isPlay, false);
                    handler.sendMessage(message);
                    return;
                }

                // 将录音文件的读写指针移动配置所规定的帧数并读取字节
                // 将获取到的字节写入buffer，然后转换成short的数据
                short[] audioDatas = new short[readBytes.length / 2];
                ByteBuffer.wrap(readBytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(audioDatas);

                // 移除头帧
                if (AppConstants.useDecoderHeader) {
                    // 解码并去除头帧
                    int res = ascDecoder.readHead(audioDatas);
                    // When readHead returns 0, the window slides forward one byte and is read
                    // again. Any other result drops the first sample and keeps the remaining
                    // frameSize-1, for example 39 of 40.
                    if (res == 0) {
                        counter++; // 索引随着去头递增
                        continue;
                    } else {
                        short[] output_buffer = new short[readBytes.length / 2 - 1];
                        System.arraycopy(audioDatas, 1, output_buffer, 0, (readBytes.length / 2 - 1));
                        audioDatas = output_buffer;
                    }
                }
                // Advances by the full bytes read, header sample included, so the next read starts
                // right after this frame; at 80 bytes per frame the offset is 800 after ten
                // frames.
                counter += readCounter;

                // 将获取到的数据进行解码
                short[] pcmShorts = ascDecoder.decode(audioDatas, (short) audioDatas.length, (short) 6);

                // Frames the decoder returns null for are skipped: they are neither written nor
                // counted toward progress.
                if (pcmShorts != null) {
                    // 将解压后的数据写入文件
                    appendPcmSamples(pcmFilePath, pcmShorts);
                    requestCounter++;
                    // Posting only every ten written frames limits messages to the main thread;
                    // arg1 is the current byte offset.
                    if (requestCounter >= 10) {
                        Message message = new Message();
                        message.what = 100;
                        message.arg1 = counter;
                        handler.sendMessage(message);
                        requestCounter = 0;
                    }
                }
            }

            // 解码被中止
            Message message = handler.obtainMessage();
            message.what = 102;
            handler.sendMessage(message);
        } catch (IOException e) {
            e.printStackTrace();
            Message message = handler.obtainMessage();
            message.what = 102;
            handler.sendMessage(message);
        } finally {
            if (encodedFile != null) {
                try {
                    encodedFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Starts each decode from an empty PCM file, since appendPcmSamples only appends. Without the
     * delete, a rerun would add samples after the old ones.
     */
    private String prepareOutputFile(String clientId) {
        String pcmFilePath = FileUtils.getPcmFilePath(clientId);
        File pcmFile = new File(pcmFilePath);

        // 删除已存在的文件
        if (pcmFile.exists()) {
            pcmFile.delete();
        }

        // 创建目录
        pcmFile.getParentFile().mkdirs();

        try {
            pcmFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return pcmFilePath;
    }

    /**
     * Reopens the file in append mode for every frame and writes samples as little-endian bytes,
     * two per sample: 320 shorts become 640 bytes. An I/O error is printed, that frame is lost and
     * decoding continues.
     */
    private void appendPcmSamples(String filePath, short[] shorts) {
        try {
            byte[] bytes = new byte[shorts.length * 2];
            ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(shorts);
            FileChannel fileChannel = new FileOutputStream(new File(filePath), true).getChannel();
            fileChannel.write(ByteBuffer.wrap(bytes));
            fileChannel.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Runs only when the record has no saved volume data. An existing MP3 is scanned directly;
     * otherwise a PCM record is converted, or an encoded record decoded, with isPlay true, so the
     * chain ends in loadCurrentAudio rather than an upload.
     */
    private void loadAudioIfNeeded() {
        if (recordMessage.getAudioFrameDatas() == null
                || recordMessage.getAudioFrameDatas().size() <= 0) {
            String mp3File = FileUtils.getMp3FilePath(recordMessage.getCliendId(), this);
            if (new File(mp3File).exists()) {
                loadCurrentAudio();
            } else {
                if (FileUtils.isPcmRecord(recordMessage)) {
                    showWaitingDialog(false);
                    convertToMp3(true);
                } else if (FileUtils.isEncodedRecord(recordMessage)) {
                    showWaitingDialog(false);
                    decodeRecording(true);
                }
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Any upload still running is cancelled, the player service binding is released, and both
        // web views are destroyed to free their resources.
        if (uploadTask != null) {
            uploadTask.cancel();
        }
        unbindPlayService();

        remoteWebView.destroy();
        localWebView.destroy();
    }


    /**
     * Credentials are fetched through OSSAuthCredentialsProvider from the auth server URL.
     * Requests time out after 15 s for both connect and socket, at most 5 run at once, and failed
     * ones are retried up to twice.
     */
    private void initOssClient() {
        // 日志初始化
        OSSLog.enableLog();
        // 授权服务器配置
        OSSCredentialProvider credentialProvider = new OSSAuthCredentialsProvider(ApiConfig.ossAuthServerUrl);
        // Endpoint配置
        String endpoint = ApiConfig.BASE_URL;
        // 创建客户端配置
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15000);
        conf.setSocketTimeout(15000);
        conf.setMaxConcurrentRequest(5);
        conf.setMaxErrorRetry(2);
        // OSSClient is created off the main thread; until this thread finishes, the oss field is
        // still null.
        new Thread(new Runnable() {
            @Override
            public void run() {
                oss = new OSSClient(SolretoRecordPlayActivity2.this.getApplicationContext(), endpoint, credentialProvider, conf);
            }
        }).start();
    }



}
