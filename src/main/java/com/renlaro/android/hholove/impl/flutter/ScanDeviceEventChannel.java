package com.renlaro.android.hholove.impl.flutter;

import com.blankj.utilcode.util.GsonUtils;
import com.renlaro.android.commonbase.tuple.Tuple2;

import io.flutter.plugin.common.EventChannel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Event channel endpoint for scan results: each found device goes to Flutter as
 * {"device": scanned device, "productInfo": its product}, and "device" is what startActivator
 * takes back. Results found while nobody listens are dropped.
 */
public class ScanDeviceEventChannel implements EventChannel.StreamHandler {
    public EventChannel.EventSink eventSink;

    @Override
    public void onListen(Object arguments, EventChannel.EventSink events) {
        this.eventSink = events;
    }

    @Override
    public void onCancel(Object arguments) {
        eventSink = null;
    }

    public void onScanDevice(Tuple2 found) {
        // The sink is read once into a local, so an onCancel between the check and the use cannot
        // null it.
        EventChannel.EventSink sink = eventSink;
        if (sink == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("device", new JSONObject(GsonUtils.toJson(found.a)));
            // A missing product is sent as JSON null, so the key is always present.
            json.put("productInfo", found.b == null ? JSONObject.NULL : new JSONObject(GsonUtils.toJson(found.b)));
            sink.success(json);
        } catch (JSONException e) {
            // A conversion failure reaches Flutter as an error event instead of being dropped.
            sink.error("400", e.getMessage(), null);
        }
    }
}
