package logutil;

import com.calverex.smart.android.common.utils.L;

public final class ExceptionLogger {
    private ExceptionLogger() {
    }

    /**
     * Appends the exception's message to the caller's builder and logs the text as an error.
     */
    public static void logError(Exception e, StringBuilder builder, String tag) {
        // Mutates the caller's builder, so its text keeps the appended message; a null message
        // appends "null".
        builder.append(e.getMessage());
        L.e(tag, builder.toString());
    }
}
