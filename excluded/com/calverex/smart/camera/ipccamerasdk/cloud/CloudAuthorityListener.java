/*
 * Handles the second step of loading cloud recording tags. It is the listener for the authority
 * request that CloudDataTagsCallback starts, and it reads that callback's tag list and camera
 * context. On success it saves the authority list as a string on the camera and copies that string
 * and the camera's encryption key onto every tag. It then posts a list result carrying the tags to
 * the main thread. On failure it logs and posts an error result to the main thread instead.
 */
package com.calverex.smart.camera.ipccamerasdk.cloud;

import com.calverex.smart.android.network.Business;
import com.calverex.smart.android.network.http.BusinessResponse;
import com.calverex.smart.camera.middleware.cloud.bean.TimePieceBean;
import com.calverex.smart.camera.utils.chaos.L;
import com.calverex.smart.home.sdk.callback.IThingResultCallback;

import java.util.ArrayList;
import java.util.List;

public final class CloudAuthorityListener implements Business.ResultListener {
    public final CloudDataTagsCallback dataTagsCallback;

    public CloudAuthorityListener(CloudDataTagsCallback cloudDataTagsCallback) {
        this.dataTagsCallback = cloudDataTagsCallback;
    }

    public final void onAuthorityGetError(BusinessResponse response) {
        L.e("ThingCloudCamera", "getAuthorityGet error");
        this.dataTagsCallback.cloudContext.camera.runOnMainThread(new CloudResultTask(response, this.dataTagsCallback.cloudContext.callback, 13));
    }

    public static void reportAuthorityError(BusinessResponse response, IThingResultCallback callback) {
        // A null response falls back to the error code -1301, so the callback always gets a code.
        callback.onError(response != null ? response.getErrorCode() : "-1301", "getAuthorityGet error");
    }

    @Override
    public void onFailure(BusinessResponse businessResponse, Object o, String s) {
        onAuthorityGetError(businessResponse);
    }

    public static void reportAuthoritySuccess(IThingResultCallback callback, List list) {
        callback.onSuccess(list);
    }

    @Override
    public void onSuccess(BusinessResponse businessResponse, Object o, String s) {
        // The success payload must be an ArrayList, or the cast throws.
        applyAuthorityList((ArrayList) o);
    }

    public final void applyAuthorityList(ArrayList arrayList) {
        // The string is stored on the camera before the loop, so every tag gets the same authority
        // value.
        this.dataTagsCallback.cloudContext.camera.mAuthorityJson = arrayList.toString();
        for (TimePieceBean timePieceBean : (List<TimePieceBean>) this.dataTagsCallback.tags) {
            timePieceBean.setAuthorityJson(this.dataTagsCallback.cloudContext.camera.mAuthorityJson);
            timePieceBean.setEncrypt(this.dataTagsCallback.cloudContext.camera.mEncryptKey);
        }
        this.dataTagsCallback.cloudContext.camera.runOnMainThread(new CloudListResultTask(this.dataTagsCallback.cloudContext.callback, this.dataTagsCallback.tags, 4));
    }
}
