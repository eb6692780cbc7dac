/*
 * First link of a chain that ends with the time pieces delivered to a caller's callback. On
 * success the whole prefix reply is turned into JSON text and given to the camera's
 * configCloudDataTags together with a DataTagsCallback. That callback requests the read authority
 * and lets AuthorityGetListener finish. The time pieces given here ride along unchanged until
 * AuthorityGetListener stamps them. Failures at this step post error type 12 on the main thread.
 */
package com.calverex.smart.camera.ipccamerasdk.cloud;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calverex.smart.android.network.Business;
import com.calverex.smart.android.network.http.BusinessResponse;
import com.calverex.smart.camera.utils.chaos.L;
import com.calverex.smart.home.sdk.callback.IThingResultCallback;

import java.util.List;

/**
 * Passes the media prefixes to configCloudDataTags for the given time pieces.
 */
public final class MediaPrefixsListener
  implements Business.ResultListener<JSONObject> {
  /**
   * Holds the camera, devId and user callback shared by every later step.
   */
  public final TimeLineListener cameraHolder;

  /**
   * Raw list; AuthorityGetListener casts its elements to TimePieceBean.
   */
  public final List timePieces;

  public MediaPrefixsListener(TimeLineListener cloudDaysListener, List list) {
    this.cameraHolder = cloudDaysListener;
    this.timePieces = list;
  }

  public final void handleFailure(BusinessResponse businessResponse) {
    L.e("ThingCloudCamera", "getMediaPrefixs error");
    TimeLineListener cloudDaysListener = this.cameraHolder;
    cloudDaysListener.camera.runOnMainThread(new CloudResultTask(businessResponse, cloudDaysListener.callback, 12));
  }

  @Override
  public final void onFailure(BusinessResponse businessResponse, JSONObject jSONObject, String str) {
    handleFailure(businessResponse);
  }

  @Override
  public final void onSuccess(BusinessResponse businessResponse, JSONObject jSONObject, String str) {
    JSON json = jSONObject;
    DataTagsCallback dataTagsCallback = new DataTagsCallback(this);
    // The whole reply object is serialized and passed on, not a single field of it.
    this.cameraHolder.camera.configCloudDataTags(json.toString(), dataTagsCallback);
  }

  public static void reportError(BusinessResponse businessResponse, IThingResultCallback iThingDataCallback) {
    // Sent only when businessResponse is null; otherwise the server's code is used.
    String errorCode = "-1301";
    if (businessResponse != null) {
      errorCode = businessResponse.getErrorCode();
    }
    iThingDataCallback.onError(errorCode, "getMediaPrefixs error");
  }
}
