package com.calverex.smart.camera.middleware;

import com.calverex.smart.camera.utils.chaos.L;

/**
 * Writes "device id + message + code" to the error log, built on the caller's builder.
 */
public final class ErrorLog {
    private ErrorLog() {
    }

    /**
     * Appends in place with no separators, so pass a fresh or cleared builder for each message.
     */
    public static void log(StringBuilder builder, String devId, String message, int code, String tag) {
        builder.append(devId).append(message).append(code);
        L.e(tag, builder.toString());
    }
}
