/*
 * Wraps android.util.Log under the fixed tag VisonLog, behind one enabled switch. The leveled
 * methods go through logInternal or logInternalArray into emit, which puts the caller's stack
 * frame in front of each message so the log shows where it came from. logPlain writes at info
 * level without that location.
 */
package com.valdelix.baselibrary.utils;

import android.util.Log;

public class VLog {

    private static boolean enabled = true;

    public static void logDebug(Object content) {
        logInternal(Log.DEBUG, content);
    }
    public static void logDebugs(Object...contents) {
        logInternalArray(Log.DEBUG, contents);
    }
    private static void logInternal(int priority, Object content){
        if (enabled) {
            // A null content becomes the text "[null]" here.
            String contentStr = (content != null) ? content.toString() : "[null]";
            emit(priority, contentStr);
        }
    }


    /**
     * Joins the arguments as bracketed items separated by spaces, so ("a", 3, null) gives "[a] [3]
     * [null]".
     */
    public static void logInternalArray(int priority, Object... contents){
        if (enabled) {

            StringBuilder sb = null;
            for (Object content : contents) {
                if (sb == null) {
                    sb = new StringBuilder("[" + content + "]");
                } else {
                    sb.append(" [");
                    sb.append(content);
                    sb.append("]");
                }
            }
            emit(priority, sb.toString());
        }
    }

    public static void logError(Object content) {
        logInternal(Log.ERROR, content);
    }

    public static void logInfo(Object content) {
        logInternal(Log.INFO, content);
    }
    public static void logInfos(Object...contents) {
        logInternalArray(Log.INFO, contents);
    }

    /**
     * Formats the arguments the same way as logInternalArray, but skips the caller location.
     */
    public static void logPlain(Object ...contents) {
        if (enabled) {
            StringBuilder sb = null;
            for (Object content : contents) {
                if (sb == null) {
                    sb = new StringBuilder("[" + content + "]");
                } else {
                    sb.append(" [");
                    sb.append(content);
                    sb.append("]");
                }
            }

            Log.i("VisonLog", sb.toString());
        }
    }

    /**
     * The stack index counts frames above emit, so emit must be reached through exactly one helper
     * and one public wrapper. Adding or removing a layer shifts which method is reported.
     */
    private static void emit(int priority, String message) {

        // WARNING: must use 5 to get calling method
        StackTraceElement location = Thread.currentThread().getStackTrace()[5];

        //note this can be copy/pasted to Android Studio widget to obtain clickable Logcat link
        String logMessage = "\n" + message;

        // Any priority other than WARN, ERROR and DEBUG falls through to info level.
        switch (priority) {
            case Log.WARN:
                Log.w("VisonLog", location.toString() + logMessage);
                break;

            case Log.ERROR:
                Log.e("VisonLog", location.toString() + logMessage);
                break;

            case Log.DEBUG:
                Log.d("VisonLog", location.toString() + logMessage);
                break;

            case Log.INFO:
            default:
                Log.i("VisonLog", location.toString() + logMessage);
                break;
        }
    }

    /**
     * Turning this off silences every output method, including logPlain.
     */
    public static void setEnabled(boolean enabled) {
        VLog.enabled = enabled;
    }
}
