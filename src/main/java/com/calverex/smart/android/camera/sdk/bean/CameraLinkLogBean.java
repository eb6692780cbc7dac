package com.calverex.smart.android.camera.sdk.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * One camera link log entry: its fields as a map.
 */
public class CameraLinkLogBean {
    private final Map<String, Object> logMap = new HashMap<>();

    public Map<String, Object> getLogMap() {
        return logMap;
    }
}
