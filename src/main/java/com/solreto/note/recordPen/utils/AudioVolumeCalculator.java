/*
 * Turns 16-bit little-endian PCM into loudness figures in three steps: raw RMS in sample units,
 * then decibels against a caller-given reference, then a 0 to 100 bar value.
 */
package com.solreto.note.recordPen.utils;

public class AudioVolumeCalculator {
    private static final String TAG = "AudioVolumeCalc";

    /**
     * 计算均方根音量 (RMS)
     */
    public static double calculateRMSVolume(byte[] audioData, int length) {
        // Odd lengths are rejected because each sample takes two bytes; length must not exceed
        // audioData.length.
        if (audioData == null || length <= 0 || length % 2 != 0) {
           return 0;
        }

        int sampleCount = length / 2;
        long sumOfSquares = 0;
        int maxSamplesToPrint = Math.min(10, sampleCount); // 最多格式化10个采样点

        // The high byte keeps its sign when shifted, so the pair 0x00 0x80 gives -32768.
        for (int i = 0; i < length; i += 2) {
            // 16位小端序转有符号short
            short audioSample = (short) ((audioData[i + 1] << 8) | (audioData[i] & 0xFF));

            // 累加平方值
            sumOfSquares += (long) audioSample * audioSample;

            if (i/2 < maxSamplesToPrint) {
                // 直接使用无符号的原始数据
                int byte1 = audioData[i] & 0xFF;
                int byte2 = audioData[i + 1] & 0xFF;

                // 格式化原始数据和采样值
                String rawData = String.format("0x%02X 0x%02X->%d; ", byte1, byte2, audioSample);
            }
        }

        // 计算均方根
        if (sampleCount > 0) {
            double meanSquare = (double) sumOfSquares / sampleCount;
            return Math.sqrt(meanSquare);
        }

        return 0;
    }

    /**
     * 将均方根值转换为分贝值
     * @param rms 均方根音量值
     * @param maxDb 参考振幅
     * @return 分贝值 (dB)，最小为 -90
     */
    public static double convertRmsToDb(double rms, double maxDb) {
        if(rms <= 0 || maxDb <= 0) {
            return -90.0;
        }
        // With a reference of 32768 and rms 3277 this is about -20 dB; results below -90 are
        // clamped to -90.
        double db = 20 * Math.log10(rms / maxDb);
        return Math.max(db, -90);
    }

    /**
     * 将分贝值转换为ProgressBar可应用的数值
     */
    public static int mapDbToProgressBar(double db) {
        // Clamps db to the range -60 to 0 and maps it linearly, so -20 dB becomes 40 / 60 * 100 =
        // 66 after truncation.
        return Math.max(0, Math.min(100, (int) ((Math.max(-60, Math.min(0, db)) + 60) / 60 * 100)));
    }
}
