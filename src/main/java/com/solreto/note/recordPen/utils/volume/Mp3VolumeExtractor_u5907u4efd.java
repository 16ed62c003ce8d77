/*
 * Decodes a whole MP3 file with FFmpegKit into a temporary 16 kHz mono signed 16-bit little-endian
 * PCM file, then reads that file in 3200-byte blocks and turns each block's RMS level into an
 * integer from 0 to 32767, one value per 0.1 s of audio. Callers get the single shared instance
 * through getInstance. start() must be called before processMp3File returns anything. stop()
 * clears the running flag, which makes a chunk loop in progress exit and the call return null. The
 * flag and the result list are shared between the caller thread and stop(); the list is guarded by
 * its own monitor and copied before it is returned.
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
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 使用 FFmpegKit 解码完整的 MP3 文件，并计算每0.1秒的平均音量。
 * 解码过程和音量计算都在调用者线程中同步执行，应在后台线程调用。
 */
public class Mp3VolumeExtractor_u5907u4efd {

    private static final String TAG = "Mp3VolumeExtractor";

    // 定义音量计算的目标时间间隔（秒）
    private static final float VOLUME_CALC_INTERVAL_SEC = 0.1f;

    /**
     * Volatile so that the double-checked locking in getInstance never publishes a partly
     * constructed instance to another thread.
     */
    private static volatile Mp3VolumeExtractor_u5907u4efd instance;

    private Context context;
    /**
     * Checked by processMp3File before and after decoding, and by the chunk loop on every block;
     * stop() clearing it is what cuts a run short.
     */
    private AtomicBoolean isRunning; // 标志位，表示处理是否正在运行
    private ExecutorService internalFFmpegExecutor; // 内部单线程池

    // 临时存储计算出的音量值的 List
    private List<Integer> tempCalculatedVolumes;

    /**
     * These values must match the -ar and -ac arguments of the decode command and the s16le
     * format, because the chunk reader assumes exactly this byte layout when it maps bytes to
     * time.
     */
    private static final int SAMPLE_RATE = 16000;  // 采样率
    private static final int CHANNELS = 1;        // 声道数 (单声道)
    private static final int BITS_PER_SAMPLE = 16;// 每个样本的位数
    private static final int BYTES_PER_SAMPLE = BITS_PER_SAMPLE / 8; // 每个样本的字节数

    // 计算每0.1秒对应的样本数和字节数
    private static final int SAMPLES_PER_INTERVAL = (int) (SAMPLE_RATE * VOLUME_CALC_INTERVAL_SEC); // 1600 样本
    /**
     * Worked through: 16000 × 0.1 = 1600 samples per interval, × 2 bytes = 3200 bytes, so each
     * full read of the buffer yields exactly one 0.1 s volume value.
     */
    private static final int BYTES_PER_INTERVAL = SAMPLES_PER_INTERVAL * BYTES_PER_SAMPLE;       // 3200 字节


    // 单例模式
    public static Mp3VolumeExtractor_u5907u4efd getInstance(Context context) {
        // The unsynchronized test skips the lock once the instance exists, and the second test
        // inside the lock stops two racing first callers from each building one. Only the first
        // caller's context is used; later arguments are ignored.
        if (instance == null) {
            synchronized (Mp3VolumeExtractor_u5907u4efd.class) {
                if (instance == null) {
                    instance = new Mp3VolumeExtractor_u5907u4efd(context);
                }
            }
        }
        return instance;
    }

    private Mp3VolumeExtractor_u5907u4efd(Context context) {
        // Keeps the application context, whose cache directory processMp3File uses for the
        // temporary PCM file.
        this.context = context.getApplicationContext();
        this.isRunning = new AtomicBoolean(false);
        this.tempCalculatedVolumes = new ArrayList<>(); // 初始化 List

        // 注册空的 FFmpegKit 日志和统计回调
        FFmpegKitConfig.enableLogCallback(new LogCallback() {
            @Override
            public void apply(Log log) {
            }
        });
        // Both no-op callbacks are set on the global FFmpegKitConfig, so they replace any log or
        // statistics callback for every FFmpegKit session in the process, not only the sessions
        // started here.
        FFmpegKitConfig.enableStatisticsCallback(new StatisticsCallback() {
            @Override
            public void apply(Statistics statistics) {
            }
        });
    }

    /**
     * 计算一组音频样本的平均音量（RMS 值）
     * RMS (Root Mean Square) 是一种衡量音频信号平均功率或强度的方法。
     *
     * @param samples 一个短整型数组，代表音频样本数据。
     * @return 计算出的 RMS 平均值，范围在 0.0 (静音) 到 1.0 (最大音量) 之间。
     */
    private double calculateRMS(short[] samples) {
        // A null or empty block counts as silence, which also avoids a division by zero in the
        // mean below.
        if (samples == null || samples.length == 0) {
            return 0.0;
        }
        long sumOfSquares = 0L; // 使用 long 防止中间计算溢出

        for (short sample : samples) {
            // Example: a full-scale −32768 sample squares to 1,073,741,824, and two of those
            // already exceed Integer.MAX_VALUE, while 1600 of them (about 1.7 × 10^12) fit easily
            // in a long.
            sumOfSquares += (long) sample * sample; // 先转 long 再乘，避免整型溢出
        }

        double meanSquare = (double) sumOfSquares / samples.length;
        double rms = Math.sqrt(meanSquare);

        // Dividing by 32767 rather than 32768 means a block of all −32768 samples gives slightly
        // more than 1.0, which the callers clamp back down.
        return rms / 32767.0; // 归一化到 0.0 - 1.0
    }

    /**
     * 按块读取 PCM 文件并处理数据 (无音量平滑)
     * @param pcmFile 解码后的 PCM 文件
     */
    private void processPcmFileInChunks(File pcmFile) {
        // A missing or empty PCM file adds nothing and leaves the list empty, so processMp3File
        // then returns an empty list rather than null.
        if (!pcmFile.exists() || pcmFile.length() == 0) {
            return;
        }

        // 使用文件输入流读取数据
        try (FileInputStream fis = new FileInputStream(pcmFile)) {
            byte[] buffer = new byte[BYTES_PER_INTERVAL]; // 字节缓冲区，用于读取原始数据
            // 设置字节序为小端序 (Little Endian)，与 s16le 输出一致
            ByteBuffer bb = ByteBuffer.allocate(BYTES_PER_INTERVAL).order(ByteOrder.LITTLE_ENDIAN);
            short[] audioSamples = new short[SAMPLES_PER_INTERVAL]; // 短整型数组，用于存储转换后的音频样本

            int bytesRead; // 记录每次读取的字节数

            // 循环从文件输入流中读取数据，直到文件末尾
            // 检查 isRunning 标志位，允许外部中断处理
            while (isRunning.get() && (bytesRead = fis.read(buffer)) != -1) {
                // 优先处理读取到完整缓冲区的块
                if (bytesRead == BYTES_PER_INTERVAL) {
                    ((Buffer) bb).clear(); // 清空 ByteBuffer 准备写入
                    // The clear, put, flip sequence resets the position to zero and sets the limit
                    // to the bytes just written, so the 1600 getShort calls below read exactly
                    // this block in little-endian order.
                    bb.put(buffer); // 将字节缓冲区内容放入 ByteBuffer
                    ((Buffer) bb).flip(); // 翻转 ByteBuffer，准备从其中读取数据

                    // 将 ByteBuffer 内容转换为 short 样本，用于 calculateRMS 函数
                    for (int i = 0; i < SAMPLES_PER_INTERVAL; i++) {
                        audioSamples[i] = bb.getShort();
                    }

                    // 计算当前块的 RMS 平均值
                    double avgRms = calculateRMS(audioSamples);

                    // 将RMS值转换为0-32767范围的整数
                    int calculatedVolume = (int)(avgRms * 32767);

                    // The clamp matters for the −32768 case noted in calculateRMS. For example, a
                    // block of constant 32767 gives an RMS of 1.0 and a volume of 32767.
                    int normalizedVolume = Math.min(32767, Math.max(0, calculatedVolume)); // 确保在范围内

                    // 将计算出的音量值添加到临时列表中 (线程安全)
                    synchronized (tempCalculatedVolumes) {
                        // Appending one value per block keeps list index i aligned with time i ×
                        // 0.1 s from the start of the file.
                        tempCalculatedVolumes.add(normalizedVolume);
                    }

                } else {
                    // A read shorter than 3200 bytes is taken as the last block. Example: a
                    // 5000-byte file gives one full block, then a read of 1800 bytes, which is 900
                    // samples; their RMS becomes the final value and the loop stops.
                    if (bytesRead > 0) {
                        // 处理不足一个完整 buffer 的部分
                        // 确保读取到的字节数是 short 的整数倍 (每个 short 2 字节)
                        int samplesRead = bytesRead / BYTES_PER_SAMPLE;
                        // Integer division drops a trailing odd byte, and a single leftover byte
                        // yields zero samples and adds no value.
                        if (samplesRead > 0) {
                            ((Buffer) bb).clear(); // 清空 ByteBuffer 准备写入
                            bb.put(buffer, 0, bytesRead); // 将剩余的字节放入 ByteBuffer
                            ((Buffer) bb).flip(); // 翻转 ByteBuffer，准备从其中读取数据

                            // 将 ByteBuffer 内容转换为 short 样本
                            short[] remainingSamples = new short[samplesRead];
                            for (int i = 0; i < samplesRead; i++) {
                                remainingSamples[i] = bb.getShort();
                            }

                            // 计算最后一块的 RMS 平均值
                            double avgRms = calculateRMS(remainingSamples);

                            // 将RMS值转换为0-32767范围的整数
                            int calculatedVolume = (int)(avgRms * 32767);

                            int normalizedVolume = Math.min(32767, Math.max(0, calculatedVolume)); // 确保在范围内

                            // 将计算出的音量值添加到临时列表中 (线程安全)
                            synchronized (tempCalculatedVolumes) {
                                tempCalculatedVolumes.add(normalizedVolume);
                            }
                        }
                    }
                    // 读到不完整的块即视为结束
                    break;
                }
            }

        } catch (IOException e) {
            // 捕获文件读取过程中发生的 IO 异常
        }
        // 文件输入流会在 try-with-resources 语句块结束时自动关闭
    }

        /**
         * 在完整的 MP3 文件上进行一次性解码，并计算每0.1秒的音量。
         * 此方法应在后台线程调用。
         * @param mp3FilePath 要处理的 MP3 文件路径
         * @return 包含从文件开头到结尾的每0.1秒平均音量的列表。
         *         如果未启动、文件不可读或处理失败，返回 null。
         */
        public synchronized List<Integer> processMp3File(String mp3FilePath) {
            // Returns null until start() has set the running flag.
            if (!isRunning.get()) {
                return null;
            }

            File inputFile = new File(mp3FilePath);
            if (!inputFile.exists() || !inputFile.canRead()) {
                return null;
            }

            File tempOutputPcmFile = null;
            // Because the method is synchronized, only one decode uses the shared list at a time;
            // clearing it drops values left from a previous run.
            synchronized (tempCalculatedVolumes) {
                tempCalculatedVolumes.clear(); // 清空之前的结果
            }


            try {
                // createTempFile gives each run a unique name in the cache directory; the finally
                // block deletes the file.
                tempOutputPcmFile = File.createTempFile("full_mp3_output", ".pcm", context.getCacheDir());

                // 使用 execute 命令进行一次性解码
                // -f s16le: 输出格式为 signed 16-bit little-endian pcm
                // -acodec pcm_s16le: 输出编码为 pcm_s16le
                // -ar 16000: 采样率设为16000Hz
                // -ac 1: 声道数设为1 (单声道)
                // -y: 覆盖已存在的输出文件
                String ffmpegCommand = String.format(
                        "-y -i \"%s\" -f s16le -acodec pcm_s16le -ar %d -ac %d \"%s\"",
                        mp3FilePath, SAMPLE_RATE, CHANNELS, tempOutputPcmFile.getAbsolutePath()
                );

                // FFmpegKit.execute blocks until decoding finishes, which is why this method
                // belongs on a background thread.
                AbstractSession session = FFmpegKit.execute(ffmpegCommand);
                ReturnCode returnCode = session.getReturnCode();

                // Any code other than success, including a cancelled session, returns null without
                // reading the PCM file.
                if (ReturnCode.isSuccess(returnCode)) {
                    // 解码成功，处理生成的 PCM 文件
                    processPcmFileInChunks(tempOutputPcmFile);
                    // If stop() ran while blocks were being read, the loop exited early; this
                    // check returns null instead of that partial list.
                    if (!isRunning.get()) {
                        return null;
                    }

                    // 返回最终计算出的音量列表副本
                    return new ArrayList<>(tempCalculatedVolumes);

                } else {
                    // 处理失败
                    return null;
                }

            } catch (IOException e) {
                // 捕获创建临时文件或文件操作时发生的 IO 异常
                return null;
            } catch (Exception e) {
                // 捕获其他未预期的异常
                return null;
            } finally {
                // 无论成功或失败，都清理临时文件
                if (tempOutputPcmFile != null && tempOutputPcmFile.exists()) {
                    // Runs on every path, including returns inside the try, so no decoded PCM file
                    // is left in the cache.
                    tempOutputPcmFile.delete();
                }
            }
        }

    /**
     * 启动音量处理器。调用后，processMp3File 方法即可正常工作。
     * @return 总是返回 true（包括已在运行的情况）。
     */
    public boolean start() {
        // A second start() returns true without creating another executor.
        if (isRunning.get()) {
            return true;
        }
        isRunning.set(true);
        // 初始化内部线程池；实际解码是在 processMp3File 的调用者线程执行
        internalFFmpegExecutor = Executors.newSingleThreadExecutor();
        return true;
    }
        /**
         * 停止音量处理器。调用后，processMp3File 方法将不再工作。
         * 会关闭内部线程池并清空临时结果。
         */
        public void stop() {
            if (!isRunning.get()) {
                return;
            }

            // stop() is not synchronized, so it does not wait for a running processMp3File;
            // clearing the flag lets that call notice it at its next block.
            isRunning.set(false);

            // 关闭内部线程池
            if (internalFFmpegExecutor != null) {
                internalFFmpegExecutor.shutdownNow(); // 尝试中断线程池中的线程
                try {
                    // 等待线程池终止，设置一个超时时间
                    internalFFmpegExecutor.awaitTermination(1, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt(); // 重新设置中断状态
                }
            }
            // 清空临时存储
            synchronized (tempCalculatedVolumes) {
                // This can overlap a running chunk loop, which is why both sides lock on the list
                // itself.
                tempCalculatedVolumes.clear();
            }
        }
    }
