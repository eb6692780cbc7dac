package com.calverex.smart.camera.chaos.middleware;

import android.content.Context;

import com.blankj.utilcode.util.Utils;

/**
 * The camera middleware's view of the app: the application context it works in.
 */
public final class MiddlewareUtils {
    private MiddlewareUtils() {
    }

    public static Context getContext() {
        return Utils.getApp();
    }
}
