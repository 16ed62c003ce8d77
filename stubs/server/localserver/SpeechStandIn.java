/*
 * A plain stand-in for the speech-to-text and summarising service behind the app's server, which
 * can't be had here.
 *
 * It understands no speech. It decodes the uploaded audio with Debian's ffmpeg (16 kHz mono
 * 16-bit PCM; ffprobe for the length), measures the level of every 20 ms, and takes the stretches
 * that stand out above the quiet as the recording's segments. From those measurements it writes
 * the segments (times, levels and, when asked to tell speakers apart, a louder and a quieter
 * speaker), an overview and a summary laid out after the chosen template. Every result comes from
 * the audio; a different recording gives different results.
 */
package localserver;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Turns an uploaded recording into the results of a transcription job, built only from loudness.
 * analyse is the main path. It has ffmpeg decode the audio to 16 kHz samples and rates each 20 ms
 * frame in dBFS. It then sets a threshold 12 dB above the 10th-percentile floor (at least -55).
 * Loud frames are merged into runs, and the runs are cut into segments of at most 15 s. Speakers
 * may then be split by level. From that one Result it writes the segment JSON, the overview
 * paragraph and the template summary. durationMillis asks ffprobe separately. Each temp file is
 * deleted in a finally block, and each tool is stopped after 60 s.
 */
final class SpeechStandIn {

    private static final int SAMPLE_RATE = 16000;
    /** 20 ms frames. */
    private static final int FRAME = SAMPLE_RATE / 50;
    private static final int FRAME_MS = 20;
    /** Pauses shorter than this join two stretches of sound. */
    private static final int JOIN_GAP_FRAMES = 15;
    /** Stretches shorter than this are dropped as clicks. */
    private static final int MIN_FRAMES = 10;
    /** Longer stretches are cut into parts of at most this length. */
    private static final int MAX_FRAMES = 750;
    /** A pause this long starts a new part of a lecture. */
    private static final long PART_PAUSE_MS = 2000;
    private static final int LIST_LIMIT = 60;

    /** The templates of the picker page (assets/template/template.html), by templateId. */
    private static final Map<Integer, String> TEMPLATES = new LinkedHashMap<>();

    static {
        TEMPLATES.put(1, "General summary");
        TEMPLATES.put(2, "Meeting minutes");
        TEMPLATES.put(3, "Lecture notes");
        TEMPLATES.put(4, "Interview");
    }

    /** What the recording is and what the user chose in the template picker. */
    static final class Job {
        String title = "";
        String createTime = "";
        String place = "";
        int templateId = 1;
        boolean tellSpeakers;
        String languages = "";
        String languagesCode = "";
    }

    /** One stretch of sound. */
    static final class Segment {
        long offsetMs;
        long durationMs;
        double meanDb;
        double peakDb;
        /** Share of the stretch's frames above the threshold, 0 to 1. */
        double confidence;
        int speaker = 1;
    }

    /** The results: segments as JSON (TranscriptionBean), overview and summary as HTML. */
    static final class Result {
        long durationMs;
        List<Segment> segments = new ArrayList<>();
        String segmentsContent;
        String conspectus;
        String summary;
    }

    private SpeechStandIn() {
    }

    /** The length of the audio in milliseconds, from ffprobe. */
    static long durationMillis(byte[] audio) throws IOException {
        File file = temp(audio);
        try {
            String out = new String(run(List.of("ffprobe", "-v", "error", "-show_entries", "format=duration",
                    "-of", "default=noprint_wrappers=1:nokey=1", file.getAbsolutePath())), "UTF-8").trim();
            try {
                return Math.round(Double.parseDouble(out) * 1000);
            } catch (NumberFormatException e) {
                throw new IOException("ffprobe found no length: " + out);
            }
        } finally {
            file.delete();
        }
    }

    static Result analyse(byte[] audio, Job job) throws IOException {
        short[] samples = decode(audio);
        Result result = new Result();
        result.durationMs = (long) samples.length * 1000 / SAMPLE_RATE;
        int frames = samples.length / FRAME;
        double[] db = new double[frames];
        for (int f = 0; f < frames; f++) {
            db[f] = level(samples, f * FRAME, FRAME);
        }
        double floor = percentile(db, 0.10);
        double peak = frames == 0 ? -100 : Arrays.stream(db).max().getAsDouble();
        double threshold = Math.max(floor + 12, -55);
        if (peak - floor < 6) {
            // No stretch stands out: all sound or all quiet.
            threshold = peak > -50 ? floor - 1 : Double.MAX_VALUE;
        }
        boolean[] loud = new boolean[frames];
        for (int f = 0; f < frames; f++) {
            loud[f] = db[f] >= threshold;
        }
        for (int[] run : runs(loud)) {
            for (int start = run[0]; start < run[1]; start += MAX_FRAMES) {
                int end = Math.min(run[1], start + MAX_FRAMES);
                result.segments.add(segment(samples, db, loud, start, end));
            }
        }
        if (job.tellSpeakers && result.segments.size() > 1) {
            double[] means = result.segments.stream().mapToDouble(s -> s.meanDb).toArray();
            double median = percentile(means, 0.5);
            for (Segment s : result.segments) {
                // Speakers come only from loudness: each segment's mean level is compared with the
                // median of all the means, so there are never more than two speakers and no voice
                // is recognised, unlike a speech service that separates speakers by voice. With
                // four segments the median is the third-lowest mean, because percentile takes
                // index floor(0.5 × 4) = 2. So the two loudest segments become Speaker 1 and the
                // other two Speaker 2. Equal means go to Speaker 1.
                s.speaker = s.meanDb >= median ? 1 : 2;
            }
        }
        result.segmentsContent = segmentsJson(result.segments, job.languagesCode);
        result.conspectus = "<p>" + escape(overview(result, floor, job)) + "</p>";
        result.summary = summary(result, floor, job);
        return result;
    }

    // ---- measuring

    private static short[] decode(byte[] audio) throws IOException {
        File file = temp(audio);
        try {
            byte[] pcm = run(List.of("ffmpeg", "-v", "error", "-i", file.getAbsolutePath(),
                    "-f", "s16le", "-acodec", "pcm_s16le", "-ac", "1", "-ar", String.valueOf(SAMPLE_RATE), "-"));
            if (pcm.length < 2) {
                throw new IOException("ffmpeg decoded no audio");
            }
            short[] samples = new short[pcm.length / 2];
            for (int i = 0; i < samples.length; i++) {
                samples[i] = (short) ((pcm[2 * i] & 0xff) | (pcm[2 * i + 1] << 8));
            }
            return samples;
        } finally {
            file.delete();
        }
    }

    /** RMS level in dBFS of samples [from, from + count). */
    private static double level(short[] samples, int from, int count) {
        double sum = 0;
        for (int i = from; i < from + count; i++) {
            sum += (double) samples[i] * samples[i];
        }
        double rms = Math.sqrt(sum / Math.max(1, count));
        return rms < 1 ? -100 : 20 * Math.log10(rms / 32768.0);
    }

    private static double percentile(double[] values, double p) {
        if (values.length == 0) {
            return -100;
        }
        double[] sorted = values.clone();
        Arrays.sort(sorted);
        return sorted[(int) Math.min(sorted.length - 1, Math.floor(p * sorted.length))];
    }

    /** Runs of loud frames as [start, end), short pauses joined and short runs dropped. */
    private static List<int[]> runs(boolean[] loud) {
        List<int[]> runs = new ArrayList<>();
        int f = 0;
        while (f < loud.length) {
            if (!loud[f]) {
                f++;
                continue;
            }
            int start = f;
            while (f < loud.length && loud[f]) {
                f++;
            }
            if (!runs.isEmpty() && start - runs.get(runs.size() - 1)[1] < JOIN_GAP_FRAMES) {
                runs.get(runs.size() - 1)[1] = f;
            } else {
                runs.add(new int[]{start, f});
            }
        }
        runs.removeIf(run -> run[1] - run[0] < MIN_FRAMES);
        return runs;
    }

    private static Segment segment(short[] samples, double[] db, boolean[] loud, int start, int end) {
        Segment s = new Segment();
        s.offsetMs = (long) start * FRAME_MS;
        s.durationMs = (long) (end - start) * FRAME_MS;
        s.meanDb = level(samples, start * FRAME, (end - start) * FRAME);
        s.peakDb = -100;
        int above = 0;
        for (int f = start; f < end; f++) {
            s.peakDb = Math.max(s.peakDb, db[f]);
            if (loud[f]) {
                above++;
            }
        }
        s.confidence = Math.round(100.0 * above / (end - start)) / 100.0;
        return s;
    }

    // ---- writing

    private static String segmentsJson(List<Segment> segments, String locale) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Segment s : segments) {
            Map<String, Object> bean = new LinkedHashMap<>();
            // The text field holds a description of the stretch, not transcribed words. A segment
            // from 1200 to 3400 ms gives "Sound from 0:01.2 to 0:03.4 (2.2 s), average level …"
            // with its measured levels.
            bean.put("text", segmentText(s));
            bean.put("confidence", s.confidence);
            bean.put("speaker", s.speaker);
            bean.put("offsetMilliseconds", s.offsetMs);
            bean.put("durationMilliseconds", s.durationMs);
            bean.put("locale", locale);
            list.add(bean);
        }
        return new Gson().toJson(list);
    }

    private static String segmentText(Segment s) {
        return String.format(Locale.ROOT, "Sound from %s to %s (%.1f s), average level %.0f dBFS, peak %.0f dBFS.",
                time(s.offsetMs), time(s.offsetMs + s.durationMs), s.durationMs / 1000.0, s.meanDb, s.peakDb);
    }

    private static String overview(Result r, double floor, Job job) {
        if (r.segments.isEmpty()) {
            return String.format(Locale.ROOT, "The recording lasts %s and is quiet throughout (about %.0f dBFS); "
                    + "no stretch of sound stands out.", time(r.durationMs), floor);
        }
        long sound = r.segments.stream().mapToLong(s -> s.durationMs).sum();
        Segment longest = r.segments.stream().max((a, b) -> Long.compare(a.durationMs, b.durationMs)).get();
        Segment loudest = r.segments.stream().max((a, b) -> Double.compare(a.peakDb, b.peakDb)).get();
        StringBuilder text = new StringBuilder(String.format(Locale.ROOT,
                "The recording lasts %s. Sound was found in %d %s, %.1f s in all (%d%% of the recording); "
                        + "the longest runs %.1f s from %s. The loudest moment is in the stretch at %s (%.0f dBFS); "
                        + "the quiet parts sit around %.0f dBFS.",
                time(r.durationMs), r.segments.size(), r.segments.size() == 1 ? "stretch" : "stretches",
                sound / 1000.0, r.durationMs == 0 ? 0 : Math.round(100.0 * sound / r.durationMs),
                longest.durationMs / 1000.0, time(longest.offsetMs), time(loudest.offsetMs), loudest.peakDb, floor));
        if (job.tellSpeakers && r.segments.size() > 1) {
            long first = r.segments.stream().filter(s -> s.speaker == 1).count();
            text.append(String.format(Locale.ROOT, " Told apart by loudness, Speaker 1 (louder) has %d and Speaker 2 "
                    + "(quieter) has %d of them.", first, r.segments.size() - first));
        }
        return text.toString();
    }

    private static String summary(Result r, double floor, Job job) {
        String template = TEMPLATES.getOrDefault(job.templateId, TEMPLATES.get(1));
        StringBuilder html = new StringBuilder();
        html.append("<h1>").append(escape(job.title.isEmpty() ? template : job.title)).append("</h1>");
        html.append("<blockquote>").append(escape(String.format(Locale.ROOT, "%s · Date: %s · Place: %s · Length: %s%s",
                template, blank(job.createTime), blank(job.place), time(r.durationMs),
                job.languages.isEmpty() ? "" : " · Language: " + job.languages))).append("</blockquote>");
        html.append("<h2>Overview</h2><p>").append(escape(overview(r, floor, job))).append("</p>");
        if (job.templateId == 2) {
            long speakers = r.segments.stream().mapToInt(s -> s.speaker).distinct().count();
            html.append("<h2>Attendees</h2><p>").append(speakers).append(speakers == 1 ? " speaker" : " speakers")
                    .append(" told apart").append(job.tellSpeakers ? " by loudness" : " (not asked for)").append(".</p>");
            html.append("<h2>Discussion</h2>").append(list(stretches(r.segments, job.tellSpeakers)));
        } else if (job.templateId == 3) {
            html.append("<h2>Parts of the talk</h2>").append(list(parts(r.segments)));
        } else if (job.templateId == 4) {
            html.append("<h2>Turns</h2>").append(list(turns(r.segments)));
        } else {
            html.append("<h2>Course of the recording</h2>").append(list(stretches(r.segments, job.tellSpeakers)));
        }
        html.append("<h2>Key points</h2>").append(list(keyPoints(r, floor)));
        return html.toString();
    }

    private static List<String> stretches(List<Segment> segments, boolean speakers) {
        List<String> items = new ArrayList<>();
        for (Segment s : segments) {
            items.add(String.format(Locale.ROOT, "%s–%s%s: %.1f s of sound, average %.0f dBFS",
                    time(s.offsetMs), time(s.offsetMs + s.durationMs), speakers ? " Speaker " + s.speaker : "",
                    s.durationMs / 1000.0, s.meanDb));
        }
        return items;
    }

    /** Stretches grouped into parts wherever a pause of PART_PAUSE_MS or more falls. */
    private static List<String> parts(List<Segment> segments) {
        List<String> items = new ArrayList<>();
        int i = 0;
        while (i < segments.size()) {
            int j = i;
            while (j + 1 < segments.size()
                    && segments.get(j + 1).offsetMs - (segments.get(j).offsetMs + segments.get(j).durationMs) < PART_PAUSE_MS) {
                j++;
            }
            Segment first = segments.get(i);
            Segment last = segments.get(j);
            items.add(String.format(Locale.ROOT, "Part %d, %s–%s: %d %s", items.size() + 1, time(first.offsetMs),
                    time(last.offsetMs + last.durationMs), j - i + 1, j == i ? "stretch" : "stretches"));
            i = j + 1;
        }
        return items;
    }

    /** Consecutive stretches of one speaker joined into a turn. */
    private static List<String> turns(List<Segment> segments) {
        List<String> items = new ArrayList<>();
        int i = 0;
        while (i < segments.size()) {
            int j = i;
            while (j + 1 < segments.size() && segments.get(j + 1).speaker == segments.get(i).speaker) {
                j++;
            }
            long sound = 0;
            for (int k = i; k <= j; k++) {
                sound += segments.get(k).durationMs;
            }
            Segment last = segments.get(j);
            items.add(String.format(Locale.ROOT, "Speaker %d, %s–%s: %.1f s of sound", segments.get(i).speaker,
                    time(segments.get(i).offsetMs), time(last.offsetMs + last.durationMs), sound / 1000.0));
            i = j + 1;
        }
        return items;
    }

    private static List<String> keyPoints(Result r, double floor) {
        List<String> items = new ArrayList<>();
        long sound = r.segments.stream().mapToLong(s -> s.durationMs).sum();
        items.add(String.format(Locale.ROOT, "Sound %.1f s, quiet %.1f s.", sound / 1000.0,
                Math.max(0, r.durationMs - sound) / 1000.0));
        if (!r.segments.isEmpty()) {
            Segment longest = r.segments.stream().max((a, b) -> Long.compare(a.durationMs, b.durationMs)).get();
            Segment loudest = r.segments.stream().max((a, b) -> Double.compare(a.meanDb, b.meanDb)).get();
            items.add(String.format(Locale.ROOT, "Longest stretch: %s, %.1f s.", time(longest.offsetMs),
                    longest.durationMs / 1000.0));
            items.add(String.format(Locale.ROOT, "Loudest stretch: %s, average %.0f dBFS.", time(loudest.offsetMs),
                    loudest.meanDb));
            long longestPause = 0;
            for (int i = 1; i < r.segments.size(); i++) {
                Segment before = r.segments.get(i - 1);
                longestPause = Math.max(longestPause, r.segments.get(i).offsetMs - before.offsetMs - before.durationMs);
            }
            items.add(String.format(Locale.ROOT, "Longest pause between stretches: %.1f s.", longestPause / 1000.0));
        }
        items.add(String.format(Locale.ROOT, "Background level: about %.0f dBFS.", floor));
        return items;
    }

    private static String list(List<String> items) {
        if (items.isEmpty()) {
            return "<p>No stretch of sound.</p>";
        }
        StringBuilder html = new StringBuilder("<ul>");
        for (int i = 0; i < items.size() && i < LIST_LIMIT; i++) {
            html.append("<li>").append(escape(items.get(i))).append("</li>");
        }
        if (items.size() > LIST_LIMIT) {
            html.append("<li>").append(items.size() - LIST_LIMIT).append(" more</li>");
        }
        return html.append("</ul>").toString();
    }

    /** m:ss.s, or h:mm:ss.s from an hour on. */
    static String time(long ms) {
        long tenths = ms / 100;
        long seconds = tenths / 10;
        String rest = String.format(Locale.ROOT, "%02d.%d", seconds % 60, tenths % 10);
        return seconds >= 3600
                ? String.format(Locale.ROOT, "%d:%02d:%s", seconds / 3600, seconds / 60 % 60, rest)
                : String.format(Locale.ROOT, "%d:%s", seconds / 60, rest);
    }

    private static String blank(String text) {
        return text == null || text.isEmpty() ? "not given" : text;
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---- processes

    private static File temp(byte[] audio) throws IOException {
        File file = File.createTempFile("standin", ".audio");
        Files.write(file.toPath(), audio);
        return file;
    }

    /** Runs a command and returns its output; a failure or a minute's wait throws. */
    private static byte[] run(List<String> command) throws IOException {
        Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = process.getInputStream()) {
            in.transferTo(out);
        }
        try {
            if (!process.waitFor(60, TimeUnit.SECONDS)) {
                process.destroyForcibly();
                throw new IOException(command.get(0) + " took too long");
            }
        } catch (InterruptedException e) {
            process.destroyForcibly();
            Thread.currentThread().interrupt();
            throw new IOException(command.get(0) + " was interrupted", e);
        }
        if (process.exitValue() != 0) {
            throw new IOException(command.get(0) + " failed with exit code " + process.exitValue());
        }
        return out.toByteArray();
    }
}
