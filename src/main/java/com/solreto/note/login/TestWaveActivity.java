/*
 * Records microphone audio to an m4a file while drawing a live waveform and an elapsed-time
 * readout, and shows a wall clock that ticks on its own. One button switches between
 * pauseRecording and resumeRecording based on the recording flag. The first resume creates the
 * recorder, and later ones resume it. While recording, pollRunnable samples the recorder's peak
 * amplitude every 100 ms, feeds it to the waveform and refreshes the duration text. stopRecording
 * runs from the save button and on destroy, and it releases the recorder so the next resume starts
 * a new file.
 */
package com.solreto.note.login;

import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.solreto.note.R;
import com.solreto.note.weight.WaveformView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TestWaveActivity extends AppCompatActivity {

    public WaveformView waveform;

    public MediaRecorder recorder;
    /**
     * Gates the poll loop and decides what the pause button does; it starts false, so the first
     * tap resumes.
     */
    public boolean recording = false;
    /**
     * Set only when the recorder first starts, so the elapsed time shown also counts the spans
     * spent paused.
     */
    public long startTime = 0;

    public final Handler handler = new Handler();

    public final Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            // Checked on each tick so that a run still queued after pause or stop ends the loop
            // instead of posting itself again.
            if (recorder == null || !recording) return;
            int amp = recorder.getMaxAmplitude();
            waveform.addAmplitude(amp);

            long now = System.currentTimeMillis();
            long elapsed = now - startTime;
            durationView.setText(formatElapsed(elapsed));

            handler.postDelayed(this, 100);
        }
    };

    /**
     * Splits milliseconds into hh:mm:ss.cc; for example 3725450 ms gives 3725 s, which is 1 h, 2
     * min, 5 s and 45 centiseconds, shown as 01:02:05.45.
     */
    private String formatElapsed(long millis) {
        int totalSeconds = (int) (millis / 1000);
        int hours = totalSeconds / 3600;
        int minutes = (totalSeconds % 3600) / 60;
        int seconds = totalSeconds % 60;
        int centisecond = (int) (millis % 1000) / 10;

        return String.format(Locale.getDefault(), "%02d:%02d:%02d.%02d",
                hours, minutes, seconds, centisecond);
    }

    private void pauseRecording() {
        recording = false;
        handler.removeCallbacks(pollRunnable);
        if (recorder != null) {
            recorder.pause();
        }
        waveform.pause();
    }

    /**
     * Starts the microphone recorder on the first resume; the file goes to the app's files folder.
     * If the recorder cannot start, recorder stays null and the poll loop ends at once.
     */
    private void startRecorder() {
        MediaRecorder mediaRecorder = new MediaRecorder();
        try {
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setOutputFile(new File(getFilesDir(), "wave_" + System.currentTimeMillis() + ".m4a").getPath());
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (IOException | RuntimeException e) {
            mediaRecorder.release();
            return;
        }
        recorder = mediaRecorder;
        startTime = System.currentTimeMillis();
    }

    private void resumeRecording() {
        if (recorder == null) {
            startRecorder();
        } else {
            recorder.resume();
        }
        recording = true;
        waveform.resume();
        // Uses post rather than postDelayed so the first sample and the first duration update
        // happen right away.
        handler.post(pollRunnable);
    }

    public final void stopRecording() {
        recording = false;
        handler.removeCallbacks(pollRunnable);
        if (recorder != null) {
            try {
                // stop throws a RuntimeException when nothing usable was recorded; it is ignored
                // so that release still runs and the recorder field is cleared.
                recorder.stop();
            } catch (RuntimeException ignored) {}
            recorder.release();
            recorder = null;
        }
        Toast.makeText(this, "录音已保存", Toast.LENGTH_SHORT).show();
    }

    public TextView durationView;
    public TextView timeView;

    public final void updateClock() {
        // 仅用于展示真实时间，不影响录音时长
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        timeView.setText(fmt.format(new Date()));
        // Reschedules itself on the view each second, so the single call from onCreate keeps the
        // clock running.
        timeView.postDelayed(this::updateClock, 1000);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac);

        waveform = findViewById(R.id.waveformView);
        durationView = findViewById(R.id.textDuration);
        timeView = findViewById(R.id.textTime);
        Button btnPause = findViewById(R.id.btnPause);
        TextView btnSave = findViewById(R.id.btnSave);

        // 动态显示时间（与录音时长解耦）
        updateClock();

        btnPause.setOnClickListener(v -> {
            if (recording) {
                pauseRecording();
                btnPause.setBackgroundResource(R.drawable.btn_pause_bg2);
            } else {
                resumeRecording();
                 btnPause.setBackgroundResource(R.drawable.btn_pause_bg);
            }
        });

        btnSave.setOnClickListener(v -> {
            stopRecording();
        });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        stopRecording();
    }
}
