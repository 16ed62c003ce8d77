/*
 * Runs a bound service that owns one MediaPlayer and reports playback events to a single
 * registered listener. Clients bind, take the service from PlayBinder, register a
 * MusicEventListener, load a file with setSource and then control it with play, pause, seekTo and
 * resume. A single background thread polls the player every 200 ms and pushes the position to the
 * listener while playing; completion is forwarded from the player. The player is shared with that
 * thread under the service's monitor, and the listener is volatile because unbinding clears it
 * from another thread.
 */
package com.solreto.note.recordPen.record;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.os.SystemClock;
import android.text.TextUtils;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 播放器服务
 */

public class PlayService extends Service implements MediaPlayer.OnCompletionListener {

    /**
     * Created in onCreate and nulled by release; the polling thread and release both touch it only
     * while holding the service's monitor.
     */
    public MediaPlayer player;         // 播放器
    /**
     * Each reader copies it to a local before the null check, because onUnbind can clear it
     * between the check and the call.
     */
    public volatile MusicEventListener listener;
    /**
     * Returned by play and pause and sent through onSync when a client rebinds.
     */
    public int position;
    /**
     * Its single thread is taken by progressTask for the whole life of the service, so nothing
     * else submitted here would ever run.
     */
    public ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Loop flag for progressTask; clearing it is what ends the loop, within one 200 ms sleep.
     */
    public volatile boolean running = true;

    @Override
    public IBinder onBind(Intent intent) {
        // A new local Binder per bind; it hands out the service object itself, so it serves only
        // clients in the same process.
        return new PlayBinder();
    }

    public class PlayBinder extends Binder {
        public PlayService getService() {
            return PlayService.this;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        MusicEventListener l = listener;
        if (l != null) {
            l.onCompletion(mp);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The player is built before the task is queued, so the first poll already sees a player.
        player = new MediaPlayer();
        player.setOnCompletionListener(this);
        running = true;
        executor.execute(progressTask);
    }

    @Override
    public void onDestroy() {
        // Stops the loop before release nulls the player.
        running = false;
        release();
        super.onDestroy();
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
        // Lets a client that binds again learn the stored position at once.
        if (listener != null) {
            listener.onSync(position);
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        listener = null;
        // Returning true makes the system call onRebind, not onBind, on the next bind, and that is
        // where onSync is sent.
        return true;
    }

    public void setOnMusicEventListener(MusicEventListener listener) {
        this.listener = listener;
    }

    // Reports the playback position to the listener every 200 ms while playing
    public Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            while (running) {
                int current = -1;
                // Same monitor as release, so isPlaying and getCurrentPosition are never called on
                // a released player.
                synchronized (PlayService.this) {
                    if (player != null && player.isPlaying()) {
                        current = player.getCurrentPosition();
                    }
                }
                MusicEventListener l = listener;
                // current stays -1 when nothing is playing, so no update is sent; onProgress runs
                // on the executor thread, not the main thread.
                if (current >= 0 && l != null) {
                    l.onProgress(current);
                }
                // SystemClock.sleep ignores interrupts, so shutdownNow does not cut the wait
                // short; only running ends the loop.
                SystemClock.sleep(200);
            }
        }
    };

    public interface MusicEventListener {
        void onCompletion(MediaPlayer mp);

        void onSync(int position);

        void onProgress(int current);
    }

    public int getCurrentPosition() {
        return player.getCurrentPosition();
    }


    public int getDuration() {
        // Returns 0 once release has run.
        if (player == null) return 0;
        return player.getDuration();
    }

    public void setSource(String path) {
        try {
            // An empty or missing path returns early and keeps whatever source was loaded before.
            if (TextUtils.isEmpty(path) || !new File(path).exists())
                return;
            // stop then reset brings the player back to the idle state setDataSource needs;
            // prepare is synchronous and blocks the caller, and any failure is only printed.
            player.stop();
            player.reset();
            player.setDataSource(path);
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    /**
     * Returns -1 when nothing is playing; otherwise pauses and returns the position field.
     */
    public int pause() {
        if (isPlaying())
            player.pause();
        else
            return -1;
        return position;
    }

    public final void release() {
        if (!executor.isShutdown())
            executor.shutdownNow();
        executor = null;
        // Taking the monitor waits for a poll in progress to finish before the player is released.
        synchronized (this) {
            if (player != null)
                player.release();
            player = null;
        }
    }

    public int play() {
        // Returns -1 if already playing; otherwise start continues from the current point, from
        // the beginning after a fresh prepare.
        if (isPlaying()) return -1;
        player.start();
        return position;
    }

    public void seekTo(int position) {
        player.seekTo(position);
    }

    public void resume() {
        // Unlike play, starts without checking the current state.
        player.start();
    }

}
