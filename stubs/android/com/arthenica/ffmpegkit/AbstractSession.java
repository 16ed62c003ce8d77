/*
 * Replaces AbstractSession of ffmpeg-kit (com.arthenica:ffmpeg-kit, not served here). Instead of
 * the bundled native libraries, a session runs Debian's ffmpeg or ffprobe (package "ffmpeg") as a
 * process and keeps its output and exit value.
 */
package com.arthenica.ffmpegkit;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One run of a program with arguments: its state, its printed output, its exit value and, when it
 * could not be started, the failure.
 */
public abstract class AbstractSession {

    private static final AtomicLong NEXT_ID = new AtomicLong(1);
    private static final Pattern TIME = Pattern.compile("time=\\s*(-?)(\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");
    private static final Pattern FRAME = Pattern.compile("frame=\\s*(\\d+)");

    private final long sessionId = NEXT_ID.getAndIncrement();
    private final String program;
    private final String[] arguments;
    private final StringBuilder output = new StringBuilder();
    private volatile SessionState state = SessionState.CREATED;
    private volatile ReturnCode returnCode;
    private volatile String failStackTrace;

    AbstractSession(String program, String[] arguments) {
        this.program = program;
        this.arguments = arguments;
    }

    public long getSessionId() {
        return sessionId;
    }

    public String[] getArguments() {
        return arguments;
    }

    public SessionState getState() {
        return state;
    }

    /** The exit value, or null while running or when the program could not be started. */
    public ReturnCode getReturnCode() {
        return returnCode;
    }

    /** Everything the program printed, one line after another. */
    public String getOutput() {
        synchronized (output) {
            return output.toString();
        }
    }

    /** The stack trace of the failure to start the program, or null. */
    public String getFailStackTrace() {
        return failStackTrace;
    }

    /** Runs the program to its end on the calling thread. */
    void run() {
        List<String> command = new ArrayList<>();
        command.add(program);
        command.add("-hide_banner");
        if ("ffmpeg".equals(program)) {
            command.add("-nostdin");
        }
        command.addAll(Arrays.asList(arguments));
        state = SessionState.RUNNING;
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            process.getOutputStream().close();
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    onLine(line);
                }
            }
            returnCode = new ReturnCode(process.waitFor());
            state = SessionState.COMPLETED;
        } catch (IOException e) {
            fail(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            fail(e);
        }
    }

    private void fail(Exception e) {
        StringWriter trace = new StringWriter();
        e.printStackTrace(new PrintWriter(trace));
        failStackTrace = trace.toString();
        state = SessionState.FAILED;
    }

    private void onLine(String line) {
        if (line.isEmpty()) {
            return;
        }
        synchronized (output) {
            output.append(line).append('\n');
        }
        LogCallback logCallback = FFmpegKitConfig.logCallback;
        if (logCallback != null) {
            logCallback.apply(new Log(sessionId, line));
        }
        StatisticsCallback statisticsCallback = FFmpegKitConfig.statisticsCallback;
        Matcher time = TIME.matcher(line);
        if (statisticsCallback != null && this instanceof FFmpegSession && time.find()) {
            double millis = (Integer.parseInt(time.group(2)) * 3600 + Integer.parseInt(time.group(3)) * 60
                    + Double.parseDouble(time.group(4))) * 1000;
            Matcher frame = FRAME.matcher(line);
            int frameNumber = frame.find() ? Integer.parseInt(frame.group(1)) : 0;
            statisticsCallback.apply(new Statistics(sessionId, frameNumber, time.group(1).isEmpty() ? millis : -millis));
        }
    }
}
