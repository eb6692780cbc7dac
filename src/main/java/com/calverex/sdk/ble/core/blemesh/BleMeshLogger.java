package com.calverex.sdk.ble.core.blemesh;

import com.calverex.smart.android.common.utils.L;

/**
 * Builds log text by plain string concatenation; the last argument is always the tag.
 */
public final class BleMeshLogger {
    public static final void logError(String str, String str2, String str3, String str4, String str5) {
        // Null parts appear as the text "null" rather than failing.
        L.e(str5, str + str2 + str3 + str4);
    }

    public static final void logInfo(String str, String str2, boolean z) {
        L.i(str2, str + z);
    }

    /**
     * Both append helpers change the caller's builder, so its contents stay appended after the
     * call.
     */
    public static final void appendAndLogError(StringBuilder sb, String str, String str2) {
        sb.append(str);
        L.e(str2, sb.toString());
    }

    public static final void appendAndLogInfo(StringBuilder sb, String str, String str2, String str3) {
        sb.append(str);
        sb.append(str2);
        L.i(str3, sb.toString());
    }
}
