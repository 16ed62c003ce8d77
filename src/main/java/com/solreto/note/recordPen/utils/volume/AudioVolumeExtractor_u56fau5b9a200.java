/*
 * Decodes an audio file with FFmpegKit into a temporary 16 kHz mono 16-bit little-endian PCM file,
 * then reads it back as up to 200 equal segments and turns each segment into one RMS loudness
 * value from 0 to 32767. A lazily created singleton holds an isRunning flag and a shared result
 * list guarded by the list's own monitor. start() must be called before processAudioFile() returns
 * anything but null. stop() clears the flag, shuts down the executor and empties the list. The
 * constructor installs empty FFmpegKit log and statistics callbacks.
 */
package com.solreto.note.recordPen.utils.volume;

import android.content.Context;

import com.arthenica.ffmpegkit.AbstractSession;
import com.arthenica.ffmpegkit.FFmpegKit;
import com.arthenica.ffmpegkit.FFmpegKitConfig;
import com.arthenica.ffmpegkit.Log;
import com.arthenica.ffmpegkit.LogCallback;
import com.arthenica.ffmpegkit.Statistics;
import com.arthenica.ffmpegkit.StatisticsCallback;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 从音频文件中提取音量的工具类。
 * 使用 FFmpeg 将音频文件解码出 PCM 数据，然后计算固定数量的音量点。
 */
public class AudioVolumeExtractor_u56fau5b9a200 {

    private static final String TAG = "AudioVolumeExtractor";
    /**
     * Volatile so that, with the double-checked locking in getInstance, another thread never sees
     * a half-built instance.
     */
    private static volatile AudioVolumeExtractor_u56fau5b9a200 instance;

    // FFmpeg 相关常量
    private static final int SAMPLE_RATE = 16000; // 目标采样率 (Hz)
    private static final int CHANNELS = 1; // 目标声道数 (单声道)
    private static final int BITS_PER_SAMPLE = 16; // 目标位深度
    /**
     * With one channel, one sample is one frame, so every 2 bytes of decoded PCM is one time step
     * (16000 of them per second).
     */
    private static final int BYTES_PER_SAMPLE = BITS_PER_SAMPLE / 8; // 每个采样点的字节数

    // 音量计算间隔相关字段（未初始化，默认为 0）
    private float VOLUME_CALC_INTERVAL_SEC;

    // 用于从 FFmpeg "Duration" 输出行中提取时长的正则表达式模式
    // 示例匹配: "Duration: 00:01:23.45,"
    private static final Pattern DURATION_PATTERN = Pattern.compile("Duration: (\\d{2}):(\\d{2}):(\\d{2})\\.(\\d{2})");

    // 内部 ExecutorService，仅在 start() 中创建、在 stop() 中关闭
    private ExecutorService internalFFmpegExecutor;
    /**
     * Checked on entry to processAudioFile and again after the PCM is read, so a stop() from
     * another thread turns the pending result into null.
     */
    private AtomicBoolean isRunning;


    private Context context;
    /**
     * Every access is synchronized on the list itself, and processAudioFile returns a copy, so a
     * later clear() does not empty a list a caller already holds.
     */
    private java.util.List<Integer> tempCalculatedVolumes; // 用于解析和计算音量时的临时列表


    private AudioVolumeExtractor_u56fau5b9a200(Context context) {
        // Keeping only the application context stops the long-lived singleton from holding an
        // Activity; its cache directory receives the temporary PCM file.
        this.context = context.getApplicationContext();
        this.isRunning = new AtomicBoolean(false);
        this.tempCalculatedVolumes = new ArrayList<>();

        // 设置空的日志与统计回调
        FFmpegKitConfig.enableLogCallback(new LogCallback() {
            @Override
            public void apply(Log log) {

            }
        });
        // These are process-wide FFmpegKit settings, so installing empty callbacks here also
        // silences logs and statistics for every other FFmpegKit session in the app.
        FFmpegKitConfig.enableStatisticsCallback(new StatisticsCallback() {
            @Override
            public void apply(Statistics statistics) {

            }
        });
    }

    /**
     * 获取单例实例。
     */
    public static AudioVolumeExtractor_u56fau5b9a200 getInstance(Context context) {
        // Only the first caller's context is used; the context passed on later calls is ignored
        // once the instance exists.
        if (instance == null) {
            synchronized (AudioVolumeExtractor_u56fau5b9a200.class) {
                if (instance == null) {
                    instance = new AudioVolumeExtractor_u56fau5b9a200(context);
                }
            }
        }
        return instance;
    }


    /**
     * 启动音量提取器。
     * @return 始终返回 true。
     */
    public boolean start() {
        // Repeated start() calls are harmless and do not create a second executor.
        if (isRunning.get()) {
            return true;
        }
        isRunning.set(true);
        // A fresh executor is made on each start after a stop, because stop() shuts the previous
        // one down.
        internalFFmpegExecutor = Executors.newSingleThreadExecutor(); // 创建一个单线程执行器
        return true;
    }

    /**
     * 停止音量提取器。
     */
    public void stop() {
        if (!isRunning.get()) {
            return;
        }
        // The flag is cleared before anything else, so a processAudioFile running on another
        // thread returns null at its next check.
        isRunning.set(false);
        if (internalFFmpegExecutor != null) {
            internalFFmpegExecutor.shutdownNow(); // 尝试停止所有正在执行的任务
            try {
                // Waits at most one second; whether the executor actually terminated is not
                // checked.
                internalFFmpegExecutor.awaitTermination(1, TimeUnit.SECONDS); // 等待 1 秒
            } catch (InterruptedException e) {
                e.getMessage();
                // Restores the interrupt flag that catching InterruptedException cleared, so code
                // further up can still see the interruption.
                Thread.currentThread().interrupt(); // 重新设置中断状态
            }
        }
        // Locked because processAudioFile may be adding values from another thread at the same
        // time.
        synchronized (tempCalculatedVolumes) {
            tempCalculatedVolumes.clear();
        }
    }

    /**
     * 计算 PCM 数据块的 RMS（均方根）音量。
     * @param samples 短整型采样点数组。
     * @return 归一化的 RMS 值（范围 0.0 到 1.0）。
     */
    private double calculateRMS(short[] samples) {
        // Empty input returns 0 so the mean below never divides by zero.
        if (samples == null || samples.length == 0) {
            return 0.0;
        }
        long sumOfSquares = 0;
        for (short sample : samples) {
            // The cast to long comes before the multiply: a square can reach 32768² ≈ 1.07e9, so
            // an int sum would overflow after two loud samples.
            sumOfSquares += (long) sample * sample;
        }
        // Example: every sample equal to 16384 gives rms 16384 and a result of about 0.5; samples
        // of -32768 give 32768/32767, just above 1.0, which the callers clamp.
        double rms = Math.sqrt((double) sumOfSquares / samples.length);
        // 将 RMS 归一化到 0.0 - 1.0 范围
        // 短整型的最大值是 32767
        return rms / 32767.0;
    }

    /**
     * 从 FFmpeg 的详细输出字符串中解析音频时长。
     * @param ffmpegOutput FFmpeg 命令执行后生成的完整日志字符串。
     * @return 音频时长（秒），如果未找到或解析失败则返回 -1.0f。
     */
    private float parseDurationFromFFmpegOutput(String ffmpegOutput) {
        // find() takes the first "Duration" match anywhere in the output; for "Duration:
        // 00:01:23.45," the groups are 00, 01, 23 and 45.
        Matcher matcher = DURATION_PATTERN.matcher(ffmpegOutput);
        if (matcher.find()) {
            try {
                int hours = Integer.parseInt(matcher.group(1));
                int minutes = Integer.parseInt(matcher.group(2));
                int seconds = Integer.parseInt(matcher.group(3));
                int hundredths = Integer.parseInt(matcher.group(4));
                // Float division keeps the fraction: 0*3600 + 1*60 + 23 + 45/100.0f = 83.45
                // seconds.
                return hours * 3600 + minutes * 60 + seconds + hundredths / 100.0f;
            } catch (NumberFormatException e) {
                e.getMessage();
            }
        }
        // -1 is the sentinel for no match or unparsable digits.
        return -1.0f; // 时长未找到或解析失败
    }


    /**
     * 分块处理输出 PCM 文件。
     * 流式传输文件，计算音量并将它们添加到 `tempCalculatedVolumes`。
     * @param pcmFile 输出的原始 PCM 文件。
     */
    private void processPcmFileInChunks(File pcmFile) {
        // A missing or empty file leaves the result list untouched.
        if (!pcmFile.exists() || pcmFile.length() == 0) {
            return;
        }

        try (FileInputStream fis = new FileInputStream(pcmFile)) {
            // 用于读取 PCM 数据的缓冲区
            byte[] buffer = new byte[BYTES_PER_INTERVAL];
            ByteBuffer byteBuffer = ByteBuffer.allocate(BYTES_PER_INTERVAL).order(ByteOrder.LITTLE_ENDIAN);
            short[] shortSamples = new short[SAMPLES_PER_INTERVAL];
            int bytesRead;

            // The flag is tested before each read, so stop() ends the loop between chunks rather
            // than in the middle of one.
            while (isRunning.get() && (bytesRead = fis.read(buffer)) != -1) {
                if (bytesRead == BYTES_PER_INTERVAL) {
                    byteBuffer.clear();
                    byteBuffer.put(buffer);
                    // flip() rewinds for reading, and the little-endian order set above matches
                    // FFmpeg's s16le output.
                    byteBuffer.flip();
                    for (int i = 0; i < SAMPLES_PER_INTERVAL; i++) {
                        shortSamples[i] = byteBuffer.getShort();
                    }
                    double rms = calculateRMS(shortSamples);
                    // 将 RMS 映射到短范围 (0-32767)
                    int volumeValue = (int) (rms * 32767);
                    // 限制在 0-32767 范围内
                    volumeValue = Math.min(32767, Math.max(0, volumeValue));
                    synchronized (tempCalculatedVolumes) {
                        tempCalculatedVolumes.add(volumeValue);
                    }

                } else if (bytesRead > 0) {
                    // 处理剩余的较小数据块
                    int remainingSamples = bytesRead / BYTES_PER_SAMPLE;
                    // An odd trailing byte is dropped: 7 bytes give 3 samples.
                    if (remainingSamples > 0) {
                        byteBuffer.clear();
                        byteBuffer.put(buffer, 0, bytesRead); // 只读取有效字节
                        byteBuffer.flip();
                        short[] remainingShortSamples = new short[remainingSamples];
                        for (int i = 0; i < remainingSamples; i++) {
                            remainingShortSamples[i] = byteBuffer.getShort();
                        }
                        double rms = calculateRMS(remainingShortSamples);
                        int volumeValue = (int) (rms * 32767);
                        volumeValue = Math.min(32767, Math.max(0, volumeValue));

                        synchronized (tempCalculatedVolumes) {
                            tempCalculatedVolumes.add(volumeValue);
                        }
                    }
                    // Any read shorter than a full chunk is treated as the end of the data and
                    // ends the loop.
                    break; // 已处理完所有字节
                }
            }
        } catch (IOException e) {
            e.getMessage();
        }
    }

    /**
     * 处理整个音频文件，将其平均分成最多 200 段，每段计算一个音量点并一次性返回。
     * @param ptaleFilePath 要处理的音频文件路径。
     * @return 包含所有计算出的音量点的列表，如果失败则返回 null。
     */
    public java.util.List<Integer> processAudioFile(String ptaleFilePath) {
        // Returns null until start() has been called, and again after stop().
        if (!isRunning.get()) {
            return null;
        }

        File inputFile = new File(ptaleFilePath);
        // An unreadable or missing input gives null before any temporary file is created.
        if (!inputFile.exists() || !inputFile.canRead()) {
            return null;
        }

        // 在开始处理之前清除之前的结果
        synchronized (tempCalculatedVolumes) {
            // Cleared first so the list holds only this file's values.
            tempCalculatedVolumes.clear();
        }

        // Declared outside the try so the finally block can delete it whether decoding succeeds or
        // fails.
        File tempPcmFile = null;
        try {
            // 1. 创建临时 PCM 文件用于输出
            tempPcmFile = File.createTempFile("full_audio_output", ".pcm", context.getCacheDir());

            // 2. 构造 FFmpeg 命令，用于解码整个音频文件
            String ffmpegCommand = String.format(
                    "-y -i \"%s\" -f s16le -acodec pcm_s16le -ar %d -ac %d \"%s\" -v error",
                    ptaleFilePath,
                    SAMPLE_RATE,
                    CHANNELS,
                    tempPcmFile.getAbsolutePath()
            );

            // 3. 使用 FFmpegKit 执行命令（阻塞调用）
            AbstractSession session = FFmpegKit.execute(ffmpegCommand);

            // FFmpegKit.execute blocks until FFmpeg exits; any unsuccessful return code yields
            // null.
            if (!session.getReturnCode().isValueSuccess()) {
                session.getOutput();
                return null; // 返回 null 表示失败
            }

            // 4. 计算采样点总数，之后按段从 PCM 文件中读取采样点
            int totalBytes = (int) tempPcmFile.length();
            // Integer division drops an odd trailing byte.
            int totalSamples = totalBytes / BYTES_PER_SAMPLE;

            // 5. 固定分成 200 段（采样点不足 200 时按采样点数分段），每段计算一个音量值
            int segmentCount = 200;
            // With fewer than 200 samples, each segment holds one sample; for example, 150 samples
            // give 150 values.
            if (totalSamples < 200) {
                segmentCount = totalSamples;
            }
            // Example: 10 s of audio is 160000 samples, so 200 segments of 800 samples (50 ms
            // each); with 160001 samples each segment still gets 800.
            int samplesPerSegment = totalSamples / segmentCount;
            // The segments are contiguous and visited in order, so successive readFully calls
            // consume the file sequentially without seeking.
            try (DataInputStream pcmIn = new DataInputStream(new BufferedInputStream(new FileInputStream(tempPcmFile)))) {
                for (int i = 0; i < segmentCount; i++) {
                    int start = i * samplesPerSegment;
                    int end;
                    if (i == segmentCount - 1) {
                        // The last segment absorbs the remainder: in the 160001-sample case it
                        // takes 801 samples.
                        end = totalSamples; // 最后一段包含剩余的所有采样点
                    } else {
                        end = start + samplesPerSegment;
                    }
                    // A guard that stops the loop if a segment would be empty or would start past
                    // the data.
                    if (start >= end || start >= totalSamples) {
                        break;
                    }
                    int segmentLength = end - start;
                    byte[] segmentBytes = new byte[segmentLength * BYTES_PER_SAMPLE];
                    // readFully throws EOFException if the file holds fewer bytes than requested;
                    // the catch below turns that into null.
                    pcmIn.readFully(segmentBytes);
                    short[] segmentSamples = new short[segmentLength];
                    // Decodes the bytes as little-endian shorts to match FFmpeg's s16le output.
                    ByteBuffer.wrap(segmentBytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(segmentSamples);
                    // Scales back to sample units and clamps; for example, an RMS of 0.5 gives
                    // 16383 after truncation, and the slight overshoot from -32768 samples is
                    // capped at 32767.
                    int volumeValue = Math.min(32767, Math.max(0, (int) (calculateRMS(segmentSamples) * 32767)));
                    synchronized (tempCalculatedVolumes) {
                        tempCalculatedVolumes.add(volumeValue);
                    }
                }
            }

            // 处理完成后，返回完整的音量列表
            if (!isRunning.get()) {
                // A stop() during decoding or reading discards the partial result.
                return null;
            }
            synchronized (tempCalculatedVolumes) {
                // The copy is made under the lock so the caller gets a list detached from the
                // shared one.
                return new ArrayList<>(tempCalculatedVolumes);
            }
        } catch (Exception e) {
            // Any failure, including IOException from the temporary file or the stream, returns
            // null.
            e.getMessage();
            return null; // 返回 null 表示失败
        } finally {
            // 清理临时 PCM 文件
            if (tempPcmFile != null && tempPcmFile.exists()) {
                // The delete result is not checked.
                tempPcmFile.delete();
            }
        }
    }

    // 分块处理相关字段（未初始化，默认为 0）
    private int SAMPLES_PER_INTERVAL;
    private int BYTES_PER_INTERVAL;
}
