/*
 * Decodes a whole audio file with FFmpegKit into a temporary 16 kHz mono s16le PCM file, then
 * splits its samples into up to 200 buckets. Each bucket yields one RMS level scaled to an integer
 * from 0 to 32767. processAudioFile runs on the caller's thread and returns null unless start has
 * set the running flag. stop clears that flag, shuts down the executor made by start and empties
 * the shared result list. Levels gather in that list, which belongs to the singleton, and are
 * copied out before returning, so each caller gets its own list. processPcmFileInChunks is a
 * fixed-interval variant whose chunk sizes come from the interval fields.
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
 * 用于从完整的音频文件中计算音量大小的工具类。
 * <p>
 * 它会将整个音频文件（如MP3）转换为PCM格式，然后分成最多200段计算RMS音量，
 * 并将这些音量值累积在一个List中返回。
 */
public class AudioVolumeExtractor {

    /**
     * Read by processPcmFileInChunks to size its buffers; processAudioFile sizes its buckets from
     * the file length instead.
     */
    private float VOLUME_CALC_INTERVAL_SEC;
    private int SAMPLES_PER_INTERVAL; // 每个间隔的样本数
    private int BYTES_PER_INTERVAL; // 每个间隔的字节数


    private static final String TAG = "AudioVolumeExtractor";
    /**
     * Passed to FFmpeg as -ar; with 2 bytes per sample this gives 32000 bytes of PCM per second of
     * audio.
     */
    private static final int SAMPLE_RATE = 16000; // 音频采样率 (Hz)
    private static final int CHANNELS = 1; // 音频声道数 (1 表示单声道)
    private static final int BITS_PER_SAMPLE = 16; // 每个音频样本的位数
    private static final int BYTES_PER_SAMPLE = BITS_PER_SAMPLE / 8; // 每个音频样本的字节数

    private static volatile AudioVolumeExtractor instance;
    /**
     * Application context, used only for its cache directory.
     */
    private Context context;
    /**
     * Created by start and shut down by stop.
     */
    private ExecutorService internalFFmpegExecutor;

    /**
     * Cleared at the start of each processAudioFile call and by stop; every access synchronizes on
     * the list itself.
     */
    private List<Integer> tempCalculatedVolumes;

    // 预编译正则表达式
    private static final Pattern DURATION_PATTERN = Pattern.compile("Duration: (\\d{2}):(\\d{2}):(\\d{2})\\.(\\d{2})");

    /**
     * processAudioFile checks it on entry and after bucketing, and the loop in
     * processPcmFileInChunks checks it on every pass.
     */
    private AtomicBoolean isRunning;

    /**
     * Installs no-op global FFmpegKit log and statistics handlers. These settings cover every
     * session in the process, including those started by AudioVolumeCalculatorFFmpeg.
     */
    private AudioVolumeExtractor(Context context) {
        this.context = context.getApplicationContext();
        this.isRunning = new AtomicBoolean(false);
        this.tempCalculatedVolumes = new ArrayList<>();
        // 配置FFmpegKit日志和统计信息回调
        FFmpegKitConfig.enableLogCallback(new LogCallback() {
            @Override
            public void apply(Log log) {
            }
        });
        FFmpegKitConfig.enableStatisticsCallback(new StatisticsCallback() {
            @Override
            public void apply(Statistics statistics) {
            }
        });
    }


    /**
     * 计算一组PCM短整型样本的音量大小（使用RMS）。
     *
     * @param samples PCM样本数组 (短整型)。
     * @return 音量大小（0-1）。
     */
    private double calculateRMS(short[] samples) {
        // Returns 0.0 instead of the NaN that dividing by a zero length would give.
        if (samples == null || samples.length == 0) {
            return 0.0;
        }
        long sumSquare = 0;
        for (short sample : samples) {
            sumSquare += (long) sample * sample;
        }
        double mean = (double) sumSquare / samples.length;
        // A bucket of constant 3276 gives √(3276²) / 32767 ≈ 0.1.
        return Math.sqrt(mean) / Short.MAX_VALUE; // 归一化到0-1范围
    }

    /**
     * 获取 AudioVolumeExtractor 的单例实例。
     *
     * @param context 上下文。
     */
    public static AudioVolumeExtractor getInstance(Context context) {
        // Double-checked locking over the volatile field; the context matters only on the first
        // call.
        if (instance == null) {
            synchronized (AudioVolumeExtractor.class) {
                if (instance == null) {
                    instance = new AudioVolumeExtractor(context);
                }
            }
        }
        return instance;
    }

    /**
     * 解析FFmpeg输出中的音频时长。
     * 时长格式如: Duration: 00:00:10.50, 表示10.50秒
     *
     * @param ffmpegOutput FFmpeg命令的详细输出日志。
     * @return 音频时长（秒），如果解析失败，则返回-1.0f。
     */
    private float parseDurationFromFFmpegOutput(String ffmpegOutput) {
        // find takes the first match, and each field needs exactly two digits.
        Matcher matcher = DURATION_PATTERN.matcher(ffmpegOutput);
        if (matcher.find()) {
            try {
                int hours = Integer.parseInt(matcher.group(1));
                int minutes = Integer.parseInt(matcher.group(2));
                int seconds = Integer.parseInt(matcher.group(3));
                int hundredths = Integer.parseInt(matcher.group(4));

                // "Duration: 01:02:03.50" gives 3600 + 120 + 3 + 0.5 = 3723.5 seconds.
                return hours * 3600 + minutes * 60 + seconds + hundredths / 100.0f;
            } catch (NumberFormatException e) {
                e.getMessage();
                // -1 marks "no duration", which a real duration can never be, so callers can tell
                // failure from a zero-length file.
                return -1.0f;
            }
        }
        // 未能在FFmpeg输出中找到时长信息
        return -1.0f;
    }


    /**
     * 分块读取PCM文件，计算音量，并直接添加到 tempCalculatedVolumes。
     *
     * @param pcmFile 解码后的PCM音频文件。
     */
    private void processPcmFileInChunks(File pcmFile) {
        // A missing or empty file adds no entries.
        if (!pcmFile.exists() || pcmFile.length() == 0) {
            return;
        }

        // 使用try-with-resources确保FileInputStream在使用后自动关闭
        try (FileInputStream fis = new FileInputStream(pcmFile)) {
            // The buffer, ByteBuffer and sample array are reused for every full interval, so only
            // the final partial chunk allocates.
            byte[] chunkRawBytes = new byte[BYTES_PER_INTERVAL]; // 读取一个完整间隔所需的字节数
            ByteBuffer byteBuffer = ByteBuffer.allocate(BYTES_PER_INTERVAL); // 复用ByteBuffer
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);

            short[] chunkSamples = new short[SAMPLES_PER_INTERVAL]; // 复用样本数组

            long pcmFileLength = pcmFile.length();

            // When stop clears the flag the loop ends early, leaving the volumes already added in
            // the list.
            while (isRunning.get()) {
                int bytes = fis.read(chunkRawBytes);
                if (bytes == -1) { // 读到文件末尾
                    break;
                }

                // Any read shorter than BYTES_PER_INTERVAL goes to the else branch, which treats
                // it as the last chunk and ends the loop.
                if (bytes == BYTES_PER_INTERVAL) { // 读满一个完整的间隔
                    byteBuffer.clear(); // 清空缓冲区，准备写入
                    byteBuffer.put(chunkRawBytes); // 将字节写入缓冲区
                    byteBuffer.flip(); // 翻转缓冲区，准备读取

                    // 填充样本数组
                    for (int i = 0; i < SAMPLES_PER_INTERVAL; i++) {
                        chunkSamples[i] = byteBuffer.getShort();
                    }

                    // 计算当前块的RMS音量
                    double volume = calculateRMS(chunkSamples);
                    // Scales the normalized RMS back to sample units. The clamp holds a full-scale
                    // -32768 chunk, whose RMS is slightly above 1, at 32767.
                    int intVolume = (int) (volume * Short.MAX_VALUE); // 转换为整数量级
                    intVolume = Math.min(Short.MAX_VALUE, Math.max(0, intVolume)); // 确保在有效范围内

                    // 将计算出的音量添加到临时列表中
                    synchronized (tempCalculatedVolumes) {
                        tempCalculatedVolumes.add(intVolume);
                    }
                } else {
                    // 最后一段数据不足一个间隔，计算音量并添加
                    if (bytes > 0) {
                        // An odd trailing byte is dropped; a single leftover byte yields no sample
                        // and no entry.
                        int remainingSamplesCount = bytes / BYTES_PER_SAMPLE;
                        if (remainingSamplesCount > 0) {
                            byteBuffer.clear();
                            byteBuffer.put(chunkRawBytes, 0, bytes); // 仅读取实际读到的字节
                            byteBuffer.flip();

                            short[] tempSamples = new short[remainingSamplesCount];
                            for (int i = 0; i < remainingSamplesCount; i++) {
                                tempSamples[i] = byteBuffer.getShort();
                            }
                            double volume = calculateRMS(tempSamples);
                            int intVolume = (int) (volume * Short.MAX_VALUE);
                            intVolume = Math.min(Short.MAX_VALUE, Math.max(0, intVolume));
                            synchronized (tempCalculatedVolumes) {
                                tempCalculatedVolumes.add(intVolume);
                            }
                        }
                    }
                    break; // 文件读取结束
                }
            }
        } catch (IOException e) {
            // The exception is swallowed; volumes added before it stay in the list.
            e.getMessage();
        }
    }

    /**
     * 处理完整的音频文件，提取其音量信息。
     *
     * @param inputPath 输入音频文件的路径 (例如，MP3 文件)。
     * @return 一个包含音量值的List，如果任何步骤失败则返回null。
     */
    public List<Integer> processAudioFile(String inputPath) {
        // Null is returned here, for a missing or unreadable file, on FFmpeg failure, on any
        // exception, and when stop runs during processing.
        if (!isRunning.get()) {
            return null;
        }

        File inputFile = new File(inputPath);
        if (!inputFile.exists() || !inputFile.canRead()) {
            return null;
        }

        // 在每次处理新文件前清空上次的结果
        synchronized (tempCalculatedVolumes) {
            // Cleared here so entries from a previous file never mix into this result.
            tempCalculatedVolumes.clear();
        }

        File outputPcmFile = null;

        try {
            // 1. 创建一个临时文件来保存解码后的PCM数据
            outputPcmFile = File.createTempFile("full_audio_output", ".pcm", context.getCacheDir());
            String outputPath = outputPcmFile.getAbsolutePath();

            // 2. 使用FFmpegKit执行解码
            // FFmpeg命令：将输入音频文件转换为PCM格式，并输出到输出文件
            // -y: 覆盖输出文件。
            // -i: 输入文件。
            // -f s16le: 输出格式为有符号16位小端PCM。
            // -acodec pcm_s16le: 使用 PCM s16le 编解码器。
            // -ar: 音频采样率。
            // -ac: 音频声道数。
            String ffmpegCommand = String.format(
                    "-y -i \"%s\" -f s16le -acodec pcm_s16le -ar %d -ac %d \"%s\" -v error",
                    inputPath, SAMPLE_RATE, CHANNELS, outputPath
            );
            // Quoting keeps paths with spaces as single arguments, and -v error limits FFmpeg's
            // logging to errors. execute blocks the calling thread for the whole decode.
            AbstractSession session = FFmpegKit.execute(ffmpegCommand);

            // 3. 检查FFmpeg执行结果并分块计算音量
            if (session.getReturnCode().isValueSuccess()) {
                // --- 逐桶读取PCM文件并分桶处理 ---
                // 读取整个PCM文件的字节数
                int fileLength = (int) outputPcmFile.length();
                // Only one bucket is held in memory at a time: 60 s of audio is 16000 × 2 × 60 =
                // 1,920,000 bytes, read in 200 pieces.

                // 总样本数
                int totalNumSamples = fileLength / BYTES_PER_SAMPLE;

                // 根据总样本数和目标桶数量计算每个桶的样本数
                final int NUM_BUCKETS = 200; // 目标音量值数量

                // 确保桶的数量不超过总样本数
                int actualNumBuckets = NUM_BUCKETS;
                // With 150 samples there are 150 one-sample buckets. With 0 samples the division
                // below throws ArithmeticException, which the outer catch turns into null.
                if (totalNumSamples < actualNumBuckets) {
                    actualNumBuckets = totalNumSamples; // 如果样本数少于期望的桶数，则使用实际样本数作为桶数
                }

                // 960123 samples / 200 = 4800 per bucket; the last bucket runs from 955200 to
                // 960123 and so holds 4923.
                int samplesPerBucket = totalNumSamples / actualNumBuckets;

                // readFully either fills the array or throws EOFException, so reading buckets back
                // to back keeps each one aligned with its sample range.
                try (DataInputStream dis = new DataInputStream(new FileInputStream(outputPcmFile))) {
                    for (int i = 0; i < actualNumBuckets; i++) {
                        int bucketStartSample = i * samplesPerBucket;
                        int bucketEndSample = (i == actualNumBuckets - 1) ?
                                totalNumSamples : // 最后一个桶包含所有剩余样本
                                (i + 1) * samplesPerBucket;

                        // 遇到空桶或越界时停止
                        if (bucketStartSample >= bucketEndSample || bucketStartSample >= totalNumSamples) {
                            break;
                        }

                        int currentBucketSize = bucketEndSample - bucketStartSample;
                        // An odd final byte in the PCM file is never read.
                        byte[] bucketBytes = new byte[currentBucketSize * BYTES_PER_SAMPLE];
                        dis.readFully(bucketBytes);
                        ByteBuffer byteBuffer = ByteBuffer.wrap(bucketBytes);
                        byteBuffer.order(ByteOrder.LITTLE_ENDIAN); // FFmpeg输出的PCM通常是小端序
                        short[] bucketSamples = new short[currentBucketSize];
                        // asShortBuffer takes the byte order at the moment it is created, so the
                        // order must be set on the line above first.
                        byteBuffer.asShortBuffer().get(bucketSamples);

                        double volume = calculateRMS(bucketSamples);
                        // The same clamp as in processPcmFileInChunks keeps a full-scale bucket at
                        // 32767.
                        int intVolume = (int) (volume * Short.MAX_VALUE);
                        intVolume = Math.min(Short.MAX_VALUE, Math.max(0, intVolume));
                        synchronized (tempCalculatedVolumes) {
                            tempCalculatedVolumes.add(intVolume);
                        }
                    }
                }
                // Because stop clears both the flag and the list, a stop during the loop returns
                // null rather than a partial or emptied list.
                if (!isRunning.get()) {
                    return null;
                }
                List<Integer> resultCopy;
                synchronized (tempCalculatedVolumes) {
                    // A copy, so a later clear by another call or by stop does not change what the
                    // caller holds.
                    resultCopy = new ArrayList<>(tempCalculatedVolumes);
                }
                return resultCopy;
            } else { // FFmpeg解码失败
                // The output is fetched and dropped, so a failed decode gives only null.
                session.getOutput();
                return null;
            }
        } catch (Exception e) {
            // Also catches the ArithmeticException from an empty PCM file and the EOFException
            // from readFully.
            e.getMessage();
            return null;
        } finally {
            // 清理临时文件
            if (outputPcmFile != null && outputPcmFile.exists()) outputPcmFile.delete();
        }
    }

    /**
     * 开启音频处理模式。
     *
     * @return 始终返回 true。
     */
    public boolean start() {
        if (isRunning.get()) {
            return true;
        }
        isRunning.set(true);
        // A new executor each time, because one that has been shut down cannot be reused.
        internalFFmpegExecutor = Executors.newSingleThreadExecutor(); // 创建新的单线程执行器
        return true;
    }

    /**
     * 停止音频处理模式并释放资源。
     */
    public void stop() {
        if (!isRunning.get()) {
            return;
        }
        // Cleared first so loops and checks that read the flag see the stop before shutdown
        // begins.
        isRunning.set(false);

        if (internalFFmpegExecutor != null) {
            // 立即关闭，不再等待已提交的任务执行完毕，以避免阻塞 stop 方法
            // 如果需要等待已提交的任务完成，请使用 internalFFmpegExecutor.shutdown()
            internalFFmpegExecutor.shutdownNow();
            try {
                // 等待一段时间，尝试让正在执行的任务尽快退出
                internalFFmpegExecutor.awaitTermination(1, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                e.getMessage();
                // Restores the interrupt flag that the interrupted wait cleared.
                Thread.currentThread().interrupt(); // 恢复中断状态
            }
        }
        synchronized (tempCalculatedVolumes) {
            // Drops results so nothing from this run survives into the next start.
            tempCalculatedVolumes.clear();
        }
    }
}
