package com.calverex.smart.avlogger.toolkit;

import com.calverex.smart.android.common.utils.L;

/**
 * The audio/video logger's entry: L() gives the logger the codec classes write to.
 */
public final class ToolKit {

    /**
     * One logger for the process; L() always returns this same instance.
     */
    private static final Logger LOGGER = new Logger();

    private ToolKit() {
    }

    public static Logger L() {
        return LOGGER;
    }

    /**
     * Writes each line to the SDK's log under its tag.
     */
    public static final class Logger {

        /**
         * Forwards tag and message unchanged to the SDK's log and adds nothing.
         */
        public void i(String tag, String msg) {
            L.i(tag, msg);
        }

        public void e(String tag, String msg) {
            L.e(tag, msg);
        }
    }
}
