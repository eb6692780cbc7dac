/*
 * Handles the reply to the cloud time-line request for one device. An error is reported as code
 * 10011. A success replaces the static timePieceList shared through CloudCacheManager and passes
 * it to the callback. With no pieces, an empty time-slice set is built and the days request
 * starts. Otherwise every piece's prefix is collected into prefixList and sent as JSON to
 * mediaPrefixApi, and the flow continues in MediaPrefixCallback.
 */
package com.calverex.smart.camera.middleware;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.calverex.smart.camera.middleware.cloud.ICloudCacheManagerCallback;
import com.calverex.smart.camera.middleware.cloud.bean.TimePieceBean;
import com.calverex.smart.camera.utils.chaos.L;
import com.calverex.smart.home.sdk.callback.IThingResultCallback;

public final class TimeLineCallback implements IThingResultCallback {
    public final CloudCacheManager cloudManager;
    public final ICloudCacheManagerCallback callback;
    public final String devId;

    public TimeLineCallback(CloudCacheManager cloudCacheManager, ICloudCacheManagerCallback iCloudCacheManagerCallback, String str) {
        this.cloudManager = cloudCacheManager;
        this.callback = iCloudCacheManagerCallback;
        this.devId = str;
    }

    @Override
    public final void onError(String str, String str2) {
        // The server's error code and message are dropped; the callback gets only 10011.
        this.callback.onError(10011);
    }

    @Override
    public final void onSuccess(Object obj) {
        JSONArray jSONArray = (JSONArray) obj;
        // timePieceList is static, so this replaces the pieces seen by every CloudCacheManager.
        CloudCacheManager.timePieceList.clear();
        CloudCacheManager.timePieceList = JSON.parseArray(jSONArray.toJSONString(), TimePieceBean.class);
        this.callback.getTimePieceInfoByTimeSlice(CloudCacheManager.timePieceList);
        L.d("CameraCloudManager", "o  getTimeLineInfo +++++ " + jSONArray);
        // Reached when parsing yields null or an empty list; prefix lookup is skipped and the days
        // request is sent instead.
        if (CloudCacheManager.timePieceList == null || CloudCacheManager.timePieceList.size() <= 0) {
            CloudCacheManager cloudCacheManager = this.cloudManager;
            cloudCacheManager.timeSlices = CloudCacheManager.buildTimeSlices(cloudCacheManager, 0);
            this.cloudManager.requestDays("", this.callback);
            return;
        }
        // Cleared first so prefixes from an earlier reply do not mix in; three pieces give three
        // prefixes in piece order, serialized as a JSON array.
        this.cloudManager.prefixList.clear();
        for (int i = 0; i < CloudCacheManager.timePieceList.size(); i++) {
            this.cloudManager.prefixList.add(Integer.valueOf(CloudCacheManager.timePieceList.get(i).getPrefix()));
        }
        CloudCacheManager cloudCacheManager2 = this.cloudManager;
        String str = this.devId;
        String prefixJson = JSON.toJSONString(cloudCacheManager2.prefixList);
        MediaPrefixCallback mediaPrefixCallback = new MediaPrefixCallback(this);
        cloudCacheManager2.mediaPrefixApi.getMediaPrefixs(str, prefixJson, new MediaPrefixListener(mediaPrefixCallback));
    }
}
