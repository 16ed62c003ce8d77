/*
 * Collects MP3 bytes from a caller in an in-memory buffer. Once at least 4000 bytes have gathered,
 * it hands the work to a single-thread executor. The worker takes and resets the buffer under its
 * lock and writes the bytes to a temp file in the cache directory. FFmpegKit decodes that file to
 * 16 kHz mono signed 16-bit little-endian PCM, and the worker reports one normalized RMS value per
 * batch through the callback. start must be called before feedMp3Data buffers anything, because it
 * sets the running flag and creates the executor; stop clears the flag, waits up to five seconds
 * for the executor and discards unprocessed bytes.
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

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 使用FFmpegKit解码MP3数据并计算音量大小的工具类。
 * 支持单例模式，并通过代码控制开启与关闭。
 * <p>
 * 音量计算逻辑：
 * - 使用RMS（均方根）计算音量。
 * <p>
 * 实现要点：
 * - 将累积的MP3数据写入临时文件后再解码。
 * - 在解码前检查MP3数据是否足够大，避免FFmpeg处理过小的不完整数据。
 *
 */
public class AudioVolumeCalculatorFFmpeg {

    // --- 嵌套接口，用于音量回调 ---
    public interface VolumeCallback {
        /**
         * Receives the batch RMS divided by Short.MAX_VALUE. A sample of -32768 squares to
         * slightly more than 32767², so the value can just exceed 1. Decode results arrive on the
         * executor thread.
         */
        void onVolumeCalculated(double volume); // 音量计算完成回调，范围通常为0-1

        /**
         * Called on the caller's thread when buffering fails, and on the executor thread for file,
         * decode and PCM read failures.
         */
        void onError(String errorMessage); // 错误回调
    }
    // --- 配置常量 ---
    private static final String TAG = "AudioVolumeCalculatorFFmpeg"; // 日志标签
    /**
     * Passed to FFmpeg as -ar, so decoded PCM is resampled to this rate whatever rate the MP3 has.
     */
    private static final int SAMPLE_RATE = 16000; // 音频采样率 (Hz)
    private static final int CHANNELS = 1; // 音频声道数 (1 表示单声道)
    private static final int BITS_PER_SAMPLE = 16; // 每个音频样本的位数
    /**
     * 16 / 8 = 2 bytes per sample, used to turn the PCM byte count into a sample count.
     */
    private static final int BYTES_PER_SAMPLE = BITS_PER_SAMPLE / 8; // 每个音频样本的字节数

    // 音量计算的间隔时间 (秒)
    private static final float VOLUME_CALC_INTERVAL_SEC = 0.2f; // 每200毫秒计算一次音量

    // 每个音量计算间隔包含的PCM样本总数
    private static final int SAMPLES_PER_INTERVAL = (int) (SAMPLE_RATE * VOLUME_CALC_INTERVAL_SEC); // 每个间隔的样本数
    // 每个音量计算间隔包含的PCM字节总数
    private static final int BYTES_PER_INTERVAL = SAMPLES_PER_INTERVAL * CHANNELS * BYTES_PER_SAMPLE; // 每个间隔的字节数

    // 启动FFmpeg解码的MP3数据最小阈值。
    private static final int MIN_MP3_BYTES_FOR_INTERVAL = 4000; // 至少需要4000字节MP3数据才开始FFmpeg解码

    // --- 成员变量 ---
    private static volatile AudioVolumeCalculatorFFmpeg instance;
    /**
     * The application context, so the singleton does not hold an Activity; only its cache
     * directory is used.
     */
    private Context context;

    /**
     * Fixed by the first getInstance call; callbacks passed to later calls are ignored.
     */
    private VolumeCallback volumeCallback;
    /**
     * Read from both the caller thread and the executor thread, so it is atomic rather than a
     * plain boolean.
     */
    private AtomicBoolean isRunning;
    /**
     * Null until the first start; each start replaces it and stop shuts it down.
     */
    private ExecutorService ffmpegExecutor; // FFmpeg解码和音量计算任务的执行器

    // 用于累积MP3数据，然后统一送到FFmpeg
    private ByteArrayOutputStream mp3DataAccumulator;

    /**
     * Private so the only instance comes from getInstance. The FFmpegKit log and statistics
     * callbacks are global settings for every session, not tied to this object's sessions.
     */
    private AudioVolumeCalculatorFFmpeg(Context context, VolumeCallback callback) {
        this.context = context.getApplicationContext();
        this.volumeCallback = callback;
        this.mp3DataAccumulator = new ByteArrayOutputStream();
        this.isRunning = new AtomicBoolean(false);
        // 配置FFmpegKit日志和统计信息回调
        FFmpegKitConfig.enableLogCallback(new LogCallback() {
            @Override
            public void apply(Log log) {
                // The message is fetched and dropped, so FFmpeg log lines produce no output.
                log.getMessage();
            }
        });
        FFmpegKitConfig.enableStatisticsCallback(new StatisticsCallback() {
            @Override
            public void apply(Statistics statistics) {
            }
        });
    }

    /**
     * 获取 AudioVolumeCalculatorFFmpeg 的单例实例。
     *
     * @param context  上下文。
     * @param callback 音量计算结果回调。
     * @return AudioVolumeCalculatorFFmpeg 实例。
     */
    public static AudioVolumeCalculatorFFmpeg getInstance(Context context, VolumeCallback callback) {
        // Double-checked locking; the volatile field makes the fully built instance visible to
        // other threads. Context and callback matter only on the first call.
        if (instance == null) {
            synchronized (AudioVolumeCalculatorFFmpeg.class) {
                if (instance == null) {
                    instance = new AudioVolumeCalculatorFFmpeg(context, callback);
                }
            }
        }
        return instance;
    }

    /**
     * 核心的FFmpegKit解码和音量计算逻辑，在 ffmpegExecutor 中运行。
     * 将累积的MP3数据写入临时文件，使用FFmpegKit解码到PCM文件，
     * 然后读取PCM数据并计算音量。
     * <p>
     * 这个方法由 `feedMp3Data` 触发，当 `mp3DataAccumulator` 达到 `MIN_MP3_BYTES_FOR_INTERVAL` 时执行。
     */
    private void processAccumulatedData() {
        // Tasks still queued after stop leave here without touching the buffer.
        if (!isRunning.get()) {
            return;
        }

        byte[] mp3SegmentToProcess = null; // 存储当前要处理的MP3段落

        // Same lock as feedMp3Data and stop, so a batch is copied and reset as one step; bytes fed
        // meanwhile go into the next batch.
        synchronized (mp3DataAccumulator) {
            if (mp3DataAccumulator.size() < MIN_MP3_BYTES_FOR_INTERVAL) {
                // 数据不足，不进行本次处理。
                return;
            }

            // 从累积器获取当前数据并重置累积器
            mp3SegmentToProcess = mp3DataAccumulator.toByteArray();
            // Each batch is decoded alone, with no overlap with the previous one.
            mp3DataAccumulator.reset();
        }

        File inputMp3File = null;
        File outputPcmFile = null;

        try {
            // 创建一个临时文件来保存累积的MP3数据
            inputMp3File = File.createTempFile("temp_input", ".mp3", context.getCacheDir());

            // 将累积的MP3数据写入临时文件
            try (FileOutputStream fos = new FileOutputStream(inputMp3File)) {
                fos.write(mp3SegmentToProcess);
            }


            // 使用FFmpegKit执行解码和音量计算
            String inputPath = inputMp3File.getAbsolutePath();
            int inputSize = mp3SegmentToProcess.length; // 实际写入临时文件的数据大小

            // 创建一个临时文件来保存解码后的PCM数据
            outputPcmFile = File.createTempFile("temp_output", ".pcm", context.getCacheDir());
            String outputPath = outputPcmFile.getAbsolutePath();

            // FFmpeg命令：将输入MP3文件转换为PCM格式，并输出到输出文件
            // -y: 覆盖输出文件。
            // -i: 输入文件。
            // -f s16le: 输出格式为有符号16位小端PCM。
            // -acodec pcm_s16le: 使用 PCM s16le 编解码器。
            // -ar: 音频采样率。
            // -ac: 音频声道数。
            String ffmpegCommand = String.format(
                    "-y -i %s -f s16le -acodec pcm_s16le -ar %d -ac %d %s",
                    inputPath, SAMPLE_RATE, CHANNELS, outputPath
            );
            // Blocks the executor thread until FFmpeg finishes, so batches are decoded one at a
            // time in the order they were taken.
            AbstractSession session = FFmpegKit.execute(ffmpegCommand);

            // 检查FFmpeg执行结果并读取PCM文件计算音量
            if (ReturnCode.isSuccess(session.getReturnCode())) {
                long pcmFileSize = outputPcmFile.length();
                // One value covers the whole batch, however much audio it holds.
                double volume = readPcmAndCalculateRMS(outputPcmFile);
                if (volumeCallback != null) {
                    volumeCallback.onVolumeCalculated(volume);
                }
            } else {
                // The session output is appended below so the caller sees FFmpeg's own error text.
                String errorMessage = String.format("FFmpeg decoding failed, return code: %s", session.getReturnCode());
                session.getOutput();
                if (volumeCallback != null) {
                    volumeCallback.onError(errorMessage + "\nFFmpeg Output: " + session.getOutput());
                }
            }
        } catch (IOException e) {
            e.getMessage();
            if (volumeCallback != null) {
                volumeCallback.onError("File operation failed: " + e.getMessage());
            }
        } finally {
            // 清理临时文件
            if (inputMp3File != null && inputMp3File.exists()) inputMp3File.delete();
            // Runs after success or failure so temp files do not pile up in the cache directory;
            // the delete results are ignored.
            if (outputPcmFile != null && outputPcmFile.exists()) outputPcmFile.delete();
        }
    }

    /**
     * 读取PCM文件并计算RMS（均方根）音量。
     *
     * @param pcmFile PCM文件。
     * @return 音量大小（0-1）。
     */
    private double readPcmAndCalculateRMS(File pcmFile) {
        // A missing or empty PCM file counts as silence, not as an error.
        if (!pcmFile.exists() || pcmFile.length() == 0) {
            return 0.0;
        }

        // 使用try-with-resources确保FileInputStream在使用后自动关闭
        try (FileInputStream fis = new FileInputStream(pcmFile)) {
            // The whole file goes into one array with a single read call, and only bytesRead bytes
            // are used afterward.
            byte[] rawBytes = new byte[(int) pcmFile.length()];
            int bytesRead = fis.read(rawBytes);
            if (bytesRead <= 0) {
                return 0.0;
            }

            // 将字节数据转换为短整型（16位）PCM样本
            ByteBuffer byteBuffer = ByteBuffer.wrap(rawBytes);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN); // 确保字节序是小端，与s16le格式匹配

            long sumSquare = 0;
            // An odd trailing byte is dropped by integer division: 6401 bytes give 3200 samples.
            int sampleCount = bytesRead / BYTES_PER_SAMPLE;

            if (sampleCount == 0) {
                return 0.0;
            }

            for (int i = 0; i < sampleCount; i++) {
                short sample = byteBuffer.getShort(); // 读取一个16位样本
                // The long sum is needed because each square can reach 32768² ≈ 1.07e9, so an int
                // would overflow after two samples.
                sumSquare += (long) sample * sample; // 累加平方和
            }

            double mean = (double) sumSquare / sampleCount;
            // Samples alternating +16384 and -16384 give a mean of 16384², root 16384, and 16384 /
            // 32767 ≈ 0.5.
            double rmsNormalized = Math.sqrt(mean) / Short.MAX_VALUE; // 归一化到0-1范围

            return rmsNormalized;
        } catch (IOException e) {
            e.getMessage();
            // The 0.0 returned after this error is still passed to onVolumeCalculated, so the
            // caller gets both callbacks.
            if (volumeCallback != null) {
                volumeCallback.onError("Failed to read PCM file: " + e.getMessage());
            }
            return 0.0;
        }
    }

    /**
     * 计算一组PCM短整型样本的音量大小（使用RMS）。
     *
     * @param samples PCM样本数组 (短整型)。
     * @return 未归一化的RMS音量大小。
     */
    public double calculateVolume(short[] samples) {
        // Unlike readPcmAndCalculateRMS, this is not divided by Short.MAX_VALUE, so it ranges from
        // 0 to about 32768. An empty array gives 0.0 / 0, which is NaN.
        long sumSquare = 0;
        for (short sample : samples) {
            sumSquare += (long) sample * sample;
        }
        double mean = (double) sumSquare / samples.length;
        return Math.sqrt(mean);
    }

    /**
     * 接收外部传入的MP3音频数据。
     * 数据会被追加到内部累积器。当累积数据达到 `MIN_MP3_BYTES_FOR_INTERVAL` 时，
     * 会触发FFmpeg对累积数据进行解码和音量计算。
     *
     * @param mp3Data 包含MP3音频数据的字节数组。
     */
    public void feedMp3Data(byte[] mp3Data) {
        // Null or empty input is ignored, and so is any input while stopped, so nothing is
        // buffered before start or after stop.
        if (!isRunning.get() || mp3Data == null || mp3Data.length <= 0) {
            return;
        }

        synchronized (mp3DataAccumulator) {
            try {
                mp3DataAccumulator.write(mp3Data);
            } catch (IOException e) {
                e.getMessage();
                if (volumeCallback != null) {
                    volumeCallback.onError("Failed to write MP3 data: " + e.getMessage());
                }
            }
        }

        // 检查累积的数据是否达到阈值
        if (mp3DataAccumulator.size() >= MIN_MP3_BYTES_FOR_INTERVAL) {
            // 如果达到阈值，则提交任务到执行器进行处理
            if (isRunning.get()) { // 再次检查，确保在提交任务前仍在运行
                // A task is submitted on every call while the buffer holds 4000 or more bytes, so
                // several can queue for one batch. The first task drains the buffer, and the later
                // ones find too little data and return.
                ffmpegExecutor.execute(this::processAccumulatedData);
            }
        }
    }

    /**
     * 开启音量计算。
     *
     * @return 始终返回 true。
     */
    public boolean start() {
        // Repeated calls keep the current executor.
        if (isRunning.get()) {
            return true;
        }
        isRunning.set(true);
        // A new executor is needed because one that has been shut down cannot accept tasks again.
        ffmpegExecutor = Executors.newSingleThreadExecutor(); // 创建新的单线程执行器
        return true;
    }

    /**
     * 停止音量计算并释放所有资源。
     */
    public void stop() {
        if (!isRunning.get()) {
            return;
        }
        // Cleared before shutdown so queued tasks return at their first check.
        isRunning.set(false);

        if (ffmpegExecutor != null) {
            // shutdown lets the running decode finish. If it has not ended within 5 s, or the wait
            // is interrupted, shutdownNow is called, and the interrupt flag is restored in the
            // second case.
            ffmpegExecutor.shutdown();
            try {
                if (!ffmpegExecutor.awaitTermination(5, TimeUnit.SECONDS)) {
                    ffmpegExecutor.shutdownNow();
                }
            } catch (InterruptedException e) {
                ffmpegExecutor.shutdownNow();
                Thread.currentThread().interrupt();
            }
        }
        synchronized (mp3DataAccumulator) {
            // Drops undecoded bytes so the next start begins with an empty buffer.
            mp3DataAccumulator.reset();
        }
    }
}
