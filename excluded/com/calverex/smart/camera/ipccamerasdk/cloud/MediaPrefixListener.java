/*
 * Builds the playback timeline from the media storage reply and registers that reply with the
 * local camera. It serves getTimeLineInfoWithPrefix. Each mediaStorageInfos entry becomes a
 * TimePieceBean with prefix, startTime, stopTime as the end time, and segmentSize. The whole reply
 * string then goes to configCloudDataTags together with a CloudDataTagsCallback that holds this
 * listener and the pieces. A failure is logged and posted as a CloudResultTask built with 10.
 */
package com.calverex.smart.camera.ipccamerasdk.cloud;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calverex.smart.android.network.Business;
import com.calverex.smart.android.network.http.BusinessResponse;
import com.calverex.smart.camera.middleware.cloud.bean.TimePieceBean;
import com.calverex.smart.camera.utils.chaos.L;
import com.calverex.smart.home.sdk.callback.IThingResultCallback;

import java.util.ArrayList;

public final class MediaPrefixListener implements Business.ResultListener<JSONObject> {
    public final ThingCloudCamera camera;
    public final IThingResultCallback callback;
    public final String devId;

    public MediaPrefixListener(ThingCloudCamera camera, IThingResultCallback callback, String devId) {
        this.camera = camera;
        this.callback = callback;
        this.devId = devId;
    }

    @Override
    public final void onSuccess(BusinessResponse response, JSONObject result, String error) {
        ArrayList<TimePieceBean> timePieces = new ArrayList<>();
        // The reply must contain mediaStorageInfos. fastjson returns null for a missing key, and
        // the size call would then throw.
        JSONArray mediaStorageInfos = result.getJSONArray("mediaStorageInfos");
        for (int i = 0; i < mediaStorageInfos.size(); i++) {
            JSONObject storageInfo = mediaStorageInfos.getJSONObject(i);
            TimePieceBean bean = new TimePieceBean();
            bean.setPrefix(storageInfo.getInteger("prefix"));
            bean.setStartTime(storageInfo.getInteger("startTime"));
            bean.setEndTime(storageInfo.getInteger("stopTime"));
            bean.setSegmentSize(storageInfo.getInteger("segmentSize"));
            timePieces.add(bean);
        }
        // configCloudDataTags runs synchronously on the current thread. It answers through the
        // callback: onSuccess with the native result string, or onFailure with -1360 or -2000.
        camera.configCloudDataTags(result.toString(), new CloudDataTagsCallback(this, timePieces));
    }

    @Override
    public final void onFailure(BusinessResponse response, JSONObject result, String error) {
        handleFailure(response);
    }

    public final void handleFailure(BusinessResponse response) {
        L.e("ThingCloudCamera", "getMediaPrefixs error");
        camera.runOnMainThread(new CloudResultTask(response, callback, 10));
    }

    public static void reportError(BusinessResponse response, IThingResultCallback callback) {
        String errorCode = response != null ? response.getErrorCode() : "-1301";
        callback.onError(errorCode, "getMediaPrefixs error");
    }
}
