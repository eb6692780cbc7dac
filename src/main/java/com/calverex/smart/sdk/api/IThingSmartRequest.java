package com.calverex.smart.sdk.api;

import java.util.Map;

/**
 * Any cloud API by name; the result is parsed into the given class.
 */
public interface IThingSmartRequest {
    <T> void requestWithApiName(String apiName, String version, Map<String, Object> postData, Class<T> clazz, IThingDataCallback<T> callback);
}
