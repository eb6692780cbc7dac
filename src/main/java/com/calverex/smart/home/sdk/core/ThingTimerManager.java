/*
 * Builds the timer API calls at version 1.0 and sends each one asynchronously through one shared
 * Business. addTimer2 and updateTimer both copy the builder through putTimer, so they post the
 * same timer body, and updateTimer adds only the timerId. Listing and status changes name the
 * device directly by bizId and bizType. Calls that answer no value use asyncRequestBoolean, so the
 * caller learns only success or the error through IResultCallback.
 */
package com.calverex.smart.home.sdk.core;

import com.alibaba.fastjson.JSON;
import com.calverex.smart.android.base.ApiParams;
import com.calverex.smart.android.device.builder.ThingTimerBuilder;
import com.calverex.smart.android.device.enums.TimerDeviceTypeEnum;
import com.calverex.smart.android.network.Business;
import com.calverex.smart.home.sdk.constant.TimerUpdateEnum;
import com.calverex.smart.sdk.api.IResultCallback;
import com.calverex.smart.sdk.api.IThingDataCallback;
import com.calverex.smart.sdk.bean.TimerTask;

import java.util.List;

/**
 * Timers the cloud keeps for a device, grouped by task name (category).
 */
public class ThingTimerManager {
    private final Business business = new Business();

    /**
     * Answers the new timer's id.
     */
    public void addTimer2(ThingTimerBuilder builder, IThingDataCallback<String> callback) {
        ApiParams params = new ApiParams(ThingApis.TIMER_ADD, "1.0");
        // Adds no timerId, since the cloud assigns the id that comes back as the String result.
        putTimer(params, builder);
        business.asyncRequest(params, String.class, SdkListeners.data(callback));
    }

    public void getTimerList(String taskName, String devId, TimerDeviceTypeEnum type, IThingDataCallback<TimerTask> callback) {
        ApiParams params = new ApiParams(ThingApis.TIMER_LIST, "1.0");
        params.putPostData("bizId", devId);
        params.putPostData("bizType", type.getType());
        params.putPostData("category", taskName);
        business.asyncRequest(params, TimerTask.class, SdkListeners.data(callback));
    }

    public void updateTimer(ThingTimerBuilder builder, IResultCallback callback) {
        ApiParams params = new ApiParams(ThingApis.TIMER_UPDATE, "1.0");
        // The id picks which stored timer the rest of the body replaces.
        params.putPostData("timerId", builder.getTimerId());
        putTimer(params, builder);
        business.asyncRequestBoolean(params, SdkListeners.result(callback));
    }

    public void updateTimerStatus(String devId, TimerDeviceTypeEnum type, List<String> timerIds, TimerUpdateEnum update, IResultCallback callback) {
        ApiParams params = new ApiParams(ThingApis.TIMER_STATUS_UPDATE, "1.0");
        params.putPostData("bizId", devId);
        params.putPostData("bizType", type.getType());
        // The ids go as one JSON array string, so ["a","b"] is sent as the text ["a","b"].
        params.putPostData("ids", JSON.toJSONString(timerIds));
        // The enum constant's name is sent as the update type.
        params.putPostData("type", update.name());
        business.asyncRequestBoolean(params, SdkListeners.result(callback));
    }

    private static void putTimer(ApiParams params, ThingTimerBuilder builder) {
        params.putPostData("bizId", builder.getDevId());
        // A builder without a device type is sent as DEVICE.
        params.putPostData("bizType", builder.getDeviceType() == null ? TimerDeviceTypeEnum.DEVICE.getType() : builder.getDeviceType().getType());
        params.putPostData("category", builder.getTaskName());
        params.putPostData("loops", builder.getLoops());
        params.putPostData("status", builder.getStatus());
        params.putPostData("actions", builder.getActions());
        params.putPostData("isAppPush", builder.isAppPush());
    }
}
