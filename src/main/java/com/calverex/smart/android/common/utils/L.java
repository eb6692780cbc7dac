package com.calverex.smart.android.common.utils;

import android.util.Log;

import com.calverex.smart.android.common.utils.log.ILogInterception;

/**
 * The SDK's log facade: each call writes the message under its tag to the Android log.
 */
public final class L {
    private static boolean logStatus;
    /**
     * Read once into a local per call, so a swap during one call does not split that line.
     */
    private static ILogInterception interception;
    private static int interceptionLevel;

    private L() {
    }

    /**
     * Whether the SDK's debug logging is on; callers check it before building costly messages.
     */
    public static boolean getLogStatus() {
        return logStatus;
    }

    /**
     * From now on lines at the level or above go to the interception instead of the Android log.
     */
    public static void setLogInterception(int level, ILogInterception logInterception) {
        // Passing null sends all lines back to the Android log.
        interceptionLevel = level;
        interception = logInterception;
    }

    /**
     * True means the line went to the interception and must not also reach the Android log.
     */
    private static boolean intercepted(int level, String tag, String msg) {
        ILogInterception current = interception;
        // With no interception, or below its level, lines still go to the Android log.
        if (current == null || level < interceptionLevel) {
            return false;
        }
        // valueOf turns a null message into "null".
        current.log(level, tag, String.valueOf(msg));
        return true;
    }

    public static void v(String tag, String msg) {
        if (intercepted(Log.VERBOSE, tag, msg)) {
            return;
        }
        Log.v(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        if (intercepted(Log.DEBUG, tag, msg)) {
            return;
        }
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        if (intercepted(Log.INFO, tag, msg)) {
            return;
        }
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        if (intercepted(Log.WARN, tag, msg)) {
            return;
        }
        Log.w(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg, Throwable tr) {
        // The interception takes no Throwable, so the stack trace is appended to the text.
        if (intercepted(Log.WARN, tag, msg + '\n' + Log.getStackTraceString(tr))) {
            return;
        }
        Log.w(tag, msg, tr);
    }

    public static void e(String tag, String msg) {
        if (intercepted(Log.ERROR, tag, msg)) {
            return;
        }
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (intercepted(Log.ERROR, tag, msg + '\n' + Log.getStackTraceString(tr))) {
            return;
        }
        Log.e(tag, msg, tr);
    }
}
