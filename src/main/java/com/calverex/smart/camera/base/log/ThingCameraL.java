/*
 * Static logging helpers that tag each message and pass it to the ILog held by the ThingIPCBase
 * builder instance. The d and i overloads prefix the text with "ThingCamera:", while the
 * five-argument i builds an "[auto]"-prefixed string from its parts. Both paths end in the private
 * three-argument log, which drops every message while logging is disabled.
 */
package com.calverex.smart.camera.base.log;

import android.text.TextUtils;
import android.util.Log;

import com.calverex.smart.camera.base.ThingIPCBase;
import com.calverex.smart.camera.base.api.ILog;

public class ThingCameraL {

    private static final String TAG = "ThingCamera";
    private static final String TAG_AUTO = "[auto]";

    public static void d(String tag,String funcType) {
        String funcHead = TAG + ":";
        log(Log.DEBUG, tag, funcHead + funcType);
    }

    public static void i(String tag,String funcType) {
        String funcHead = TAG + ":";
        log(Log.INFO, tag, funcHead + funcType);
    }

    /**
     * funcTag is appended only when non-empty, and funcSubTag only inside that case, so a subtag
     * without a tag is lost; each extra string follows its own colon. For example funcType "play",
     * funcTag "start", funcSubTag "" and strArr {"ok"} give "[auto]ThingCamera_play:start:ok".
     */
    private static void log(int type, String tag, String funcType, String funcTag, String funcSubTag, String... strArr) {
        StringBuilder funcStr = new StringBuilder();
        funcStr.append(TAG_AUTO);
        funcStr.append(TAG).append("_").append(funcType);
        if (!TextUtils.isEmpty(funcTag)) {
            funcStr.append(":").append(funcTag);
            if (!TextUtils.isEmpty(funcSubTag)){
                funcStr.append("_").append(funcSubTag);
            }
        }
        for (String str : strArr) {
            funcStr.append(":").append(str);
        }
        log(type, tag, funcStr.toString());
    }

    public static void i(String tag, String funcType, String funcTag, String funcSubTag, String... strArr) {
        log(Log.INFO, tag, funcType, funcTag, funcSubTag, strArr);
    }

    /**
     * The enable flag is read on each call, and the builder's ILog is fetched only when it is set;
     * a level other than DEBUG, INFO or ERROR matches no branch and is silently discarded.
     */
    private static void log(int type, String tag, String msg) {
        if (ThingIPCBase.getBuilderInstance().isLogEnable()) {
            ILog log = ThingIPCBase.getBuilderInstance().getLog();
            if (type == Log.DEBUG) {
                log.d(tag, msg);
            } else if (type == Log.INFO) {
                log.i(tag, msg);
            } else if (type == Log.ERROR) {
                log.e(tag, msg);
            }
        }
    }
}
