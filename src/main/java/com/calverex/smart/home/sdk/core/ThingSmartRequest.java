/*
 * Sends any named cloud API with caller-supplied post data and hands the reply, parsed into the
 * given class, to the callback through SdkListeners.data; org.json values are rebuilt as fastjson
 * values before they are put.
 */
package com.calverex.smart.home.sdk.core;

import com.alibaba.fastjson.JSON;
import com.calverex.smart.android.base.ApiParams;
import com.calverex.smart.android.network.Business;
import com.calverex.smart.sdk.api.IThingDataCallback;
import com.calverex.smart.sdk.api.IThingSmartRequest;

import java.util.Map;

/**
 * Any cloud API by name. Values given as org.json objects or arrays are sent as the JSON they
 * hold.
 */
public class ThingSmartRequest implements IThingSmartRequest {
    private final Business business = new Business();

    @Override
    public <T> void requestWithApiName(String apiName, String version, Map<String, Object> postData, Class<T> clazz, IThingDataCallback<T> callback) {
        ApiParams params = new ApiParams(apiName, version);
        // A null map sends the API with no post data at all.
        if (postData != null) {
            for (Map.Entry<String, Object> entry : postData.entrySet()) {
                Object value = entry.getValue();
                // The value is reparsed from its JSON text, so new JSONObject("{\"a\":1}") is put
                // as a fastjson map holding a=1.
                if (value instanceof org.json.JSONObject || value instanceof org.json.JSONArray) {
                    value = JSON.parse(value.toString());
                } else if (value == org.json.JSONObject.NULL) {
                    // JSONObject.NULL is org.json's marker for a JSON null, so it is put as a
                    // plain Java null.
                    value = null;
                }
                params.putPostData(entry.getKey(), value);
            }
        }
        business.asyncRequest(params, clazz, SdkListeners.data(callback));
    }
}
