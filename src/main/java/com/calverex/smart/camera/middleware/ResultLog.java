package com.calverex.smart.camera.middleware;

import com.calverex.smart.camera.utils.chaos.L;

/**
 * Writes "message + result code" to the info log.
 */
public final class ResultLog {
    private ResultLog() {
    }

    public static void log(String message, int result, String tag) {
        L.i(tag, message + result);
    }
}
