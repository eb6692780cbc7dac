/*
 * Builds a camera link log entry as a key-value map through chained setters, each returning this;
 * getLogMap hands back the live map, not a copy.
 */
package com.calverex.smart.android.camera.sdk.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * One camera link log entry: its fields as a map.
 */
public class CameraLinkLogBean {
    /**
     * Setting a field twice keeps the last value, and a field never set is absent from the map
     * rather than stored as null.
     */
    private final Map<String, Object> logMap = new HashMap<>();

    public Map<String, Object> getLogMap() {
        return logMap;
    }

    public CameraLinkLogBean setType(String type) {
        logMap.put("type", type);
        return this;
    }

    public CameraLinkLogBean setTraceId(String traceId) {
        logMap.put("traceId", traceId);
        return this;
    }

    public CameraLinkLogBean setLevel(int level) {
        logMap.put("level", level);
        return this;
    }

    public CameraLinkLogBean setErrorCode(String errorCode) {
        logMap.put("errorCode", errorCode);
        return this;
    }
}
