/*
 * Static helpers that join message parts and write them through L at error or info level under the
 * given tag.
 */
package com.calverex.sdk.ble.core.blemesh;

import com.calverex.smart.android.common.utils.L;

public final class BleMeshLogger {
    /**
     * Joins the four parts by plain string concatenation, so a null part appears as the text
     * "null".
     */
    public static final void logError(String part1, String part2, String part3, String part4, String tag) {
        L.e(tag, part1 + part2 + part3 + part4);
    }

    /**
     * The boolean is appended as "true" or "false" directly after the message, with no separator.
     */
    public static final void logInfo(String message, String tag, boolean value) {
        L.i(tag, message + value);
    }

    /**
     * Appends to the caller's builder, changing it; BWAdvProcessor passes a new builder holding
     * the error code for each call.
     */
    public static final void appendAndLogError(StringBuilder sb, String text, String tag) {
        sb.append(text);
        L.e(tag, sb.toString());
    }

    public static final void appendAndLogInfo(StringBuilder sb, String text1, String text2, String tag) {
        sb.append(text1);
        sb.append(text2);
        L.i(tag, sb.toString());
    }
}
