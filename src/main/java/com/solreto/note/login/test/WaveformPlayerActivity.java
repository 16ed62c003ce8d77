/*
 * Plays a fixed local MP3 file as soon as the screen is created and shows its position on a
 * waveform view filled with random amplitudes. Dragging the waveform seeks the player. A
 * Handler-posted Runnable polls the player every 200 ms and pushes the played fraction back to the
 * view until playback stops. onDestroy cancels that polling and releases the player.
 */
package com.solreto.note.login.test;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.solreto.note.R;
import com.solreto.note.weight.WaveformProgressView;

import java.util.ArrayList;
import java.util.List;

public class WaveformPlayerActivity extends AppCompatActivity {

    public WaveformProgressView waveformView;
    public MediaPlayer mediaPlayer;
    public Handler handler = new Handler();
    public Runnable progressRunnable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_waveform_player);

        waveformView = findViewById(R.id.waveformSeekBar);

        // MediaPlayer.create returns null when the file cannot be opened or prepared, which is why
        // every later use checks for null.
        mediaPlayer = MediaPlayer.create(this, Uri.parse("file:////data/data/com.solreto.note/files/voice/mp3/20250613105715.mp3"));

        // Waveform built from simulated amplitude data
        List<Integer> amplitudes = generateAmplitudes();
        waveformView.setAmplitudes(amplitudes);

        // Seek the player when the waveform is dragged
        waveformView.setOnSeekListener(fraction -> {
            if (mediaPlayer == null) return;
            int duration = mediaPlayer.getDuration();
            // The fraction is scaled by the duration in milliseconds, e.g. 0.25 of a 60000 ms
            // track seeks to 15000 ms.
            int target = (int) (duration * fraction);
            mediaPlayer.seekTo(target);
        });

        // Update the playback progress while playing
        progressRunnable = new Runnable() {
            @Override
            public void run() {
                // The Runnable re-posts itself only while playing, so once playback pauses or
                // completes the updates stop and nothing here posts it again.
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    int current = mediaPlayer.getCurrentPosition();
                    int total = mediaPlayer.getDuration();
                    // Checking total first avoids division by zero; 30000 of 120000 ms gives 0.25.
                    float progress = total > 0 ? current / (float) total : 0;
                    waveformView.setProgress(progress);
                    handler.postDelayed(this, 200);
                }
            }
        };

        if (mediaPlayer != null) {
            mediaPlayer.start();
            handler.post(progressRunnable);
        }
    }

    // Generates 200 random amplitude values
    public final List<Integer> generateAmplitudes() {
        List<Integer> list = new ArrayList<>();
        for (int i = 0; i < 200; i++) {
            list.add((int) (Math.random() * 100)); // 0~99
        }
        return list;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Callbacks are removed before release so that a pending run cannot query a released
        // player.
        handler.removeCallbacks(progressRunnable);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
