/*
 * Middle link of the chain. MediaPrefixsListener hands it to configCloudDataTags, and
 * AuthorityGetListener handles the reply to the request made in onSuccess. Failures post a
 * ConfigErrorTask of type 1 on the main thread.
 */
package com.calverex.smart.camera.ipccamerasdk.cloud;

import com.calverex.smart.camera.camerasdk.thingplayer.callback.OperationDelegateCallBack;
import com.calverex.smart.camera.utils.chaos.L;
import com.calverex.smart.home.sdk.callback.IThingResultCallback;

/**
 * Result of configCloudDataTags; on success requests the read authority for the returned buckets.
 */
public final class DataTagsCallback
  implements OperationDelegateCallBack {
  /**
   * Supplies the camera, devId, callback and time pieces for this step and for
   * AuthorityGetListener.
   */
  public final MediaPrefixsListener listener;

  public DataTagsCallback(MediaPrefixsListener mediaPrefixsListener) {
    this.listener = mediaPrefixsListener;
  }

  @Override
  public final void onFailure(int i, int i2, int i3) {
    L.e("ThingCloudCamera", "configCloudDataTags error");
    ThingCloudCamera thingCloudCamera = listener.cameraHolder.camera;
    IThingResultCallback iThingDataCallback = listener.cameraHolder.callback;
    // Only the third argument reaches the caller, as the error code; the first two are dropped.
    ConfigErrorTask configErrorTask = new ConfigErrorTask(iThingDataCallback, i3, 1);
    thingCloudCamera.runOnMainThread(configErrorTask);
  }

  @Override
  public final void onSuccess(int i, int i2, String str) {
    // The new listener keeps this object so it can reach the time pieces and callback when the
    // reply arrives.
    AuthorityGetListener authorityGetListener = new AuthorityGetListener(this);
    listener.cameraHolder.camera.getCameraBusiness().getAuthorityGet(listener.cameraHolder.devId, str, authorityGetListener);
  }

  public static void reportError(IThingResultCallback iThingDataCallback, int i) {
    // For example, a code of 7 is reported as onError("7", ...).
    iThingDataCallback.onError(String.valueOf(i), "configCloudDataTags error");
  }
}
