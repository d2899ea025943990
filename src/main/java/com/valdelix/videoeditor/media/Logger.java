/*
 * Formats values into bracketed messages and writes them to Android's log under the tag
 * "EditorLog". Every entry point is gated by the enabled flag, and all except logInfo pass through
 * printLog, which puts the calling code's stack frame on the line above the message.
 */
package com.valdelix.videoeditor.media;

import android.util.Log;

public class Logger {
    private static boolean enabled = true;

    public static void debug(Object... obj) {
        logAtLevelVarargs(Log.DEBUG, obj);
    }

    private static void logAtLevel(int level, Object obj) {
        if (enabled) {
            // A null argument logs as "[null]" rather than throwing.
            String log = obj != null ? obj.toString() : "[null]";
            printLog(level, log);
        }
    }

    public static void logAtLevelVarargs(int level, Object... obj) {
        if (enabled) {
            StringBuilder builder = null;
            // Each value becomes "[value]", joined by single spaces, so ("size", 3, null) gives
            // "[size] [3] [null]". At least one value is needed, because the builder only exists
            // after the first one.
            for (Object o : obj) {
                if (builder == null) {
                    builder = new StringBuilder();
                    builder.append("[" + o + "]");
                } else {
                    builder.append(" [");
                    builder.append(o);
                    builder.append("]");
                }
            }
            printLog(level, builder.toString());
        }
    }

    public static void error(Object obj) {
        logAtLevel(Log.ERROR, obj);
    }

    public static void info(Object obj) {
        logAtLevel(Log.INFO, obj);
    }

    public static void infoVarargs(Object... obj) {
        logAtLevelVarargs(Log.INFO, obj);
    }

    public static void logInfo(Object... obj) {
        if (enabled) {
            StringBuilder builder = null;
            for (Object o : obj) {
                if (builder == null) {
                    builder = new StringBuilder();
                    builder.append("[" + o + "]");
                } else {
                    builder.append(" [");
                    builder.append(o);
                    builder.append("]");
                }
            }
            // Unlike the other entry points, this writes at info level without the caller's stack
            // frame.
            Log.i("EditorLog", builder.toString());
        }
    }

    private static void printLog(int level, String log) {
        // Stack frame of the code that called the logger
        StackTraceElement stackTraceElement = Thread.currentThread().getStackTrace()[5];
        log = "\n" + log;
        switch (level) {
            case 3:
                Log.d("EditorLog", stackTraceElement.toString() + log);
                return;
            case Log.INFO /*4*/:
                Log.i("EditorLog", stackTraceElement.toString() + log);
                return;
            case Log.WARN /*5*/:
                Log.w("EditorLog", stackTraceElement.toString() + log);
                return;
            case Log.ERROR /*6*/:
                Log.e("EditorLog", stackTraceElement.toString() + log);
                return;
            // Levels other than debug, info, warn and error, such as verbose, fall back to info.
            default:
                Log.i("EditorLog", stackTraceElement.toString() + log);
                return;
        }
    }
}
