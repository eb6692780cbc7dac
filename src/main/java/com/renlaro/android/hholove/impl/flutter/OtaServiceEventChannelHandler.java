/*
 * Holds the Flutter event sink for the OTA status stream, set when Dart listens and cleared on
 * cancel. It also converts an upgrade status bean to the JSON object used both for pushed events
 * and for getUpgradeProgress replies.
 */
package com.renlaro.android.hholove.impl.flutter;

import com.calverex.smart.device.bean.ThingDevUpgradeStatusBean;

import io.flutter.plugin.common.EventChannel;

import org.json.JSONObject;

public class OtaServiceEventChannelHandler implements EventChannel.StreamHandler {

    public EventChannel.EventSink eventSink;

    @Override
    public void onListen(Object arguments, EventChannel.EventSink events) {
        eventSink = events;
    }

    @Override
    public void onCancel(Object arguments) {
        eventSink = null;
    }

    public static JSONObject toJson(ThingDevUpgradeStatusBean bean) {
        JSONObject map = new JSONObject();
        try {
            map.put("devId", bean.getDevId());
            // Sends the status enum's numeric field rather than its name.
            map.put("status", bean.getStatus().status);
            map.put("progress", bean.getProgress());
            map.put("firmwareType", bean.getFirmwareType());
            map.put("statusText", bean.getStatusText());
            map.put("statusTitle", bean.getStatusTitle());
            // A missing upgrade mode is sent as 0 so the key is always present.
            if (bean.getUpgradeModelEnum() != null) {
                map.put("upgradeModeEnum", bean.getUpgradeModelEnum().mode);
            } else {
                map.put("upgradeModeEnum", 0);
            }
            map.put("remainTime", bean.getRemainTime());
            map.put("errorCode", bean.getErrorCode());
            map.put("errorMsg", bean.getErrorMsg());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }
}
