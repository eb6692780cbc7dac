package com.calverex.smart.camera.middleware;

import com.calverex.smart.camera.utils.chaos.L;

/**
 * Writes "device id + message" to the info log, built on the caller's builder.
 */
public final class LogUtil {
    private LogUtil() {
    }

    /**
     * Appends in place, so a reused builder without clearing repeats earlier text.
     */
    public static void log(StringBuilder builder, String devId, String message, String tag) {
        builder.append(devId).append(message);
        L.i(tag, builder.toString());
    }
}
