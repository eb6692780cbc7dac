package com.calverex.smart.camera;

import android.content.Context;

import com.calverex.smart.camera.base.ThingIPCBase;
import com.calverex.smart.camera.base.api.ILog;
import com.calverex.smart.camera.chaos.middleware.MiddlewareUtils;

/**
 * The camera SDK's settings as its media classes reach them: the app context and the log of the
 * SDK's base.
 */
public final class ThingCameraSDKManager {
    /**
     * Taken once, when this class loads. It is public and not final, so other code may replace it.
     */
    public static Context appContext = MiddlewareUtils.getContext();
    private static final ThingCameraSDKManager INSTANCE = new ThingCameraSDKManager();

    private ThingCameraSDKManager() {
    }

    public static ThingCameraSDKManager Builder() {
        return INSTANCE;
    }

    public ILog getILog() {
        // Not cached here: each call asks ThingIPCBase's one builder, which always holds the same
        // log.
        return ThingIPCBase.getBuilderInstance().getLog();
    }
}
