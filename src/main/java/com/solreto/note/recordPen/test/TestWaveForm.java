/*
 * Test screen for three waveform views. initData binds PlayService; when it connects, a progress
 * listener is attached and a fixed file is set as the source, and each progress value moves the
 * line view's start time. Three buttons each start one demo. The first is a feeder thread that
 * appends a random bar to the simple waveform every second until onDestroy sets stopped. The
 * second is a ticker that steps the drag waveform's index once a second. The third is a WavePlayer
 * playback that streams progress values into the line view.
 */
package com.solreto.note.recordPen.test;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;

import com.solreto.note.R;
import com.solreto.note.core.BaseActivity;
import com.solreto.note.recordPen.record.PlayService;
import com.solreto.note.weight.PlayWaveLineView;
import com.solreto.note.weight.wareView.DragWaveform;
import com.solreto.note.weight.wareView.SimpleWaveform;

import java.util.LinkedList;

import app.util.FileUtils;
import audio.WavePlayer;

public class TestWaveForm extends BaseActivity {
    public PlayService playService;
    public PlayWaveLineView waveLineView;
    public SimpleWaveform simpleWaveform;
    public DragWaveform dragWaveform;
    /**
     * Sixty random bars built in bindEvents; its size becomes the drag waveform's total in
     * startDragProgress.
     */
    public LinkedList waveData;

    public PlayService.MusicEventListener playListener = new PlayService.MusicEventListener() {
        @Override
        public void onSync(int progress) {

        }

        @Override
        public void onProgress(int progress) {

            // Divides by 1000 and truncates toward zero, so a progress of 2500 sets the line
            // view's start time to 2.
            updateLineStartTime((int) (progress * 1.0f / 1000));
        }


        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {

        }
    };
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // playService stays null until this callback, so playDefaultRecord can only run here
            // or later.
            playService = ((PlayService.PlayBinder) service).getService();
            playService.setOnMusicEventListener(playListener);
            //播放默认音频
            playDefaultRecord();

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

            playService = null;

        }
    };

    private void playDefaultRecord() {
        playService.setSource(FileUtils.getFilePath("20200730155533"));
    }

    private void updateLineStartTime(int sec) {
        waveLineView.setCurrentStartTime(sec);
    }

    @Override
    public int getLayoutId(Bundle bundle) {
        return R.layout.test_wave_form_activity;
    }

    @Override
    public void initViews() {
        super.initViews();
        waveLineView = findViewById(R.id.play_wave_line_view);
        simpleWaveform = findViewById(R.id.simpleWaveform);
        dragWaveform = findViewById(R.id.dragWaveform);
    }

    @Override
    public void bindEvents() {
        // Needs dragWaveform already found by initViews. Each value is Math.random() * 128
        // truncated, so bars range from 0 to 127.
        waveData = new LinkedList();
        for (int i = 0; i < 60; i++) {
            int temp = (int) (Math.random() * 128);
            waveData.add(temp);
        }
        dragWaveform.setDataList(waveData);

    }

    @Override
    public void initData() {
        // Binding is asynchronous; the default file is set as the source in onServiceConnected,
        // not here.
        bindPlayService();

        findViewById(R.id.btnSimpleWaveform).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startRecordingThread();
            }
        });
        findViewById(R.id.btnDragWaveform).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDragProgress();
            }
        });
        findViewById(R.id.btnLineView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String audioStr = FileUtils.getFilePath("20200730155533");

                playWaveFile(audioStr);
            }
        });
    }



    public void bindPlayService() {
        Intent bindIntent = new Intent(this, PlayService.class);
        // BIND_AUTO_CREATE creates the service if it is not already running.
        bindService(bindIntent, serviceConnection, Service.BIND_AUTO_CREATE);
    }

    public final void playWaveFile(String path) {
        // Clearing first keeps values from an earlier tap out of the new trace. Each progress
        // callback appends one value, and postInvalidate requests a redraw, which works even when
        // the callback is off the UI thread.
        waveLineView.clearFrequencies();
        WavePlayer.getInstance().load(path, new WavePlayer.WaveProgressListener() {
            @Override
            public void onProgress(final double progress) {
                waveLineView.addFrequency(Float.parseFloat("" + progress));
                waveLineView.postInvalidate();
            }
        });

        WavePlayer.getInstance().play();
    }


    public final void startDragProgress() {
        dragWaveform.setOnSeekBarChangeListener(new DragWaveform.OnSeekListener() {
            @Override
            public void onProgressChanged(int progress) {
                //设置当前坐标
                dragWaveform.setCurrentNum(progress);
            }
        });
        //当前数据中的总数
        dragWaveform.setTotalNum(waveData.size());
        // Each tap starts an independent ticker: up to 2000 one-second ticks, each reading the
        // current index and posting index + 1 to the UI thread. It ends early once that next index
        // would reach 1000. An interrupt is printed and the loop goes on.
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < 2000; i++) {
                    try {
                        final int next = dragWaveform.getCurrentNum() + 1;
                        if (next >= 1000) {
                            return;
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dragWaveform.setCurrentNum(next);
                            }
                        });
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Read by WaveDataRunnable to end its loop; set when the screen closes.
     */
    public volatile boolean stopped = false;

    @Override
    public void onDestroy() {
        // Running feeder threads see the flag only at their next loop check, so one more sample
        // and UI refresh can still arrive after this.
        stopped = true;
        super.onDestroy();
    }

    /**
     * 模拟数据
     */
    public final void startRecordingThread() {
        // Each tap makes a fresh list and its own feeder thread; all feeders write to the same
        // simpleWaveform, so it shows whichever list refreshed last.
        final LinkedList list = new LinkedList();
        new Thread(new WaveDataRunnable(this, list)).start();
    }


}
