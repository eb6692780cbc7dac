/*
 * Serves the "monitor" bridge module, whose only handled method, "sls", forwards a log event to
 * SlsLogger. The call reads five plain string arguments and an optional JSON object text under
 * "args". It converts that text into an Android Bundle with json2Bundle and sends both together,
 * after the caller has already been answered.
 */
package com.renlaro.android.hholove.bridge;

import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.blankj.utilcode.util.GsonUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.renlaro.android.hholove.bridge.core.BridgeMethodCall;
import com.renlaro.android.hholove.bridge.core.IHybridPlugin;
import com.renlaro.android.hholove.bridge.core.IHybridResult;
import com.renlaro.android.hholove.sls.SlsLogger;

import java.util.Set;

import org.json.JSONObject;

@Keep
public class MonitorApi extends IHybridPlugin {

    /**
     * Builds a Bundle recursively from a Gson object. Strings and booleans keep their type, every
     * number becomes a double, nested objects become nested Bundles, and JSON null values are
     * skipped. For example, {"n":3,"o":{"s":"x"}} gives n=3.0 and a child Bundle holding s="x".
     */
    private Bundle json2Bundle(JsonObject element) {
        Bundle results = new Bundle();
        Set<String> keys = element.keySet();
        for (String key : keys) {
            JsonElement childElement = element.get(key);
            if (childElement instanceof JsonPrimitive) {
                JsonPrimitive primitive = (JsonPrimitive) childElement;
                if (primitive.isString()) {
                    results.putString(key, primitive.getAsString());
                } else if (primitive.isBoolean()) {
                    results.putBoolean(key, primitive.getAsBoolean());
                } else if (primitive.isNumber()) {
                    results.putDouble(key, primitive.getAsDouble());
                }
            } else if (childElement instanceof JsonObject) {
                results.putParcelable(key, json2Bundle(childElement.getAsJsonObject()));
            } else if (childElement instanceof JsonArray) {
                JsonArray array = (JsonArray) childElement;
                // Only arrays whose first item is an object are kept
                if (array.size() > 0) {
                    // Only the first item is checked, and later items that are not objects leave
                    // null slots. So [{"a":1},5] yields a two-entry array whose second entry is
                    // null, while [5,{"a":1}] adds nothing for its key.
                    JsonElement arrayElement = array.get(0);
                    if (arrayElement instanceof JsonObject) {
                        Parcelable[] parcelable = new Parcelable[array.size()];
                        for (int i = 0; i < array.size(); i++) {
                            JsonElement e = array.get(i);
                            if (e instanceof JsonObject) {
                                parcelable[i] = json2Bundle((JsonObject) e);
                            }
                        }
                        results.putParcelableArray(key, parcelable);
                    }
                }
            }
        }
        return results;
    }

    @Override
    public void onCall(BridgeMethodCall methodCall, IHybridResult result) {
        // Method names other than "sls" fall through without any reply to the caller.
        String method = methodCall.methodName;
        switch (method) {
            case "sls":
                sls(methodCall.arguments, result);
                break;
        }
    }

    @Override
    @NonNull
    public String getModuleName() {
        return "monitor";
    }

    public void sls(JSONObject arguments, IHybridResult result) {
        // Success goes out first, so the caller never learns of a parse failure. Missing keys read
        // as empty strings through optString.
        result.success(null);
        String namespace = arguments.optString("arg1");
        String arg2 = arguments.optString("arg2");
        String arg3 = arguments.optString("arg3");
        String arg4 = arguments.optString("arg4");
        String arg5 = arguments.optString("arg5");
        String jsonStr = arguments.optString("args");
        Bundle bundle = null;
        // An empty value, or the text "null" in any letter case, means there is no extra data.
        if (!TextUtils.isEmpty(jsonStr) && !"null".equalsIgnoreCase(jsonStr)) {
            try {
                JsonObject element = GsonUtils.getGson().fromJson(jsonStr, JsonObject.class);
                bundle = json2Bundle(element);
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        }

        SlsLogger.sendLog(namespace, arg2, arg3, arg4, arg5, bundle);
    }
}
