/*
 * Measures a set of volume meters over audio written by ffmpeg, with each format written once per
 * class into a shared folder and reused by later tests. The PCM meters work on byte slices of raw
 * 16-bit audio. Mp3VolumeExtractor reads a whole MP3 file into a list of volumes.
 * AudioVolumeCalculatorFFmpeg takes MP3 bytes in pieces and reports through a callback. The two
 * MediaCodec-based meters run against a decoder registered with Robolectric that hands each input
 * buffer to ffmpeg. Expected values all derive from TONE_RMS.
 */
package com.solreto.note.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solreto.note.recordPen.utils.AudioVolumeCalculator;
import com.solreto.note.recordPen.utils.AudioVolumeUtil;
import com.solreto.note.recordPen.utils.Mp3VolumeMeter;
import com.solreto.note.recordPen.utils.Mp3VolumeMeter2;
import com.solreto.note.recordPen.utils.volume.AudioVolumeCalculatorFFmpeg;
import com.solreto.note.recordPen.utils.volume.Mp3VolumeExtractor;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaCodec;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The volume meters nothing calls yet, over audio made by ffmpeg: one second of silence, then a
 * 440 Hz tone at half of full scale, 16 kHz mono. Its RMS is 0.5 / sqrt(2) of full scale: 11585
 * (about 5% less once through MP3).
 */
@RunWith(RobolectricTestRunner.class)
public class AudioVolumeTest {
    /**
     * A class rule, so the folder and the ffmpeg outputs in it live across every test in the
     * class.
     */
    @ClassRule
    public static final TemporaryFolder folder = new TemporaryFolder();
    /**
     * The Java "\\," reaches ffmpeg as "\,", which its filter parser reads as a comma inside the
     * expression rather than as a separator.
     */
    private static final String AUDIO = "aevalsrc=if(lt(t\\,1)\\,0\\,0.5*sin(2*PI*440*t)):d=2:s=16000";
    /**
     * 0.5 × 32768 / √2 = 16384 / 1.4142 ≈ 11585.
     */
    private static final double TONE_RMS = 11585;

    private static File ffmpeg(String name, String... output) throws IOException, InterruptedException {
        File file = new File(folder.getRoot(), name);
        // Files are cached by name: a later call with the same name returns the existing file
        // without running ffmpeg. The output options go before the path.
        if (!file.exists()) {
            List<String> command = new java.util.ArrayList<>(Arrays.asList("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", AUDIO));
            command.addAll(Arrays.asList(output));
            command.add(file.getPath());
            assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
        }
        return file;
    }

    private static File mp3() throws IOException, InterruptedException {
        return ffmpeg("audio.mp3", "-c:a", "libmp3lame", "-b:a", "64k");
    }

    @Test
    public void pcmMetersMeasureSilenceAndTone() throws Exception {
        byte[] pcm = Files.readAllBytes(ffmpeg("audio.pcm", "-f", "s16le").toPath());
        // s16le mono at 16 kHz is 32000 bytes per second, so bytes 0–31999 are the silent second
        // and bytes 32000–63999 the tone.
        byte[] silence = Arrays.copyOf(pcm, 32000);
        byte[] tone = Arrays.copyOfRange(pcm, 32000, 64000);

        double rms = AudioVolumeCalculator.calculateRMSVolume(tone, tone.length);
        assertEquals(TONE_RMS, rms, 20);
        // A length of 31999 bytes, one short of the tone's 32000, is expected to yield 0.
        assertEquals(0, AudioVolumeCalculator.calculateRMSVolume(tone, 31999), 0);
        // 20 · log10(11585 / 32768) = 20 · log10(0.3536) ≈ −9.03 dB, which mapDbToProgressBar
        // turns into 84. For silence, this calculator's dB conversion gives −90.
        assertEquals(-9.03, AudioVolumeCalculator.convertRmsToDb(rms, 32768), 0.01);
        assertEquals(84, AudioVolumeCalculator.mapDbToProgressBar(-9.03));
        assertEquals(-90, AudioVolumeCalculator.convertRmsToDb(AudioVolumeCalculator.calculateRMSVolume(silence, 32000), 32768), 0);

        // AudioVolumeUtil works in fractions of full scale: the RMS is 11585 / 32768 ≈ 0.354 and
        // the peak is 0.5. Its dB value for silence is −96.
        assertEquals(TONE_RMS / 32768, AudioVolumeUtil.calculateRms(tone), 0.001);
        assertEquals(0.5, AudioVolumeUtil.calculatePeak(tone), 0.001);
        assertEquals(-9.03, AudioVolumeUtil.rmsToDb(AudioVolumeUtil.calculateRms(tone)), 0.01);
        assertEquals(-96, AudioVolumeUtil.rmsToDb(AudioVolumeUtil.calculateRms(silence)), 0);
    }

    @Test
    public void extractorGivesOneVolumeATenthOfASecond() throws Exception {
        // start() must come before processMp3File. A missing file gives null, and after stop()
        // even a valid file gives null.
        Mp3VolumeExtractor extractor = Mp3VolumeExtractor.getInstance(RuntimeEnvironment.getApplication());
        extractor.start();
        List<Integer> volumes = extractor.processMp3File(mp3().getPath());
        // Two seconds at one value per tenth of a second gives 20, within ±1. Entry 3 (0.3 s) lies
        // in the silence and must be under 50. Entry 15 (1.5 s) lies in the tone and must be
        // within 600 of 11585, room for the roughly 5% MP3 loss (about 580).
        assertEquals(20, volumes.size(), 1);
        assertTrue(volumes.toString(), volumes.get(3) < 50 && Math.abs(volumes.get(15) - TONE_RMS) < 600);
        assertEquals(null, extractor.processMp3File(new File(folder.getRoot(), "missing.mp3").getPath()));
        extractor.stop();
        assertEquals(null, extractor.processMp3File(mp3().getPath()));
    }

    @Test
    public void ffmpegCalculatorMeasuresOnceEnoughMp3Arrives() throws Exception {
        // A CopyOnWriteArrayList, because the callback may report from another thread while this
        // one reads the list.
        List<Object> reports = new CopyOnWriteArrayList<>();
        AudioVolumeCalculatorFFmpeg calculator = AudioVolumeCalculatorFFmpeg.getInstance(RuntimeEnvironment.getApplication(),
                new AudioVolumeCalculatorFFmpeg.VolumeCallback() {
                    @Override
                    public void onVolumeCalculated(double volume) {
                        reports.add(volume);
                    }

                    @Override
                    public void onError(String errorMessage) {
                        reports.add(errorMessage);
                    }
                });
        byte[] mp3 = Files.readAllBytes(mp3().toPath());
        // This feed comes before start(). The test then expects no report after the first 3000
        // bytes, so it relies on pre-start data not counting towards a measurement.
        calculator.feedMp3Data(mp3);
        calculator.start();
        calculator.feedMp3Data(Arrays.copyOf(mp3, 3000));
        Thread.sleep(300);
        assertTrue(reports.isEmpty());
        calculator.feedMp3Data(Arrays.copyOfRange(mp3, 3000, mp3.length));
        // Waits at most 100 × 50 ms = 5 s for the first report after the rest of the file arrives.
        for (int i = 0; i < 100 && reports.isEmpty(); i++) {
            Thread.sleep(50);
        }
        calculator.stop();
        // Half silence, half tone: the RMS of the whole is the tone's over sqrt(2).
        assertEquals(reports.toString(), TONE_RMS / Math.sqrt(2) / 32767, (Double) reports.get(0), 0.02);
    }

    @Test
    public void codecMetersDecodeAndMeasureEachChunk() throws Exception {
        // The phone's MP3 decoder, played by ffmpeg.
        ShadowMediaCodec.addDecoder("audio/mpeg", new ShadowMediaCodec.CodecConfig(64 * 1024, 256 * 1024, (in, out) -> {
            try {
                File chunk = File.createTempFile("chunk", ".mp3", folder.getRoot());
                byte[] bytes = new byte[in.remaining()];
                in.get(bytes);
                Files.write(chunk.toPath(), bytes);
                Process ffmpeg = new ProcessBuilder("ffmpeg", "-v", "error", "-i", chunk.getPath(), "-f", "s16le", "-ac", "1", "-ar", "16000", "-").start();
                ByteArrayOutputStream pcm = new ByteArrayOutputStream();
                ffmpeg.getInputStream().transferTo(pcm);
                ffmpeg.waitFor();
                out.put(pcm.toByteArray());
            } catch (IOException | InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }));
        byte[] mp3 = Files.readAllBytes(mp3().toPath());
        int first = -1;
        int second = -1;
        // A negative volume counts as no result yet. Each meter is asked again, at most three
        // times in all, until both have answered.
        for (int i = 0; i < 3 && (first < 0 || second < 0); i++) {
            first = first < 0 ? Mp3VolumeMeter.getInstance().getVolume(mp3) : first;
            second = second < 0 ? Mp3VolumeMeter2.getInstance().getVolume(mp3) : second;
        }
        // Both meters measure the whole file, so the expected value is 11585 / √2 ≈ 8192, within
        // 600.
        assertEquals(TONE_RMS / Math.sqrt(2), first, 600);
        assertEquals(TONE_RMS / Math.sqrt(2), second, 600);
        Mp3VolumeMeter.getInstance().release();
        Mp3VolumeMeter2.getInstance().release();
    }
}
