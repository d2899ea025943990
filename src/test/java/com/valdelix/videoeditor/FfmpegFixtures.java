/*
 * Builds media fixtures by running ffmpeg as an external process and measures them with ffprobe.
 * Every helper goes through run, which merges stderr into stdout, reads the whole output and fails
 * the test with that text if the exit code is not zero. waitFor is the polling loop the activity
 * tests share: it drains due main-looper tasks while the app's background threads do their work.
 */
package com.valdelix.videoeditor;

import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Makes short test videos and songs with the system's ffmpeg and reads them back with ffprobe. */
public final class FfmpegFixtures {

    /** An H.264 + AAC mp4 of the given length, 160x120 at 10 fps, a key frame every 0.5 s and no B-frames (so that stream-copy cuts are exact). */
    public static File video(File dir, String name, int seconds) throws Exception {
        File file = new File(dir, name);
        // -y overwrites a file left by an earlier run; -shortest stops at the end of the shorter
        // input, and both inputs last the requested number of seconds.
        run("ffmpeg", "-y", "-v", "error",
                "-f", "lavfi", "-i", "testsrc=duration=" + seconds + ":size=160x120:rate=10",
                "-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds,
                "-c:v", "libx264", "-g", "5", "-bf", "0", "-pix_fmt", "yuv420p", "-c:a", "aac", "-shortest",
                file.getPath());
        return file;
    }

    /** An AAC song of the given length. */
    public static File song(File dir, String name, int seconds) throws Exception {
        File file = new File(dir, name);
        run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "sine=frequency=660:duration=" + seconds,
                "-c:a", "aac", file.getPath());
        return file;
    }

    /** Length of the file in seconds. */
    public static double duration(File file) throws Exception {
        // csv=p=0 prints only the value, for example 3.000000 followed by a newline, which trim
        // removes before parsing.
        return Double.parseDouble(run("ffprobe", "-v", "error", "-show_entries", "format=duration",
                "-of", "csv=p=0", file.getPath()).trim());
    }

    /** The codec types of the file's streams, e.g. [video, audio]. */
    public static List<String> streams(File file) throws Exception {
        // ffprobe prints one codec type per line in stream order, so splitting on whitespace gives
        // for example [video, audio].
        return Arrays.asList(run("ffprobe", "-v", "error", "-show_entries", "stream=codec_type",
                "-of", "csv=p=0", file.getPath()).trim().split("\\s+"));
    }

    /** Runs the main looper until the condition holds (the work runs on other threads meanwhile). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Gives up after 60 s. The condition is tested first, so a condition that already holds
        // returns without idling.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // idle runs only the tasks due now; the 20 ms sleep then gives worker threads time
            // before the next check.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static String run(String... command) throws Exception {
        // With stderr merged into stdout, one read drains everything the process prints, and
        // reading it all before waitFor keeps a full pipe from stalling the child.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String out;
        try (InputStream in = process.getInputStream()) {
            out = new String(readAll(in), StandardCharsets.UTF_8);
        }
        // The captured output is the assertion message, so a failed ffmpeg call reports its own
        // error text.
        assertEquals(out, 0, process.waitFor());
        return out;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream buffer = new java.io.ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        // read returns -1 only at end of stream; each pass copies just the n bytes it received.
        while ((n = in.read(chunk)) != -1) {
            buffer.write(chunk, 0, n);
        }
        return buffer.toByteArray();
    }

    /**
     * Only static helpers, so no instances.
     */
    private FfmpegFixtures() {
    }
}
