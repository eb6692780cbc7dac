/*
 * Forwards device-listener callbacks to a Flutter event stream as JSON objects tagged with a
 * "type" field. The Dart side's listen call sets the sink and cancel clears it, and each sending
 * callback checks the sink first, so events raised with no listener are dropped. Device removal
 * also prunes and releases the matching entries in the home model's device list before notifying.
 * Callers share one instance through getInstance.
 */
package com.renlaro.android.hholove.impl.flutter;

import android.util.Log;

import com.renlaro.android.hholove.impl.HomeApi;
import com.renlaro.android.hholove.impl.IDeviceModel;
import com.renlaro.android.hholove.impl.model.DeviceModel;
import com.calverex.smart.sdk.api.IDevListener;

import io.flutter.plugin.common.EventChannel;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeEventChannelHandler implements EventChannel.StreamHandler, IDevListener {

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    public static HomeEventChannelHandler instance;

    public EventChannel.EventSink eventSink;

    public static HomeEventChannelHandler getInstance() {
        if (instance == null) {
            instance = new HomeEventChannelHandler();
        }
        return instance;
    }

    @Override
    public void onListen(Object arguments, EventChannel.EventSink events) {
        // Every later event goes to this sink until onCancel replaces it with null.
        eventSink = events;
    }

    @Override
    public void onCancel(Object arguments) {
        eventSink = null;
    }

    @Override
    public void onDevInfoUpdate(String devId) {

    }

    @Override
    public void onDpUpdate(String devId, String dpStr) {
        // No listener means the update is dropped, not queued.
        if (eventSink == null) {
            return;
        }
        try {
            JSONObject map = new JSONObject();
            map.put("type", "dpsUpdate");
            map.put("deviceId", devId);
            // dpStr must be JSON object text. For example, "{\"1\":true}" sends
            // {"type":"dpsUpdate","deviceId":devId,"dps":{"1":true}}. Text that does not parse
            // throws JSONException and nothing is sent.
            map.put("dps", new JSONObject(dpStr));
            eventSink.success(map);
            Log.e("print", "onDeviceDpUpdate: " + devId + "  " + dpStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRemoved(String deviceId) {
        Log.e("print", "onDeviceRemoved: " + deviceId);

        try {
            List<IDeviceModel> deviceList = HomeApi.getInstance().getHomeModel().getDevices();
            // Walks backwards so that removing index i does not shift entries not yet visited. The
            // id match ignores case, and every matching entry is released and removed.
            for (int i = deviceList.size() - 1; i >= 0; i--) {
                if (deviceList.get(i).getId().equalsIgnoreCase(deviceId)) {
                    DeviceModel device = (DeviceModel) deviceList.get(i);
                    device.release();
                    deviceList.remove(i);
                }
            }

            JSONObject map = new JSONObject();
            map.put("type", "removeDevice");
            map.put("deviceId", deviceId);
            // The device list is pruned even with no listener; only the event is skipped.
            if (eventSink == null) {
                return;
            }
            eventSink.success(map);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStatusChanged(String deviceId, boolean online) {
        Log.e("print", "onDeviceStatusChanged: " + deviceId + "  " + online);

        if (eventSink == null) {
            return;
        }
        try {
            JSONObject map = new JSONObject();
            // The event carries the "deviceOnline" type with a boolean "online" flag for true or
            // false alike.
            map.put("type", "deviceOnline");
            map.put("deviceId", deviceId);
            map.put("online", online);
            eventSink.success(map);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNetworkStatusChanged(String devId, boolean status) {

    }
}
