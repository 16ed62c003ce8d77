/*
 * Decodes the audio file at a given path with FFmpegKit into a temporary 16 kHz mono s16le PCM
 * file, then turns each 0.1-second chunk into one RMS loudness value from 0 to 32767, so the
 * number of values grows with duration. A lazily created singleton holds an isRunning flag and a
 * shared list guarded by the list's own monitor. start() must come before processMp3File.
 * processMp3File is synchronized, so decoding, chunk reading in processPcmFileInChunks and copying
 * out the list run for one caller at a time. stop() clears the flag, which ends chunk reading
 * early, and empties the list.
 */
package com.solreto.note.recordPen.utils.volume;

import android.content.Context;

import com.arthenica.ffmpegkit.AbstractSession;
import com.arthenica.ffmpegkit.FFmpegKit;
import com.arthenica.ffmpegkit.FFmpegKitConfig;
import com.arthenica.ffmpegkit.Log;
import com.arthenica.ffmpegkit.LogCallback;
import com.arthenica.ffmpegkit.ReturnCode;
import com.arthenica.ffmpegkit.Statistics;
import com.arthenica.ffmpegkit.StatisticsCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class Mp3VolumeExtractor {
    private static final int BITS_PER_SAMPLE = 16;
    /**
     * 3200 bytes is 1600 samples × 2 bytes, which is 0.1 s at 16000 Hz mono and matches
     * VOLUME_CALC_INTERVAL_SEC.
     */
    private static final int BYTES_PER_INTERVAL = 3200;
    private static final int BYTES_PER_SAMPLE = 2;
    private static final int CHANNELS = 1;
    private static final int SAMPLES_PER_INTERVAL = 1600;
    private static final int SAMPLE_RATE = 16000;
    private static final String TAG = "Mp3VolumeExtractor";
    private static final float VOLUME_CALC_INTERVAL_SEC = 0.1f;
    /**
     * Volatile for the double-checked locking in getInstance.
     */
    private static volatile Mp3VolumeExtractor instance;
    private Context context;
    private ExecutorService internalFFmpegExecutor;
    private AtomicBoolean isRunning;
    /**
     * Shared between processPcmFileInChunks, processMp3File and stop(), always locked on the list
     * itself.
     */
    private List<Integer> tempCalculatedVolumes;

    private Mp3VolumeExtractor(Context context) {
        // The application context avoids holding an Activity and supplies the cache directory for
        // the temporary PCM file.
        this.context = context.getApplicationContext();
        this.isRunning = new AtomicBoolean(false);
        this.tempCalculatedVolumes = new ArrayList();
        FFmpegKitConfig.enableLogCallback(new LogCallback() {
            @Override
            public void apply(Log log) {
            }
        });
        // These FFmpegKit callbacks are global, so the empty ones affect every FFmpegKit session
        // in the process.
        FFmpegKitConfig.enableStatisticsCallback(new StatisticsCallback() {
            @Override
            public void apply(Statistics statistics) {
            }
        });
    }

    /**
     * Only the first caller's context is kept.
     */
    public static Mp3VolumeExtractor getInstance(Context context) {
        if (instance == null) {
            synchronized (Mp3VolumeExtractor.class) {
                if (instance == null) {
                    instance = new Mp3VolumeExtractor(context);
                }
            }
        }
        return instance;
    }

    public boolean start() {
        if (this.isRunning.get()) {
            return true;
        }
        // Idempotent, so repeated calls create only one executor.
        this.isRunning.set(true);
        this.internalFFmpegExecutor = Executors.newSingleThreadExecutor();
        return true;
    }

    public void stop() {
        if (!this.isRunning.get()) {
            return;
        }
        // Cleared first so the chunk loop and processMp3File see the stop as soon as possible.
        this.isRunning.set(false);
        if (this.internalFFmpegExecutor != null) {
            this.internalFFmpegExecutor.shutdownNow();
            try {
                this.internalFFmpegExecutor.awaitTermination(1L, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                e.getMessage();
                // Re-sets the interrupt flag cleared by the catch.
                Thread.currentThread().interrupt();
            }
        }
        synchronized (this.tempCalculatedVolumes) {
            this.tempCalculatedVolumes.clear();
        }
    }

    private double calculateRMS(short[] samples) {
        if (samples == null || samples.length == 0) {
            return 0.0d;
        }
        long sumOfSquares = 0;
        for (short s : samples) {
            // Squares are summed in long, because a single square can reach about 1.07e9.
            sumOfSquares += (long) s * s;
        }
        // Normalizes by 32767; for example, constant samples of 3277 give about 0.1.
        return Math.sqrt((double) sumOfSquares / samples.length) / 32767.0d;
    }

    private void processPcmFileInChunks(File file) {
        if (!file.exists() || file.length() == 0) {
            return;
        }
        try (FileInputStream fileInputStream = new FileInputStream(file)) {
            byte[] readBuffer = new byte[3200];
            ByteBuffer byteBuffer = ByteBuffer.allocate(3200).order(ByteOrder.LITTLE_ENDIAN);
            short[] samples = new short[1600];
            // The flag is tested once per chunk, so stop() takes effect between 0.1 s chunks.
            while (this.isRunning.get()) {
                int read = fileInputStream.read(readBuffer);
                if (read == -1) {
                    break;
                }
                if (read == 3200) {
                    byteBuffer.clear();
                    byteBuffer.put(readBuffer);
                    // flip() lets getShort read from the start in little-endian order, matching
                    // s16le.
                    byteBuffer.flip();
                    for (int i = 0; i < 1600; i++) {
                        samples[i] = byteBuffer.getShort();
                    }
                    // Example: a normalized RMS of 0.1 becomes 3276 after truncation; the clamp
                    // caps the slight overshoot above 1.0.
                    int volume = Math.min(32767, Math.max(0, (int) (calculateRMS(samples) * 32767.0d)));
                    synchronized (this.tempCalculatedVolumes) {
                        this.tempCalculatedVolumes.add(Integer.valueOf(volume));
                    }
                } else {
                    if (read > 0) {
                        // 处理文件末尾剩余的较小数据块
                        int remainingSampleCount = read / 2;
                        // An odd trailing byte is dropped: 801 bytes give 400 samples.
                        if (remainingSampleCount > 0) {
                            byteBuffer.clear();
                            byteBuffer.put(readBuffer, 0, read);
                            byteBuffer.flip();
                            short[] remainingSamples = new short[remainingSampleCount];
                            for (int i = 0; i < remainingSampleCount; i++) {
                                remainingSamples[i] = byteBuffer.getShort();
                            }
                            int remainingVolume = Math.min(32767, Math.max(0, (int) (calculateRMS(remainingSamples) * 32767.0d)));
                            synchronized (this.tempCalculatedVolumes) {
                                this.tempCalculatedVolumes.add(Integer.valueOf(remainingVolume));
                            }
                        }
                    }
                    // Any read shorter than 3200 bytes, including a zero-length read, ends the
                    // loop.
                    break;
                }
            }
        } catch (IOException e) {
            e.getMessage();
        }
    }

    /**
     * Being synchronized keeps two callers from interleaving their clear, decode and read steps on
     * the shared list.
     */
    public synchronized List<Integer> processMp3File(String mp3FilePath) {
        if (!this.isRunning.get()) {
            return null;
        }
        File inputFile = new File(mp3FilePath);
        // A missing or unreadable file falls through to the final null.
        if (inputFile.exists() && inputFile.canRead()) {
            synchronized (this.tempCalculatedVolumes) {
                this.tempCalculatedVolumes.clear();
            }
            File pcmFile = null;
            try {
                try {
                    pcmFile = File.createTempFile("full_mp3_output", ".pcm", this.context.getCacheDir());
                    // -y lets FFmpeg overwrite the empty file that createTempFile just made; for
                    // example, a 60 s input yields 1,920,000 bytes and so 600 volume values.
                    AbstractSession session = FFmpegKit.execute(String.format("-y -i \"%s\" -f s16le -acodec pcm_s16le -ar %d -ac %d \"%s\"", mp3FilePath, 16000, 1, pcmFile.getAbsolutePath()));
                    ReturnCode returnCode = session.getReturnCode();
                    if (ReturnCode.isSuccess(returnCode)) {
                        pcmFile.getAbsolutePath();
                        pcmFile.length();
                        processPcmFileInChunks(pcmFile);
                        // A stop() during chunk reading discards the partial list.
                        if (!this.isRunning.get()) {
                            return null;
                        }
                        synchronized (this.tempCalculatedVolumes) {
                            this.tempCalculatedVolumes.size();
                            // Returns a copy so the caller's list survives later clears.
                            return new ArrayList(this.tempCalculatedVolumes);
                        }
                    }
                    String.format("FFmpeg full MP3 decoding failed, return code: %s", returnCode.toString());
                    session.getOutput();
                    // A non-success return code ends here with null.
                    return null;
                } catch (IOException e) {
                    e.getMessage();
                    return null;
                } catch (Exception e) {
                    e.getMessage();
                    return null;
                }
            } finally {
                // Runs on success, failure and early return, so the temporary PCM file does not
                // stay in the cache directory.
                if (pcmFile != null && pcmFile.exists()) {
                    pcmFile.delete();
                    pcmFile.getAbsolutePath();
                }
            }
        }
        return null;
    }
}
