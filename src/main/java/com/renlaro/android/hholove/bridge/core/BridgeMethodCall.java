package com.renlaro.android.hholove.bridge.core;

import org.json.JSONObject;

/**
 * One call from Flutter to a bridge module: the module's method name and its arguments as a JSON
 * object (null when Flutter sent none).
 */
public class BridgeMethodCall {

    /**
     * Only the part after the first dot: "camera.start.now" gives "start.now".
     */
    public final String methodName;
    public final JSONObject arguments;

    public BridgeMethodCall(String methodName, JSONObject arguments) {
        this.methodName = methodName;
        this.arguments = arguments;
    }
}
