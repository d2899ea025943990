// Stand-in for RxFFmpeg's RxFFmpegInvoke (io.microshow.rxffmpeg, not served by Maven Central; the
// library runs ffmpeg from its native lib). Runs the ffmpeg program of the system (Debian's
// /usr/bin/ffmpeg, found on PATH) with the built arguments and reports finish, progress and error
// from its exit code and its stderr. Only the members the project calls.
package io.microshow.rxffmpeg;

import android.util.Log;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RxFFmpegInvoke {

    private static final String TAG = "RxFFmpegInvoke";
    private static final Pattern DURATION = Pattern.compile("Duration: (\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");
    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");

    private static volatile RxFFmpegInvoke instance;

    private boolean debug;

    public static RxFFmpegInvoke getInstance() {
        if (instance == null) {
            synchronized (RxFFmpegInvoke.class) {
                if (instance == null) {
                    instance = new RxFFmpegInvoke();
                }
            }
        }
        return instance;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /**
     * Runs the command on the calling thread; the listener hears onProgress while it runs and
     * onFinish (exit code 0) or onError before this returns. Returns ffmpeg's exit code.
     */
    public int runCommand(String[] command, IFFmpegListener listener) {
        Process process;
        try {
            process = new ProcessBuilder(command).redirectErrorStream(true).start();
        } catch (IOException e) {
            listener.onError(e.getMessage());
            return -1;
        }
        StringBuilder tail = new StringBuilder();
        try {
            process.getOutputStream().close();
            long totalUs = durationArgUs(command);
            Reader reader = new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8);
            StringBuilder line = new StringBuilder();
            int c;
            while ((c = reader.read()) != -1) {
                if (c != '\r' && c != '\n') {
                    line.append((char) c);
                    continue;
                }
                if (line.length() == 0) {
                    continue;
                }
                String text = line.toString();
                line.setLength(0);
                if (debug) {
                    Log.d(TAG, text);
                }
                tail.append(text).append('\n');
                if (tail.length() > 4000) {
                    tail.delete(0, tail.length() - 2000);
                }
                Matcher duration = DURATION.matcher(text);
                if (totalUs <= 0 && duration.find()) {
                    totalUs = toUs(duration);
                }
                Matcher time = TIME.matcher(text);
                if (time.find() && totalUs > 0) {
                    long timeUs = toUs(time);
                    listener.onProgress((int) (timeUs * 100 / totalUs), timeUs);
                }
            }
            int exitCode = process.waitFor();
            if (exitCode == 0) {
                listener.onFinish();
            } else {
                listener.onError(tail.toString());
            }
            return exitCode;
        } catch (IOException | InterruptedException e) {
            process.destroy();
            listener.onError(e.getMessage());
            return -1;
        }
    }

    /** Runs the command on a new thread; the listener is called on that thread. */
    public void runCommandAsync(final String[] command, final IFFmpegListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                runCommand(command, listener);
            }
        }, TAG).start();
    }

    /** The output duration given with -t, or 0 when the command has none. */
    private static long durationArgUs(String[] command) {
        int index = Arrays.asList(command).lastIndexOf("-t");
        if (index < 0 || index + 1 >= command.length) {
            return 0;
        }
        try {
            return (long) (Double.parseDouble(command[index + 1]) * 1000000);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static long toUs(Matcher m) {
        double seconds = Integer.parseInt(m.group(1)) * 3600 + Integer.parseInt(m.group(2)) * 60
                + Double.parseDouble(m.group(3));
        return (long) (seconds * 1000000);
    }

    public interface IFFmpegListener {
        void onFinish();

        void onProgress(int progress, long progressTime);

        /**
         * Nothing in this stub ever calls onCancel, because it has no way to stop a running
         * command; the library calls it when a command is cancelled.
         */
        void onCancel();

        void onError(String message);
    }
}
