/*
 * Computes a loudness value for MP3 chunks with one shared MediaCodec MP3 decoder held by a lazily
 * created singleton. getVolume queues the chunk, then dequeues at most one PCM output buffer and
 * returns the root mean square of its 16-bit samples. Output lags input, so a result can describe
 * an earlier chunk, and -1 means nothing was decoded this time. Errors release the decoder, and
 * the next getInstance call builds it again; flushDecoder clears buffered data when a new stream
 * starts.
 */
package com.solreto.note.recordPen.utils;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class Mp3VolumeMeter2 {

    private static final String TAG = "Mp3VolumeMeter";
    private static final long TIMEOUT_US = 10_000; // 10ms 超时
    /**
     * Shared instance; creation is guarded by the synchronized getInstance.
     */
    private static Mp3VolumeMeter2 mp3VolumeMeter;

    private MediaCodec decoder;
    private ByteBuffer[] inputBuffers;
    private ByteBuffer[] outputBuffers;
    /**
     * Set only after configure and start succeed; any release clears it, which makes getInstance
     * call init again.
     */
    private boolean isConfigured = false;

    /**
     * 根据原始字节数据计算音量值
     *
     * @param pcmData 原始字节数组
     * @return double 音量值
     */
    private double calcRms(byte[] pcmData) {
        if (pcmData == null || pcmData.length == 0) {
            return 0.0;
        }

        // Each sample takes two bytes, low byte first; a leftover odd byte is not counted.
        int sampleCount = pcmData.length / 2;
        if (sampleCount == 0) return 0.0;

        long sumSq = 0;

        for (int i = 0; i < sampleCount; i++) {
            int lo = pcmData[2 * i] & 0xff;
            // Sign comes from the high byte. Bytes 0x10, 0x27 decode to 10000, and bytes 0xFF,
            // 0xFF decode to -1.
            int hi = (pcmData[2 * i + 1] << 8);
            short sample = (short) (lo | hi);

            // The square of a 16-bit value stays within int range, and the running total is a
            // long.
            sumSq += sample * sample;
        }

        double meanSq = sumSq / (double) sampleCount;
        // For samples 3 and -4 the mean square is 12.5 and the RMS is about 3.54; the caller's int
        // cast gives 3.
        double rms = Math.sqrt(meanSq);

        return rms;
    }

    private Mp3VolumeMeter2() {
        init(); // 初始化解码器
    }

    /**
     * 单例模式获取音量测量器实例
     */
    public static synchronized Mp3VolumeMeter2 getInstance() {
        if (mp3VolumeMeter == null) {
            mp3VolumeMeter = new Mp3VolumeMeter2();
        } else if (!mp3VolumeMeter.isConfigured) {
            mp3VolumeMeter.init();
        }
        return mp3VolumeMeter;
    }

    /**
     * 初始化 MP3 解码器
     */
    private void init() {
        // Returns early when a running decoder exists. Otherwise any stale decoder is released
        // before a fresh one is built.
        if (isConfigured && decoder != null) {
            return;
        }
        if (decoder != null) {
            releaseInternal();
        }
        try {
            decoder = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_AUDIO_MPEG);
            // Configures a 16 kHz mono format. The 64 KiB maximum input size limits how large one
            // chunk may be.
            MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_MPEG, 16000, 1); // 假设 16kHz, Mono
            format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 64 * 1024); // 输入缓冲区大小

            decoder.configure(format, null, null, 0);
            decoder.start();

            inputBuffers = decoder.getInputBuffers();
            outputBuffers = decoder.getOutputBuffers();

            isConfigured = true;
        } catch (IOException | IllegalStateException | IllegalArgumentException e) {
            // On any setup failure the partially created codec is released and the fields are left
            // in the unconfigured state.
            isConfigured = false;
            if (decoder != null) {
                try {
                    decoder.release();
                } catch (Exception ex) { }
                decoder = null;
            }
        }
    }

    /**
     * 释放 MP3 解码器
     */
    private void releaseInternal() {
        if (decoder != null) {
            try {
                // Only a started codec is stopped. Exceptions from stop and release are ignored so
                // the fields are cleared regardless.
                if (isConfigured) {
                    decoder.stop();
                }
            } catch (IllegalStateException e) {
                // Ignore
            }
            try {
                decoder.release();
            } catch (Exception e) {
                // Ignore
            }
            decoder = null;
        }
        inputBuffers = null;
        outputBuffers = null;
        isConfigured = false;
    }

    /**
     * 重置解码器
     */
    public void flushDecoder() {
        if (!isConfigured || decoder == null) {
            return;
        }
        try {
            // Discards pending input and output; a codec that refuses to flush is released.
            decoder.flush();
        } catch (IllegalStateException e) {
            release();
        }
    }

    /**
     * 解码 MP3 数据并计算音量
     *
     * @param data MP3 数据
     * @return int 音量值
     */
    public int getVolume(byte[] data) {
        if (!isConfigured || decoder == null) {
            return -1;
        }
        try {
            int inputBufferIndex = decoder.dequeueInputBuffer(TIMEOUT_US);
            if (inputBufferIndex >= 0) {
                ByteBuffer inputBuffer = decoder.getInputBuffer(inputBufferIndex);
                if (inputBuffer != null) {
                    ((Buffer) inputBuffer).clear();
                    // Data bigger than the input buffer overflows. The generic catch then releases
                    // the decoder and the call returns -3.
                    inputBuffer.put(data);
                    // Always queued with timestamp 0 and no flags, since timing plays no part in
                    // the volume.
                    decoder.queueInputBuffer(inputBufferIndex, 0, data.length, 0, 0);
                }
            }
            // 输出缓冲查询总在之后（无论输入成功/失败/超时）
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            // Checked even when input could not be queued, so earlier chunks still get drained.
            int outputBufferIndex = decoder.dequeueOutputBuffer(info, TIMEOUT_US);
            if (outputBufferIndex >= 0) {
                // Each dequeued output index is released back to the codec on every branch, so
                // output slots are not exhausted.
                if (info.size > 0) {
                    ByteBuffer outputBuffer = decoder.getOutputBuffer(outputBufferIndex);
                    if (outputBuffer != null) {
                        ((Buffer) outputBuffer).position(info.offset);
                        ((Buffer) outputBuffer).limit(info.offset + info.size);
                        byte[] pcmData = new byte[info.size];
                        outputBuffer.get(pcmData);
                        int volume = (int) calcRms(pcmData);
                        decoder.releaseOutputBuffer(outputBufferIndex, false);
                        return volume;
                    } else {
                        decoder.releaseOutputBuffer(outputBufferIndex, false);
                    }
                } else {
                    decoder.releaseOutputBuffer(outputBufferIndex, false);
                }
            } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {

                // Only acknowledges the new format; no samples are read on this call, so it
                // returns -1.
                decoder.getOutputFormat();
            }
        } catch (IllegalStateException e) {
            // State errors return -2 and other errors return -3. Either way the decoder is gone
            // until getInstance re-initialises it.
            release();
            return -2;
        } catch (Exception e) {
            release();
            return -3;
        }
        // Reached when no decoded PCM was produced on this call.
        return -1;
    }

    public boolean isConfigured() {
        return isConfigured && decoder != null;
    }

    /**
     * 释放 MP3 解码器
     */
    public void release() {
        releaseInternal();
    }
}
