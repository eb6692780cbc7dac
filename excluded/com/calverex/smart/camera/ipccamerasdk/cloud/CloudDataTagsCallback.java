/*
 * Handles the first step of loading cloud recording tags and holds the camera context and the tag
 * list to fill. When the tag configuration succeeds, it passes the returned string and the camera
 * holder to an authority request. That request's listener is a new CloudAuthorityListener bound to
 * this object, so that listener can reach the same tags and callback. On failure it posts an error
 * task built from the third failure code to the main thread.
 */
package com.calverex.smart.camera.ipccamerasdk.cloud;

import com.calverex.smart.camera.camerasdk.thingplayer.callback.OperationDelegateCallBack;
import com.calverex.smart.camera.utils.chaos.L;
import com.calverex.smart.home.sdk.callback.IThingResultCallback;

import java.util.ArrayList;
import java.util.List;

public final class CloudDataTagsCallback implements OperationDelegateCallBack {

    public final MediaPrefixListener cloudContext;
    public final List tags;

    public CloudDataTagsCallback(MediaPrefixListener cloudCameraContext, ArrayList list) {
        this.cloudContext = cloudCameraContext;
        this.tags = list;
    }

    @Override
    public final void onFailure(int i, int i2, int i3) {
        L.e("ThingCloudCamera", "configCloudDataTags error");
        this.cloudContext.camera.runOnMainThread(new ConfigErrorTask(cloudContext.callback, i3, 2));
    }

    public static void reportConfigError(IThingResultCallback callback, int i) {
        callback.onError(i + "", "configCloudDataTags error");
    }

    @Override
    public final void onSuccess(int i, int i2, String str) {
        // The result callback is not called here; CloudAuthorityListener reports the outcome once
        // the authority request finishes.
        this.cloudContext.camera.getCameraBusiness().getAuthorityGet(this.cloudContext.cameraHolder, str, new CloudAuthorityListener(this));
    }
}
