/*
 * Measures 16-bit little-endian PCM buffers as fractions of full scale, giving an RMS level and a
 * peak level from 0 to 1, plus a decibel conversion where full scale is 0 dB.
 */
package com.solreto.note.recordPen.utils;

public class AudioVolumeUtil {
    // 支持的采样位深度（16 位 PCM）
    private static final int SAMPLE_SIZE_IN_BYTES = 2;
    public static final int MAX_AMPLITUDE = 32768; // 16位满量程

    public static float calculateRms(byte[] buffer) {
        // Expects an even buffer length, since every step reads buffer[i + 1].
        if (buffer == null || buffer.length < 2) return 0.0f;

        int sampleCount = buffer.length / SAMPLE_SIZE_IN_BYTES;
        long sum = 0;

        // 注意：字节序处理（小端 → 有符号 short）
        for (int i = 0; i < buffer.length; i += 2) {
            short sample = (short) (((buffer[i + 1] & 0xFF) << 8) | (buffer[i] & 0xFF));
            sum += sample * sample;
        }

        double meanSquare = sum / (double) sampleCount;
        return (float) (Math.sqrt(meanSquare) / MAX_AMPLITUDE);
    }

    public static float calculatePeak(byte[] buffer) {
        if (buffer == null || buffer.length < 2) return 0.0f;

        int maxAbs = 0;
        for (int i = 0; i < buffer.length; i += 2) {
            short sample = (short) (((buffer[i + 1] & 0xFF) << 8) | (buffer[i] & 0xFF));
            // Math.abs of -32768 widened to int is 32768, so the peak can reach exactly 1.0.
            int absSample = Math.abs(sample);
            if (absSample > maxAbs) {
                maxAbs = absSample;
            }
        }

        return maxAbs / (float) MAX_AMPLITUDE;
    }

    public static float rmsToDb(float rmsLinear) {
        if (rmsLinear <= 0.0f) return -96.0f; // 最小分贝（对应数字静音）
        // 0.1 gives -20 dB and 1.0 gives 0 dB; zero or negative input returns the -96 floor.
        return (float) Math.log10(rmsLinear) * 20.0f;
    }

}
