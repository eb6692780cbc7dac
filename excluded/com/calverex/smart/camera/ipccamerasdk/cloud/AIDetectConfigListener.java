/*
 * Handles the reply to the AI detection configuration request. A successful JSON object is mapped
 * onto an AIDetectConfigBean with fastjson. The bean is then handed to the camera's
 * runOnMainThread inside a RequestTask built from 6, the callback and the bean. A failure is
 * logged and posted as a CloudResultTask built from the response, the callback and 2. The static
 * helpers make the final onSuccess or onError call, and the error helper uses -1301 when there is
 * no response.
 */
package com.calverex.smart.camera.ipccamerasdk.cloud;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calverex.smart.android.network.Business;
import com.calverex.smart.android.network.http.BusinessResponse;
import com.calverex.smart.camera.middleware.cloud.bean.AIDetectConfigBean;
import com.calverex.smart.camera.utils.chaos.L;
import com.calverex.smart.home.sdk.callback.IThingResultCallback;
import com.calverex.sdk.home.RequestTask;

public final class AIDetectConfigListener implements Business.ResultListener<JSONObject> {
    public final ThingCloudCamera camera;
    public final IThingResultCallback callback;

    public AIDetectConfigListener(ThingCloudCamera camera, IThingResultCallback callback) {
        this.camera = camera;
        this.callback = callback;
    }

    @Override
    public final void onSuccess(BusinessResponse response, JSONObject result, String error) {
        handleConfig(result);
    }

    @Override
    public final void onFailure(BusinessResponse response, JSONObject result, String error) {
        handleFailure(response);
    }

    public final void handleConfig(final JSONObject result) {
        // The object is serialised and parsed again so that fastjson can map its fields onto the
        // bean. A null result throws here, before anything is posted.
        final AIDetectConfigBean config = JSON.parseObject(result.toJSONString(), AIDetectConfigBean.class);
        L.d("ThingCloudCamera", "o  aiDetectConfigBean +++++ " + result);
        // The raw JSON is logged before posting so the server's reply can be seen even if mapping
        // left some bean fields empty.
        camera.runOnMainThread(new RequestTask(6, callback, config));
    }

    public final void handleFailure(BusinessResponse response) {
        L.e("ThingCloudCamera", "queryAITagList error");
        camera.runOnMainThread(new CloudResultTask(response, callback, 2));
    }

    public static void deliverConfig(IThingResultCallback callback, AIDetectConfigBean config) {
        callback.onSuccess(config);
    }

    public static void reportError(BusinessResponse response, IThingResultCallback callback) {
        String errorCode = response != null ? response.getErrorCode() : "-1301";
        callback.onError(errorCode, "queryAITagList error");
    }
}
