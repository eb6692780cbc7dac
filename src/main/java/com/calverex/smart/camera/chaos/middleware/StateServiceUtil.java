package com.calverex.smart.camera.chaos.middleware;

import com.calverex.smart.android.camera.sdk.api.ICameraStatEvent;
import com.calverex.smart.android.camera.sdk.bean.CameraLinkLogBean;
import com.calverex.smart.camera.middleware.DefaultCameraStatEvent;

/**
 * The camera middleware's way to its statistics: hands each event to the SDK's camera stat event
 * (DefaultCameraStatEvent).
 */
public final class StateServiceUtil {
    /**
     * One stat event, made when the class loads and shared by every call.
     */
    private static final ICameraStatEvent STAT_EVENT = new DefaultCameraStatEvent();

    private StateServiceUtil() {
    }

    /**
     * errCode and fun pass on unchanged; this class adds no filtering or batching.
     */
    public static void uploadCameraLog(int errCode, String fun) {
        STAT_EVENT.uploadCameraLog(errCode, fun);
    }

    public static void sendIPCSDKVisionLog(String version) {
        STAT_EVENT.sendIPCSDKVisionLog(version);
    }

    public static void sendCameraLinkLog(CameraLinkLogBean bean) {
        STAT_EVENT.sendCameraLinkLog(bean);
    }
}
