/*
 * Last step of the chain started by MediaPrefixsListener, handling the reply to the read-authority
 * request made by DataTagsCallback. On success it saves the reply as text on the shared camera,
 * copies that text and the camera's encrypt key into each time piece, and posts the pieces to the
 * caller on the main thread. On failure it posts error type 11 instead.
 */
package com.calverex.smart.camera.ipccamerasdk.cloud;

import com.calverex.smart.android.network.Business;
import com.calverex.smart.android.network.http.BusinessResponse;
import com.calverex.smart.camera.middleware.cloud.bean.TimePieceBean;
import com.calverex.smart.camera.utils.chaos.L;
import com.calverex.smart.home.sdk.callback.IThingResultCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores the read authority on the camera and every time piece, then delivers the pieces.
 */
public final class AuthorityGetListener
  implements Business.ResultListener<ArrayList<String>> {
  /**
   * The fields reached through this object supply the camera, the user callback and the time
   * pieces gathered earlier in the chain.
   */
  public final DataTagsCallback owner;

  public AuthorityGetListener(DataTagsCallback dataTagsCallback) {
    this.owner = dataTagsCallback;
  }

    public final void handleFailure(BusinessResponse businessResponse) {
        L.e("ThingCloudCamera", "getAuthorityGet error");
        TimeLineListener timeLineListener = this.owner.listener.cameraHolder;
        // Type 11 makes CloudResultTask call reportError below once the task runs on the main
        // thread.
        timeLineListener.camera.runOnMainThread(new CloudResultTask(businessResponse, timeLineListener.callback, 11));
    }

  @Override
    public final void onFailure(BusinessResponse businessResponse, ArrayList<String> arrayList, String str) {
        handleFailure(businessResponse);
  }

  @Override
    public final void onSuccess(BusinessResponse businessResponse, ArrayList<String> arrayList, String str) {
        handleAuthorityList(arrayList);
  }

  public static void reportError(BusinessResponse businessResponse, IThingResultCallback iThingDataCallback) {
    // Used only when businessResponse is null; otherwise the server's own error code is passed on.
    String errorCode = "-1301";
    if (businessResponse != null) {
      errorCode = businessResponse.getErrorCode();
    }
    iThingDataCallback.onError(errorCode, "getAuthorityGet error");
  }

  public static void reportSuccess(IThingResultCallback iThingDataCallback, List list) {
    iThingDataCallback.onSuccess(list);
  }

    public final void handleAuthorityList(ArrayList<String> arrayList) {
    // This overwrites any earlier value on the shared camera. The loop then reads it back, so
    // every piece gets the same string.
    owner.listener.cameraHolder.camera.mAuthorityJson = arrayList.toString();
    // The pieces are changed in place, so the list delivered afterwards is this same list with
    // authority and key set.
    for (TimePieceBean timePieceBean : (List<TimePieceBean>) owner.listener.timePieces) {
      timePieceBean.setAuthorityJson(owner.listener.cameraHolder.camera.mAuthorityJson);
      timePieceBean.setEncrypt(owner.listener.cameraHolder.camera.mEncryptKey);
    }
      MediaPrefixsListener mediaPrefixsListener = this.owner.listener;
    TimeLineListener timeLineListener = mediaPrefixsListener.cameraHolder;

      // Type 3 routes to reportSuccess, which passes the pieces unchanged to callback.onSuccess.
      CloudListResultTask cloudListResultTask = new CloudListResultTask(mediaPrefixsListener.cameraHolder.callback, mediaPrefixsListener.timePieces, 3);
      timeLineListener.camera.runOnMainThread(cloudListResultTask);
  }
}
