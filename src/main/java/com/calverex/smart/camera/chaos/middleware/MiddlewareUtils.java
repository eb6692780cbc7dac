package com.calverex.smart.camera.chaos.middleware;

import android.content.Context;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.Utils;
import com.calverex.smart.android.base.utils.PreferencesUtil;

/**
 * The camera middleware's view of the app: the application context it works in.
 */
public final class MiddlewareUtils {
    /**
     * The SDK setting that turns on the optimized (pre-connect) P2P connect.
     */
    public static final String SDK_CONNECT_OPTIMIZE = "ipc_sdk_connect_optimize";

    private MiddlewareUtils() {
    }

    public static Context getContext() {
        // Every call goes through Utils.getApp(); nothing is cached here.
        return Utils.getApp();
    }

    /**
     * Whether the app is a debuggable build.
     */
    public static boolean isDebug() {
        // Reads the installed app's debuggable flag at runtime, not a build-time constant.
        return AppUtils.isAppDebug();
    }

    /**
     * Whether the optimized connect is switched on in the SDK's settings (off when unset).
     */
    public static boolean isSDKConnectOptimize() {
        // Read on each call, so a changed setting takes effect at the next check.
        return PreferencesUtil.getBoolean(SDK_CONNECT_OPTIMIZE);
    }
}
