/*
 * Shows one pen recording: plays its audio through a bound PlayService with a waveform seek bar,
 * and hosts four ViewPager2 tabs (overview, transcript, summary, mind map) that all receive the
 * same RecordMessage and a shared TranscriptionStatus. When no audio is on disk it is fetched
 * through Downloader, and playback is prepared once the service connects or the download reaches
 * status 5. When the template WebView returns a template, a chain starts: the raw recording is
 * decoded to PCM on a worker thread, converted to MP3 with FFmpegKit, uploaded to OSS and
 * submitted for summarizing. The result is then polled every 5 seconds until it is saved to the
 * database and pushed to the tabs. A share dialog routes to clipboard copies, document exports or
 * sharing the audio file.
 */
package com.solreto.note.recordPen;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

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
import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.Gson;
import com.solreto.note.AskApplication;
import com.solreto.note.R;
import com.solreto.note.core.BaseActivity;
import com.solreto.note.core.model.BaseModel;
import com.solreto.note.recordPen.model.QuerySummarizeBean;
import com.solreto.note.recordPen.model.RecordMessage;
import com.solreto.note.recordPen.model.RecordSummarizeDetail;
import com.solreto.note.recordPen.model.ShareBean;
import com.solreto.note.recordPen.model.SubmitSummarizeResultBean;
import com.solreto.note.recordPen.model.TemplateBean;
import com.solreto.note.recordPen.model.TranscriptionStatus;
import com.solreto.note.recordPen.model.UploadCompressMode;
import com.solreto.note.recordPen.model.UploadOssResult;
import com.solreto.note.recordPen.model.UserMembershipInfo;
import com.solreto.note.recordPen.newUI.ui.RechargeMemberActivity;
import com.solreto.note.recordPen.presenter.imp.AllRecordFragmentPresenter;
import com.solreto.note.recordPen.presenter.imp.UserInformationDurationPresenter;
import com.solreto.note.recordPen.record.PlayService;
import com.solreto.note.recordPen.service.RecordPenService;
import com.solreto.note.recordPen.utils.FilePathUtil;
import com.solreto.note.recordPen.utils.PcmToWav;
import com.solreto.note.recordPen.utils.volume.AudioVolumeExtractor;
import com.solreto.note.weight.TabLayoutHelper;
import com.solreto.note.weight.WaveformProgressView;
import com.solreto.note.weight.richeditor.RichToolbar;

import app.dialog.ShareDialog;
import app.download.DownloadTask;
import app.download.Downloader;
import app.storage.MessageDatabaseHelper;
import app.util.CommonUtil;
import app.util.DocumentExporter;
import app.util.FileCleaner;
import app.util.FileUtils;
import app.util.ToastUtil;

import template.TemplateRenderer;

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

/**
 * Implements Downloader.DownloadListener, so onTaskUpdated receives updates for every download and
 * must filter them by client id.
 */
public class RecordPenRecordingPlayActivity5 extends BaseActivity implements View.OnClickListener, Downloader.DownloadListener {
    public String logTag = RecordPenRecordingPlayActivity5.class.getSimpleName();
    public MessageDatabaseHelper dbHelper = null;
    public AllRecordFragmentPresenter recordPresenter;
    public OSS ossClient;
    /**
     * True from startDecodeTask until the UI handler receives message 101 or 102, so a second
     * decode request is refused meanwhile.
     */
    public volatile boolean decoding = false;
    public RecordMessage recordMessage;
    public List<Integer> volumeAmplitudes;
    /**
     * Byte size of the raw recording, set by decodePcm before reading and used by handler message
     * 100 as the denominator of decode progress.
     */
    public long pcmFileLength = 0;
    public TemplateBean templateBean;
    public AudioVolumeExtractor volumeExtractor;
    public OSSAsyncTask uploadTask;
    /**
     * Checked before each read in decodePcm; when it is true the loop ends and message 102 deletes
     * the partial PCM output.
     */
    public volatile boolean decodeCancelled = false;
    /**
     * Request codes passed to the presenters and matched in onSuccess2, onError and onFailure2;
     * the derived ones work out to 9036, 9037 and 9038, so all five stay distinct.
     */
    public final int SUBMIT_SUMMARIZE_CODE = 9034;
    public final int QUERY_SUMMARIZE_CODE = 9035;
    public final int SUMMARIZE_DETAIL_CODE = SUBMIT_SUMMARIZE_CODE+2;
    public final int SHARE_CODE = SUMMARIZE_DETAIL_CODE+1;
    public final int MEMBERSHIP_CODE = SHARE_CODE+1;
    //UI部分
    public AppBarLayout appBar;
    public LinearLayout tabView, topLayout;
    public ViewPager2 viewPager;
    public OverviewFragment overviewFragment;
    public TranscriptionFragment transcriptionFragment;
    public SummarizeFragment summarizeFragment;
    public MindMapFragment mindMapFragment;

    /**
     * Null until onServiceConnected runs; the play, skip, seek and tick handlers call it without a
     * null check, so they depend on the binding having completed.
     */
    public PlayService playService;

    public WaveformProgressView waveformView;
    public TextView startTimeView;
    public TextView endTimeView;
    public ImageView playButton;
    public RichToolbar richToolbar;

    /**
     * Length of the loaded audio in whole seconds: PlayService reports milliseconds, which
     * prepareAudio divides by 1000.
     */
    public int durationSeconds;

    /**
     * Once bound, the service gets the playback listener and prepareAudio loads a source; for
     * audio already on disk this callback is what prepares playback.
     */
    public ServiceConnection playServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            PlayService.PlayBinder binder = (PlayService.PlayBinder) service;
            playService = binder.getService();
            playService.setOnMusicEventListener(playbackListener);
            prepareAudio();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            playService = null;
        }
    };
    public TranscriptionStatus transcriptionStatus;

    /**
     * Forwards PlayService events: onProgress drives transcript highlighting and the waveform,
     * onSync goes to the empty onPlayProgress, and onCompletion resets the play button.
     */
    public PlayService.MusicEventListener playbackListener = new PlayService.MusicEventListener() {

        @Override
        public void onProgress(int progress) {
            onPlayTick(progress);
        }

        @Override
        public void onSync(int progress) {
            onPlayProgress(progress);
        }

        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            onPlayCompletion(mediaPlayer);
        }
    };
    public UserInformationDurationPresenter userInfoPresenter;
    public ProgressBar loadingProgress;
    public UserMembershipInfo membershipInfo;
    public ActivityResultLauncher rechargeLauncher;
    public WebView templateWebView;
    /**
     * Set on the first download update with status 5, so prepareAudio runs from onTaskUpdated at
     * most once per activity.
     */
    public volatile boolean playbackStarted = false;
    /**
     * Set when an audio share needs a download first; onTaskUpdated clears it and exports the file
     * when the download reaches status 5.
     */
    public volatile boolean shareAfterDownload = false;
    /**
     * Back closes the screen, play toggles playback, the two skip buttons move 15 seconds, and
     * share opens the share dialog.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_back) {
            finish();
        } else if (v.getId() == R.id.ivPlay) {
            // Either an MP3 or a WAV copy counts as playable; with neither, tapping play starts
            // the download instead and leaves the icon unchanged.
            File file = new File(FileUtils.getMp3Path(recordMessage.getCliendId(), this));
            File wavFile = new File(FileUtils.getWavPath(recordMessage.getCliendId()));
            if (!file.exists() && !wavFile.exists()) {
                downloadAudio();
                return;
            } else {
                // The icon shows the action of the next tap: the stop icon while playing, the
                // start icon while paused.
                if (!playService.isPlaying()) {
                    playButton.setImageResource(R.mipmap.ic_c6_play_stop);
                    playService.play();
                } else {
                    playButton.setImageResource(R.mipmap.ic_c6_play_start);
                    pausePlayback();
                }
            }
        }
        else if (v.getId() == R.id.ivPlayBack) {
            skipSeconds(false);
        } else if (v.getId() == R.id.ivPlayForward) {
            skipSeconds(true);
        } else if(v.getId() == R.id.ivShare){
            showShareDialog();
        }
    }
    /**
     * Scroll flags of 0 pin the top layout so the app bar no longer collapses; enableScroll below
     * restores SCROLL_FLAG_SCROLL. The params are reapplied so the layout picks up the new flags.
     */
    public final void disableScroll(){
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) topLayout.getLayoutParams();
        params.setScrollFlags(0);
        topLayout.setLayoutParams(params);
    }
    public final void enableScroll(){
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) topLayout.getLayoutParams();
        params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL);
        topLayout.setLayoutParams(params);
    }
    /**
     * Seeking is ignored until waveform amplitudes exist. A paused player is resumed after the
     * seek and the icon switches to stop; a playing one gets play() instead.
     */
    public void seekTo(int progress) {
        if(volumeAmplitudes != null && volumeAmplitudes.size() > 0) {
            playService.seekTo(progress);
            if (!playService.isPlaying()) {
                playService.resume();
                playButton.setImageResource(R.mipmap.ic_c6_play_stop);
            } else {
                playService.play();
            }
        }
    }

    public void pausePlayback() {
        if (playService != null) {
            playService.pause();
        }
    }

    /**
     * Moves 15 000 ms from the current position, for example 40 000 ms becomes 55 000 ms forward
     * or 25 000 ms back, and always starts playback afterwards.
     */
    public final void skipSeconds(boolean forward) {
        if (forward) {
            playService.seekTo(playService.getCurrentPosition()+15*1000);
        } else {
            playService.seekTo(playService.getCurrentPosition()-15*1000);
        }
        playService.play();
        playButton.setImageResource(R.mipmap.ic_c6_play_stop);
    }

    /**
     * Leaves an empty file at the decoded-PCM path and returns that path. writePcmChunk only
     * appends, so without the delete a second decode would add to old data. A failing
     * createNewFile is only printed and the path is still returned.
     */
    public final String prepareOutputFile(String clientId) {
        String outfile = FileUtils.getDecodedPcmPath(clientId);
        File dst = new File(outfile);
        if (dst.exists()) {
            dst.delete();
        }
        dst.getParentFile().mkdirs();
        try {
            dst.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return outfile;
    }

    /**
     * Credentials come from the STS server URL through OSSAuthCredentialsProvider, and the
     * configuration below sets timeouts, concurrency and retries for uploads.
     */
    public final void initOssClient() {
        OSSLog.enableLog();
        OSSCredentialProvider credentialProvider = new OSSAuthCredentialsProvider(ApiConfig.ossStsServerUrl);
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000); // 连接超时15秒
        conf.setSocketTimeout(15 * 1000); // Socket超时15秒
        conf.setMaxConcurrentRequest(5); // 最大并发请求数
        conf.setMaxErrorRetry(2); // 请求失败重试次数
        // The client is built on a worker thread and assigned to ossClient, which stays null until
        // that thread finishes; uploadRecordFile reads the field as it is at call time.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 创建OSSClient实例。
                ossClient = new OSSClient(getApplicationContext(), ApiConfig.BASE_URL, credentialProvider, conf);
            }
        }).start();

    }

    public void onPlayProgress(int progress) {

    }

    /**
     * Resets the play icon and fills the waveform to 1, its end position; the waveform update goes
     * through runOnUiThread.
     */
    public void onPlayCompletion(MediaPlayer mediaPlayer) {
        playButton.setImageResource(R.mipmap.ic_c6_play_start);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                waveformView.setProgress(1);
            }
        });
    }

    /**
     * Converts the millisecond position to a fraction from 0 to 1, for example 30 000 of 120 000
     * ms gives 0.25; a duration of 0 gives 0 so nothing is divided by zero. Transcript
     * highlighting gets the raw milliseconds.
     */
    public void onPlayTick(int progress){
        if(transcriptionFragment != null){
            transcriptionFragment.highlightAt(progress);
        }
        int duration = playService.getDuration();
        final float percent = duration > 0 ? progress / (float) duration : 0;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                waveformView.setProgress(percent);
            }
        });
    }

    /**
     * Reads the cached membership, registers for download updates, starts creating the OSS client
     * and loads the stored record, which also requests the server detail and may start summary
     * polling.
     */
    @Override
    public void bindEvents() {
        membershipInfo = userInfoPresenter.getInfoMembership();
        Downloader.getInstance().addOnDownloadListener(this);
        initOssClient();
        loadRecordMessage();

    }

    /**
     * Fragments are created before the adapter so that createFragment returns these same
     * instances; refreshAllFragments and setTranscriptionStatus rely on that to reach the visible
     * tabs.
     */
    @Override
    public void initData() {
        userInfoPresenter = new UserInformationDurationPresenter(this);
        recordMessage = (RecordMessage) getIntent().getSerializableExtra("recordMessage");
        dbHelper = new MessageDatabaseHelper(AskApplication.getInstance());
        recordPresenter = new AllRecordFragmentPresenter(this);
        volumeExtractor = AudioVolumeExtractor.getInstance(getApplicationContext());
        viewPager = findViewById(R.id.viewPager);
        // Swipe paging is off; pages change only through the tab click listener in initTabs.
        viewPager.setUserInputEnabled(false);
        waveformView = findViewById(R.id.waveformSeekBar);
        overviewFragment = OverviewFragment.newInstance("");
        transcriptionFragment = TranscriptionFragment.newInstance("");
        summarizeFragment = SummarizeFragment.newInstance("");
        mindMapFragment = MindMapFragment.newInstance("");
        viewPager.setAdapter(new FragmentStateAdapter(this) {
            @Override
            public int getItemCount() {
                return 4;
            }

            @Override
            public Fragment createFragment(int position) {
                if (position == 0) return overviewFragment;
                else if (position == 1) return transcriptionFragment;
                else if (position == 2) return summarizeFragment;
                else return mindMapFragment;
            }
        });
        initTabs();
        setupSeekListener();
        // Binding is asynchronous; audio preparation happens later, in onServiceConnected.
        bindPlayService();
        userInfoPresenter.queryUserInfo(MEMBERSHIP_CODE);
        // registerForActivityResult must be called before the activity is started. Any result from
        // the recharge screen triggers a new membership query with MEMBERSHIP_CODE.
        rechargeLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    userInfoPresenter.queryUserInfo(MEMBERSHIP_CODE);
                }
        );
        // richToolbar is assigned in initViews, so the fragments only get a non-null toolbar if
        // initViews has already run.
        overviewFragment.setToolbar(richToolbar);
        summarizeFragment.setToolbar(richToolbar);
    }

    /**
     * Back first closes the template WebView if it is shown; only a later press leaves the screen.
     */
    @Override
    public void onBackPressed() {
        if(templateWebView.getVisibility() == View.VISIBLE){
            templateWebView.setVisibility(View.GONE);
            return;
        }
        super.onBackPressed();
    }

    public void showTemplateWebView() {
        templateWebView.setVisibility(View.VISIBLE);
    }

    /** Starts an AI summary from a tab's status area: the template picker comes first. */
    public void startTranscription() {
        showTemplateWebView();
    }

    /**
     * Builds the waveform from the local MP3 only; a recording that exists only as WAV gets no
     * waveform here.
     */
    public final void loadLocalAudioIfExists() {
        File localFile = new File(FileUtils.getMp3Path(recordMessage.getCliendId(), this));
        if (localFile.exists()) {
            loadWaveform(FileUtils.getMp3Path(recordMessage.getCliendId(), this));
        }
    }

    /**
     * Queries only records already uploaded (fromCloud 1), passing the client id and the current
     * task id.
     */
    public final void querySummarize() {
        if (recordMessage.getFromCloud() == 1) {
            recordPresenter.querySummarize(QUERY_SUMMARIZE_CODE, recordMessage.getCliendId(), recordMessage.getTaskId());
        }
    }

    /**
     * Polls while a task id exists, differs from completedTaskId and no conspectus is stored; for
     * example taskId "t2" with completedTaskId "t1" and an empty conspectus sets TRANSCRIBING and
     * queries. Once handleSummarizeQuery copies the task id into completedTaskId, later timer
     * ticks do nothing.
     */
    public final void tryResumeSummarizeQuery(RecordMessage message) {
        if (!TextUtils.isEmpty(message.getTaskId()) &&
                !TextUtils.equals(message.getCompletedTaskId(), message.getTaskId())
                && TextUtils.isEmpty(message.getConspectus())) {
            setTranscriptionStatus(TranscriptionStatus.TRANSCRIBING);
            querySummarize();
        }
    }

    /**
     * MP3 takes priority over WAV; the chosen file is copied into the export directory under the
     * record name, replacing an older copy, and offered through the share chooser. It returns
     * false when neither file exists, so the caller can fall back to the server.
     */
    public final boolean exportLocalFile() {
        String mp3Path = FileUtils.getMp3Path(recordMessage.getCliendId(), AskApplication.getInstance());
        String wavPath = FileUtils.getWavPath(recordMessage.getCliendId());
        File mp3File = new File(mp3Path);
        File wavFile = new File(wavPath);
        if (mp3File.exists()) {
            dismissDialogs();
            File targetFile = new File(FileUtils.getExportDir(), recordFileName(".mp3"));
            if (targetFile.exists()) {
                targetFile.delete();
            }
            FileUtils.copyFile(mp3File, targetFile);
            shareFile(targetFile, "*/*");
        } else if (wavFile.exists()) {
            dismissDialogs();
            File targetFile = new File(FileUtils.getExportDir(), recordFileName(".wav"));
            if (targetFile.exists()) {
                targetFile.delete();
            }
            FileUtils.copyFile(wavFile, targetFile);
            shareFile(targetFile, "*/*");
        }else{
            return false;
        }
        return true;
    }

    /**
     * An audio share (type 3) exports the local file directly; other types, and audio without a
     * local file, go through the server share request, whose reply shareContent handles.
     */
    public final void shareRecord() {
        if (shareType == 3 && exportLocalFile()) {
            return;
        }
        showWaitingDialog(false);
        String clientId = recordMessage.getCliendId();
        recordPresenter.shareRecord(SHARE_CODE, clientId);
    }

    /**
     * The summary poll reschedules itself, so cancelSummarizeCheck is what ends it when the screen
     * closes; the download listener and the volume extractor are released too.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelSummarizeCheck();
        Downloader.getInstance().removeOnDownloadListener(this);
        if (volumeExtractor != null) {
            volumeExtractor.stop();
        }
        richToolbar.clearClickListeners();
    }
    /**
     * Poll failures skip the base handler, so a failing 5-second poll stays silent; a failed
     * submit returns the tabs to NOT_TRANSCRIBED.
     */
    @Override
    public void onError(int code) {
        if(code != QUERY_SUMMARIZE_CODE){
            super.onError(code);
        }
        if(code == SUBMIT_SUMMARIZE_CODE){
            setTranscriptionStatus(TranscriptionStatus.NOT_TRANSCRIBED);
        }
    }

    /**
     * Failure code 2 on submit opens the recharge screen and resets the status; other submit
     * failures only reach the base handler.
     */
    @Override
    public void onFailure2(int code, String msg, int requestCode) {
        if (requestCode != QUERY_SUMMARIZE_CODE) {
            super.onFailure2(code, msg, requestCode);
        }
        if (requestCode == SUBMIT_SUMMARIZE_CODE) {
            if (code == 2) {
                launchRecharge();
                setTranscriptionStatus(TranscriptionStatus.NOT_TRANSCRIBED);
            }
        }
    }

    public final void launchRecharge() {
        Intent intent = new Intent(RecordPenRecordingPlayActivity5.this, RechargeMemberActivity.class);
        rechargeLauncher.launch(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        return super.onKeyDown(keyCode, event);
    }

    public final void submitSummarize() {
        recordPresenter.submitSummarize(SUBMIT_SUMMARIZE_CODE, templateBean);
    }

    /**
     * Routes each reply by request code. After a submit, the new task id is saved,
     * tryResumeSummarizeQuery sends the first query at once and the 5-second poll begins.
     */
    @Override
    public void onSuccess2(BaseModel model, int requestCode) {
        super.onSuccess2(model, requestCode);
        if (requestCode == SUBMIT_SUMMARIZE_CODE) {
            SubmitSummarizeResultBean data = (SubmitSummarizeResultBean) model.getData();
            recordMessage.setTaskId(data.getTaskId());
            dbHelper.updateMessage(recordMessage);
            tryResumeSummarizeQuery(recordMessage);
            startSummarizeCheck();
        } else if (requestCode == QUERY_SUMMARIZE_CODE) {
            QuerySummarizeBean data = (QuerySummarizeBean) model.getData();
            handleSummarizeQuery(data);
        } else if (requestCode == SUMMARIZE_DETAIL_CODE) {
            RecordSummarizeDetail data = (RecordSummarizeDetail) model.getData();
            applySummarizeDetail(data);
        } else if (requestCode == SHARE_CODE) {
            ShareBean data = (ShareBean) model.getData();
            shareContent(data);
        } else if (requestCode == MEMBERSHIP_CODE) {
            // Replaces the membership read in bindEvents with the server's reply.
            membershipInfo = (UserMembershipInfo) model.getData();
        }
    }

    /**
     * Status 0 changes nothing, so the poll keeps asking. Status 1 with data saves summary,
     * conspectus and segments, marks the task complete and refreshes the tabs. Other statuses are
     * ignored.
     */
    public final void handleSummarizeQuery(QuerySummarizeBean data) {
        if (data != null) {
            if (data.getStatus() == 0) {
            } else if (data.getStatus() == 1) {
                QuerySummarizeBean.Data data2 = data.getData();
                if (data2 != null) {
                    recordMessage.setCompletedTaskId(recordMessage.getTaskId());
                    recordMessage.setSummary(data2.getSummary());
                    recordMessage.setConspectus(data2.getConspectus());
                    recordMessage.setSegmentsContent(data2.getSegmentsContent());
                    dbHelper.updateMessage(recordMessage);
                    refreshAllFragments();
                }
            }
        }
    }

    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that built
     * the activity.
     */
    public Handler delayHandler = new Handler();

    /**
     * Each run queries and then posts itself again 5 000 ms later, so the chain continues until
     * cancelSummarizeCheck removes it.
     */
    public final void scheduleSummarizeCheckDelayed() {
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                tryResumeSummarizeQuery(recordMessage);
                scheduleSummarizeCheckDelayed();
            }
        }, 5 * 1000);
    }

    /**
     * Guards startSummarizeCheck so that repeated calls from loadRecordMessage and onSuccess2 do
     * not start parallel polling chains.
     */
    public volatile boolean summarizeCheckScheduled = false;

    public final synchronized void startSummarizeCheck() {
        if (summarizeCheckScheduled) return;
        summarizeCheckScheduled = true;
        scheduleSummarizeCheckDelayed();
    }

    /**
     * A null token removes every pending callback on delayHandler, which stops the poll; resetting
     * the flag allows a later start.
     */
    public final void cancelSummarizeCheck() {
        delayHandler.removeCallbacksAndMessages(null);
        summarizeCheckScheduled = false;
    }

    /**
     * The server detail overwrites the local title, task id, download URL, texts and size, and
     * marks the record as stored in the cloud; the tabs are refreshed only when isSummary is
     * non-zero.
     */
    public final void applySummarizeDetail(RecordSummarizeDetail data) {
        if (data != null) {
            recordMessage.setName(data.getTitle());
            recordMessage.setTaskId(data.getTaskId());
            recordMessage.setDownloadUrl(data.getVoice());
            recordMessage.setConspectus(data.getConspectus());
            recordMessage.setSummary(data.getSummary());
            recordMessage.setSegmentsContent(data.getSegmentsContent());
            recordMessage.setTotalSize(data.getFileSize());
            recordMessage.setFromCloud(1);
            dbHelper.updateMessage(recordMessage);
            if(data.getIsSummary() != 0){
                refreshAllFragments();
            }

        }
    }

    /**
     * Set once the mind map tab has pinned the app bar, so later taps on tab 3 do not call
     * disableScroll again.
     */
    public boolean isTabSwitchPending = false;
    public final void initTabs() {
        TabLayoutHelper tabHelper = new TabLayoutHelper();
        tabHelper.bind(tabView);
        // Scrolling only changes after transcription: tab 3 pins the top layout and any other tab
        // lets it scroll. The page switch itself happens on every tap.
        tabHelper.setOnTabClickListener(pos -> {
            if(transcriptionStatus == TranscriptionStatus.TRANSCRIBED){
                if(pos == 3){
                    if(!isTabSwitchPending){
                        disableScroll();
                        isTabSwitchPending = true;
                    }
                }else{
                    enableScroll();
                }
            }
            viewPager.setCurrentItem(pos);
        });
    }
    /**
     * 按 seek 的百分比 seek 到指定位置
     */
    public final void setupSeekListener() {
        // percent is a fraction of the waveform width from 0 to 1; for example 0.5 of 120 000 ms
        // seeks to 60 000 ms.
        waveformView.setOnSeekListener((percent) -> {
            int duration = playService.getDuration();
            playService.seekTo( (int)(percent * duration));
        });
    }

    public void bindPlayService() {
        Intent intent = new Intent(this, PlayService.class);
        bindService(intent, playServiceConnection, Context.BIND_AUTO_CREATE );
    }

    /**
     * Source priority is decoded PCM (first wrapped as WAV), then MP3; with neither, a download
     * starts and the method returns early, because the duration, the time label and the template
     * all need a loaded source.
     */
    public final void prepareAudio() {
        if(FileUtils.hasDecodedPcm(recordMessage)){
            PcmToWav.makePCMFileToWAVFile(FileUtils.getDecodedPcmPath(recordMessage.getCliendId()), FileUtils.getWavPath(recordMessage.getCliendId()), false);
            playService.setSource(FileUtils.getWavPath(recordMessage.getCliendId()));
        }else if(FileUtils.hasMp3File(recordMessage, AskApplication.getInstance())){
            playService.setSource(FileUtils.getMp3Path(recordMessage.getCliendId(), this));
        }else{
            downloadAudio();
            return;
        }
        // 展示时间
        durationSeconds = playService.getDuration() / 1000;
        // The stored length is corrected when it differs: for example stored 120 against 125 400
        // ms read gives 125. A result of 0 is never written. The update is saved by id and a
        // refresh broadcast is sent.
        if(recordMessage.getSeconds() != durationSeconds && durationSeconds !=0){
            recordMessage.setSeconds(durationSeconds);
            ContentValues values = new ContentValues();
            values.put("seconds", durationSeconds);
            dbHelper.updateById(values, String.valueOf(recordMessage.getId()));
            sendAction("ACTION_RECORD_PEN_RECORD_REFRESH");
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String stringTime = CommonUtil.formatDuration(playService.getDuration());
                endTimeView.setText(""+stringTime);
            }
        });
        // Template loading starts here, only after a source has been set.
        fetchTemplate();
    }

    /**
     * Does nothing without a download URL; otherwise it shows a waiting dialog that onTaskUpdated
     * dismisses.
     */
    public final void downloadAudio() {
        if(TextUtils.isEmpty(recordMessage.getDownloadUrl())){
            return;
        }
        showWaitingDialog(false);
        Downloader.getInstance().startDownload(recordMessage);
    }
    @Override
    public void initViews() {
        super.initViews();
        playButton = (ImageView) findViewById(R.id.ivPlay);
        tabView = (LinearLayout) findViewById(R.id.tabView);
        topLayout = findViewById(R.id.lTop);
        appBar = findViewById(R.id.appBar);
        startTimeView = findViewById(R.id.tvStartTime);
        endTimeView = findViewById(R.id.tvEndTime);
        templateWebView = findViewById(R.id.templateWebView);
        richToolbar = findViewById(R.id.richToolbar);
        loadingProgress = findViewById(R.id.loadWavePb);
        findViewById(R.id.img_back).setOnClickListener(this);
        findViewById(R.id.ivPlayBack).setOnClickListener(this);
        findViewById(R.id.ivPlayForward).setOnClickListener(this);
        findViewById(R.id.ivShare).setOnClickListener(this);
        playButton.setOnClickListener(this);
    }

    @Override
    public int getLayoutId(Bundle savedInstanceState) {
        return R.layout.ac_record_recording_play4;
    }

    /**
     * Extraction runs on a worker thread. The amplitudes are cached as JSON in the
     * audio_volume_data column, which loadRecordMessage reads next time instead of extracting
     * again. If the extractor fails to start, only the spinner is hidden.
     */
    public final void loadWaveform(String mp3Path) {
        if (mp3Path == null || !new File(mp3Path).exists()) {
            Toast.makeText(this, "MP3文件未准备好或路径无效，请稍候或检查日志。", Toast.LENGTH_LONG).show();
            return;
        }
        loadingProgress.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean hasStarted = volumeExtractor.start();
                if (hasStarted) {
                    volumeAmplitudes = volumeExtractor.processAudioFile(mp3Path);
                    String amplitudesJson = CommonUtil.toJson(volumeAmplitudes);
                    dbHelper.updateField(recordMessage.getId(), "audio_volume_data", amplitudesJson);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingProgress.setVisibility(View.GONE);
                            waveformView.setAmplitudes(volumeAmplitudes);
                        }
                    });

                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingProgress.setVisibility(View.GONE);
                        }
                    });
                }
            }
        }).start();
    }

    // 处理解码进度、解码完成与解码中止的消息
    public Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    try{
                        int length = msg.arg1;
                        if (length >= 0 && pcmFileLength > 0) {
                            float progress = (length * 1.f) / pcmFileLength;
                            progress = Math.round(progress * 100);
                        }
                    }catch ( Exception e){
                        e.printStackTrace();
                    }
                    break;
                // Decode finished: the raw recording is deleted because the decoded PCM replaces
                // it, and conversion to MP3 continues the upload chain.
                case 101:
                    decoding = false;
                    RecordPenService.getInstance().finishDecode();
                    // 删除原始录音文件
                    new File(FileUtils.getRawRecordPath(recordMessage.getCliendId())).delete();
                    UploadCompressMode mode = (UploadCompressMode) msg.obj;
                    convertToMp3();
                    break;
                // Decode stopped or failed: the partial PCM is removed and the screen closes
                // unless an upload task is still running.
                case 102:
                    if (recordMessage != null) {
                        FileCleaner.deleteFile(FileUtils.getDecodedPcmPath(recordMessage.getCliendId()));
                    }
                    decoding = false;
                    if (uploadTask == null || uploadTask.isCompleted()) {
                        finish();
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Reads the raw file in windows of nWindowSize 16-bit samples (READ_BYTE is twice that, for
     * example 160 samples gives 320 bytes), seeking to total before each read so the offset can
     * also move by a single byte. Samples are read little-endian.
     */
    public final void decodePcm(String clientId, ASCDecoder ascDecoder, int nWindowSize) {
        long start = System.currentTimeMillis();
        int READ_BYTE = nWindowSize * 2;
        byte[] bb = new byte[READ_BYTE];
        RandomAccessFile raf = null;
        int total = 0;
        try {
            File file = new File(FileUtils.getRawRecordPath(clientId));
            pcmFileLength = file.length();
            raf = new RandomAccessFile(file, "r");
            String outfile = prepareOutputFile(clientId);
            int len = 0;
            int progressCount = 0;
            while (!decodeCancelled) {
                raf.seek(total);
                len = raf.read(bb, 0, READ_BYTE);
                if (len >= READ_BYTE) {
                    short[] shortArray = new short[READ_BYTE / 2];
                    ByteBuffer.wrap(bb).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(shortArray);
                    // With frame headers, readHead returning 0 means no header at this offset, so
                    // total moves one byte and the window is read again. When a header is found
                    // the first sample is dropped, for example 160 samples become 159 passed to
                    // the decoder.
                    if (AppConstants.hasFrameHeader) {
                        int head = ascDecoder.readHead(shortArray);
                        if (head == 0) {
                            // 未找到帧头，后移一个字节重新读取
                            total += 1;
                            continue;
                        }

                        short[] arrayCopy = new short[READ_BYTE / 2 - 1];
                        System.arraycopy(shortArray, 1, arrayCopy, 0, arrayCopy.length);
                        shortArray = arrayCopy;
                        total += len;
                    } else {
                        total += len;
                    }

                    // Each decoded chunk is appended to the PCM file; every 10th chunk posts
                    // message 100 with the bytes consumed so far.
                    int rc = 6;
                    short[] decoded = ascDecoder.decode(shortArray, (short) shortArray.length, (short) rc);
                    if (decoded != null) {
                        writePcmChunk(outfile, decoded);
                        progressCount++;
                        if (progressCount >= 10) {
                            Message msgUi = new Message();
                            msgUi.what = 100;
                            msgUi.arg1 = total;
                            uiHandler.sendMessage(msgUi);
                            progressCount = 0;
                        }
                    }
                }

                // A short read, including -1 at end of file, ends decoding with message 101; a
                // final partial window is not decoded.
                if (len < READ_BYTE) {
                    // EOF
                    long end = System.currentTimeMillis();
                    Message msgDone = new Message();
                    msgDone.what = 101;
                    msgDone.obj = new UploadCompressMode(false,false);
                    uiHandler.sendMessage(msgDone);
                    return;
                }
            }

            // Reached only when decodeCancelled ended the loop; an IOException below sends the
            // same message 102.
            Message msgStop = uiHandler.obtainMessage();
            msgStop.what = 102;
            uiHandler.sendMessage(msgStop);

        } catch (IOException e) {
            e.printStackTrace();
            Message msgStop = uiHandler.obtainMessage();
            msgStop.what = 102;
            uiHandler.sendMessage(msgStop);
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Opens the file in append mode for each chunk and writes 2 bytes per sample, little-endian;
     * closing the channel also closes its stream.
     */
    public final void writePcmChunk(String outfile, short[] chunk) {
        try {
            ByteBuffer buffer = ByteBuffer.allocate(chunk.length * 2);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.asShortBuffer().put(chunk);
            File file = new File(outfile);
            FileOutputStream fos = new FileOutputStream(file, true);
            FileChannel channel = fos.getChannel();
            channel.write(buffer);
            channel.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * The database copy replaces the record from the intent when one exists. If conspectus,
     * segments and summary are all empty, polling starts; otherwise the tabs show the stored
     * result.
     */
    public final void loadRecordMessage() {
        RecordMessage queriedRecord = dbHelper.findByClientId(recordMessage.getCliendId());
        if(queriedRecord != null){
            recordMessage = queriedRecord;
            if(TextUtils.isEmpty(queriedRecord.getConspectus()) && TextUtils.isEmpty(queriedRecord.getSegmentsContent())
            &&TextUtils.isEmpty(queriedRecord.getSummary())){
                tryResumeSummarizeQuery(recordMessage);
                startSummarizeCheck();
            }else{
                refreshAllFragments();
            }
            volumeAmplitudes = queriedRecord.getAudioVolume();
        }
        // Cached amplitudes fill the waveform directly; a local MP3 is analysed only when none are
        // stored.
        if(volumeAmplitudes!= null && volumeAmplitudes.size() > 0){
            recordMessage.setAudioVolume(volumeAmplitudes);
            // 使用记录的振幅填充波形
            waveformView.setAmplitudes(volumeAmplitudes);
        }else{
            // 如已下载则提取振幅
            try {
                loadLocalAudioIfExists();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        // The server detail is requested on every load, so applySummarizeDetail can update even a
        // record the database did not return.
        recordPresenter.getRecordSummarize(SUMMARIZE_DETAIL_CODE, recordMessage.getCliendId());
        Downloader.getInstance().addOnDownloadListener(this);
    }
    /**
     * Refuses to start when the service is absent, a recording is in progress, the raw file is
     * missing or a decode already runs; synchronized so that two calls cannot both pass the
     * decoding check.
     */
    public final synchronized void startDecodeTask() {
        RecordPenService recordService = RecordPenService.getInstance();
        if (recordService == null) {
            return;
        }
        if (RecordPenService.recording) {
            return;
        }

        final String file = FileUtils.getRawRecordPath(recordMessage.getCliendId());
        if (!new File(file).exists()) {
            ToastUtil.getInstance().show(this, getString(R.string.text_The_recording_file_does_not_exist));
            return;
        }
        if (decoding) {
            ToastUtil.getInstance().show(this, getString(R.string.text_decode_operation));
            return;
        }
        decoding = true;
        // prepareDecode runs before the worker thread reads the service's decoder and window size.
        recordService.prepareDecode();
        new Thread(new Runnable() {
            @Override
            public void run() {
                decodePcm(recordMessage.getCliendId(), recordService.ascDecoder, recordService.windowSize);
            }
        }).start();

    }

    /**
     * Uploads the MP3 through the presenter and keeps the task, so message 102 can tell whether an
     * upload is still running. Success goes to handleUploadResult on the UI thread; failure shows
     * a network error and resets the status.
     */
    public final void uploadRecordFile(){
        String wavPath = FileUtils.getMp3Path(recordMessage.getCliendId(), AskApplication.getContext());
        uploadTask = recordPresenter.uploadRecordFile(ossClient, recordMessage, wavPath, false,
                new OSSProgressCallback() {

                    @Override
                    public void onProgress(Object request, long currentSize, long totalSize) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    }
                }, new OSSCompletedCallback() {
                    @Override
                    public void onSuccess(OSSRequest putObjectRequest, OSSResult result) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                handleUploadResult((PutObjectResult) result);
                            }
                        });
                    }

                    @Override
                    public void onFailure(OSSRequest putObjectRequest, ClientException clientExcepion, ServiceException serviceException) {
                        // 请求异常。
                        if (clientExcepion != null) {
                            // 本地异常，如网络异常等。
                            clientExcepion.printStackTrace();
                        }
                        if (serviceException != null) {
                            // 服务异常。
                            serviceException.getErrorCode();
                            serviceException.getRequestId();
                            serviceException.getHostId();
                            serviceException.getRawMessage();
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.getInstance().show(RecordPenRecordingPlayActivity5.this, getString(R.string.smssdk_network_error));
                                setTranscriptionStatus(TranscriptionStatus.NOT_TRANSCRIBED);
                            }
                        });
                    }
                });
    }

    /**
     * Deletes any old MP3 first, then gives up if the activity is finishing. The log and
     * statistics callbacks are registered globally in FFmpegKitConfig.
     */
    public final void convertToMp3() {
        long start = System.currentTimeMillis();
        String clientId = recordMessage.getCliendId();
        String infile = FileUtils.getDecodedPcmPath(clientId);
        String outfile = FileUtils.getMp3Path(clientId, this);
        File dst = new File(outfile);
        if (dst.exists()) {
            dst.delete();
        }

        if (isFinishing()) {
            return;
        }

        // 配置日志回调 - 这将捕获 FFmpeg C 库的输出
        FFmpegKitConfig.enableLogCallback(new LogCallback() {
            @Override
            public void apply(Log log) {
                log.getMessage();
            }
        });

        // 配置统计信息回调
        FFmpegKitConfig.enableStatisticsCallback(new StatisticsCallback() {
            @Override
            public void apply(Statistics statistics) {

                String stats = String.format("frame: %d, time: %.0f", statistics.getVideoFrameNumber(), statistics.getTime());
            }
        });

        // 使用FFmpegKit执行FFmpeg命令
        String command = String.format("-hide_banner -y -f s16be -ac 1 -ar 16000 -acodec pcm_s16le -i %s -c:a libmp3lame -ar 16000 -ac 1 -ab 64000 %s", infile, outfile);
        // The command reads the decoded file as 16-bit mono PCM at 16 kHz and writes a libmp3lame
        // MP3 at 16 kHz mono, 64 kbit/s; -y overwrites the target. The completion callback uploads
        // on success and resets the status on failure.
        FFmpegSession session = FFmpegKit.executeAsync(command, new FFmpegSessionCompleteCallback() {
            @Override
            public void apply(FFmpegSession session) {
                ReturnCode returnCode = session.getReturnCode();
                session.getOutput();
                long end = System.currentTimeMillis();
                if (RecordPenRecordingPlayActivity5.this == null || RecordPenRecordingPlayActivity5.this.isFinishing()) {
                    return;
                }
                if (!ReturnCode.isSuccess(returnCode)) {
                    setTranscriptionStatus(TranscriptionStatus.NOT_TRANSCRIBED);
                    return;
                }
                uploadRecordFile();
            }
        });
    }

    /**
     * The server callback body is JSON. Status 1 marks the record as uploaded, stores the upload
     * time, broadcasts a refresh and submits the summary; 0 and 2 show their messages and reset
     * the status; other statuses change nothing.
     */
    public final void handleUploadResult(PutObjectResult result) {
        UploadOssResult uploadResult = new Gson().fromJson(result.getServerCallbackReturnBody(), UploadOssResult.class);
        if (uploadResult == null) {
            showMessage(getErrorMessage(R.string.smssdk_network_error));
            setTranscriptionStatus(TranscriptionStatus.NOT_TRANSCRIBED);
        } else {
            if (uploadResult.getData().getStatus() == 0) {
                showMessage(getErrorMessage(R.string.text_upload_oss_fail));
                setTranscriptionStatus(TranscriptionStatus.NOT_TRANSCRIBED);
            } else if (uploadResult.getData().getStatus() == 2) {
                showMessage(getErrorMessage(R.string.text_upload_oss_lack_of_space));
                setTranscriptionStatus(TranscriptionStatus.NOT_TRANSCRIBED);
            }else if (uploadResult.getData().getStatus() == 1) {
                recordMessage.setFromCloud(1);
                recordMessage.setUploadTime(uploadResult.getData().getUploadTime());
                dbHelper.updateMessage(recordMessage);
                sendAction("ACTION_RECORD_PEN_RECORD_REFRESH");
                submitSummarize();
                setTranscriptionStatus(TranscriptionStatus.TRANSCRIBING);
            }
        }
    }

    /**
     * Only updates for this record's client id are handled; the work runs on the UI thread while
     * holding the activity's lock.
     */
    @Override
    public void onTaskUpdated(DownloadTask task) {
        if(TextUtils.equals(task.clientId, recordMessage.getCliendId())){
            float progress = task.downloadedBytes * 1.f / task.totalSize;
            progress = Math.round(progress * 100);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    synchronized (RecordPenRecordingPlayActivity5.this){
                        // Status 5 first exports the file for a pending share and then prepares
                        // playback once; statuses 5 and 3 dismiss the waiting dialog.
                        if(task.status == 5){
                            if(shareAfterDownload){
                                shareAfterDownload = false;
                                exportLocalFile();
                            }
                            if(playbackStarted) return;
                            playbackStarted = true;
                            prepareAudio();
                            try {
                                loadLocalAudioIfExists();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if(task.status == 5 || task.status == 3){
                            dismissDialogs();
                        }
                    }
                }
            });
        }
    }


    /**
     * The renderer's callback delivers the template as JSON, and the WebView is hidden whatever
     * the result. A parsed template becomes templateBean, the status goes to UPLOADING and
     * checkAndUpload continues; an empty string stops here.
     */
    public final void fetchTemplate() {
        new TemplateRenderer(templateWebView, recordMessage, new TemplateRenderer.TemplateCallback() {

            @Override
            public void onResult(String htmlTemplate) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        templateWebView.setVisibility(View.GONE);
                    }
                });
                if (!TextUtils.isEmpty(htmlTemplate)) {
                    Gson gson = new Gson();
                    templateBean = gson.fromJson(htmlTemplate, TemplateBean.class);
                    if(templateBean != null){
                        // 使用得到的模板摘要进行语音转文字
                        setTranscriptionStatus(TranscriptionStatus.UPLOADING);
                        checkAndUpload();
                    }
                }
            }
        });
    }

    /**
     * Starts at the furthest stage already on disk: an MP3 is uploaded directly, decoded PCM is
     * converted, a raw recording is decoded; each later stage triggers the next one itself.
     */
    public final void checkAndUpload() {
        if(FileUtils.hasMp3File(recordMessage, AskApplication.getContext())){
            uploadRecordFile();
        }else if(FileUtils.hasDecodedPcm(recordMessage)) convertToMp3();
        else if(FileUtils.hasRawRecord(recordMessage)){
            startDecodeTask();
        }else{
            ToastUtil.getInstance().show(RecordPenRecordingPlayActivity5.this, getString(R.string.text_The_recording_file_does_not_exist));
            return;
        }
    }
    /**
     * Runs on the UI thread because it touches fragments, and marks the status TRANSCRIBED after
     * every tab has the record.
     */
    public final void refreshAllFragments() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                overviewFragment.setRecordMessage(recordMessage);
                transcriptionFragment.setRecord(recordMessage);
                summarizeFragment.setRecord(recordMessage);
                mindMapFragment.setRecordMessage(recordMessage);
                setTranscriptionStatus(TranscriptionStatus.TRANSCRIBED);
            }
        });
    }
    /**
     * Callers include worker threads such as the FFmpeg completion callback, so the field and all
     * four tabs are updated inside runOnUiThread. TRANSCRIBED also restores app bar scrolling.
     */
    public final void setTranscriptionStatus(TranscriptionStatus status) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                transcriptionStatus = status;
                if(status == TranscriptionStatus.TRANSCRIBED){
                    enableScroll();
                }
                overviewFragment.setTranscriptionStatus(status);
                transcriptionFragment.setStatus(status);
                summarizeFragment.setStatus(status);
                mindMapFragment.updateStatus(status);
            }
        });
    }

    /**
     * The FileProvider authority is the package name plus ".provider"; getUriForFile throws if no
     * provider with that authority covers the file.
     */
    public final void shareFile(File file, String type) {
        Uri uri = FileProvider.getUriForFile(AskApplication.getInstance(), AskApplication.getInstance().getPackageName()+".provider", file);
        Intent share = new Intent(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_STREAM, uri);
        share.setType(type);
        startActivity(Intent.createChooser(share, "file share"));
    }

    /**
     * Dialogs close on both success and failure of the export.
     */
    public final void exportSummary(String summary, String pathName, int openFormat) {
        DocumentExporter exporter = new DocumentExporter();
        exporter.export(summary, pathName, new DocumentExporter.ExportCallback() {
            @Override
            public void onProgress(int percent, long transferredBytes, long totalBytes) {

            }

            @Override
            public void onSuccess(String filePath) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialogs();
                        String mimeType;
                        // openFormat 1 shares as text/plain; any other value, including 2 and 3,
                        // uses application/msword.
                        if(openFormat == 1){
                            mimeType = "text/plain";
                        }else {
                            mimeType = "application/msword";
                        }
                        shareFile(new File(filePath), mimeType);
                    }
                });
            }

            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialogs();
                    }
                });
            }
        });
    }

    /**
     * String.valueOf turns a null name into "null"; slashes and backslashes become underscores,
     * for example "a/b" with ".mp3" gives "a_b.mp3".
     */
    private String recordFileName(String extension) {
        String name = String.valueOf(recordMessage.getName());
        return name.replace('/', '_').replace('\\', '_') + extension;
    }

    /**
     * Set by the share dialog before shareRecord; shareContent reads them when the server reply
     * arrives.
     */
    public int shareType;
    public int shareFormat;
    public final void showShareDialog(){
        ShareDialog dialog = new ShareDialog(this, new ShareDialog.OnShareOptionListener() {
            @Override
            public void onShareOption(int type, int format) {
                shareType = type;
                shareFormat = format;
                shareRecord();
            }

        });
        dialog.setTitle(recordMessage.getName()+"");
        dialog.show();
    }
    /**
     * Types 1, 2 and 6 copy content, summary or conspectus to the clipboard; 4, 5 and 7 export
     * summary, content or conspectus as txt (format 1), md (2) or docx (3); 3 downloads the audio
     * link and shares it once onTaskUpdated sees status 5.
     */
    public final void shareContent(ShareBean data){

        if(data != null){
            if(shareType == 1){
                dismissDialogs();
                CommonUtil.copyToClipboard(data.getContent());
            }else if(shareType == 2){
                dismissDialogs();
                CommonUtil.copyToClipboard(data.getSummary());
            }else if(shareType == 4){
                // With a format outside 1 to 3 the path stays empty, while the content keeps its
                // docx default.
                String openPath = "";
                String content = data.getSummary_docx();
                if(shareFormat == 1){
                    openPath = FilePathUtil.getSharePath() + recordFileName(".txt");
                    content = data.getSummary_txt();
                }else if(shareFormat == 2){
                    openPath = FilePathUtil.getSharePath() + recordFileName(".md");
                    content = data.getSummary_markdown();
                }else if(shareFormat == 3){
                    openPath = FilePathUtil.getSharePath() + recordFileName(".docx");
                    content = data.getSummary_docx();
                }
                exportSummary(content, openPath, shareFormat);
            }else if(shareType == 5){
                String openPath = "";
                String content = data.getContent_docx();
                if(shareFormat == 1){
                    openPath = FilePathUtil.getSharePath() + recordFileName(".txt");
                    content = data.getContent_txt();
                }else if(shareFormat == 2){
                    openPath = FilePathUtil.getSharePath() + recordFileName(".md");
                    content = data.getContent_markdown();
                }else if(shareFormat == 3){
                    openPath = FilePathUtil.getSharePath() + recordFileName(".docx");
                    content = data.getContent_docx();
                }
                exportSummary(content, openPath, shareFormat);
            }else if(shareType == 3){
                recordMessage.setDownloadUrl(data.getAudioLink());
                shareAfterDownload = true;
                downloadAudio();
            }else if(shareType == 6){
                dismissDialogs();
                CommonUtil.copyToClipboard(data.getConspectus());
            } else if(shareType == 7){
                String openPath = "";
                String content = "";
                if (shareFormat == 1) {
                    openPath = FilePathUtil.getSharePath() + recordFileName(".txt");
                    content = data.getConspectus_txt();
                } else if (shareFormat == 2) {
                    openPath = FilePathUtil.getSharePath() + recordFileName(".md");
                    content = data.getConspectus_markdown();
                } else if (shareFormat == 3) {
                    openPath = FilePathUtil.getSharePath() + recordFileName(".docx");
                    content = data.getConspectus_docx();
                }
                exportSummary(content, openPath, shareFormat);
            }
        } else{
            // A null reply shows the empty-content hint and closes the waiting dialog.
            ToastUtil.getInstance().show(RecordPenRecordingPlayActivity5.this, getErrorMessage(R.string.text_share_content_empty_hint));
            dismissDialogs();
        }
    }
}
