package com.calverex.smart.android.common.utils.log;

/**
 * Takes the SDK's log lines in place of the Android log (set with ThingHomeSdk.setLogInterception):
 * the level is android.util.Log's.
 */
public interface ILogInterception {
    /**
     * msg is never null here, because L passes it through String.valueOf.
     */
    void log(int level, String tag, String msg);
}
