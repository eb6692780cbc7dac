/*
 * Flutter plugin whose JSON-coded method channel answers two calls, matching method names
 * case-insensitively. videoCache.convertURL turns a URL into the cache proxy's URL on an IO
 * thread. getBatteryInfo reads the current battery broadcast and replies with a percentage and a
 * charging flag. Any other method gets notImplemented. Attaching stores the application context
 * and sets up both channels; detaching removes the handlers and drops the channels.
 */
package com.renlaro.android.hholove.impl.flutter;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.ThreadUtils;
import com.renlaro.android.hholove.impl.util.VideoCacheManager;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.JSONMethodCodec;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoCachePlugin implements MethodChannel.MethodCallHandler, FlutterPlugin {

    public MethodChannel methodChannel;
    public EventChannel eventChannel;
    public Context context;

    @Override
    public final void onAttachedToEngine(@NonNull FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        this.context = flutterPluginBinding.getApplicationContext();
        JSONMethodCodec codec = JSONMethodCodec.INSTANCE;
        // With JSONMethodCodec, call arguments arrive as JSONObject, which is why onMethodCall
        // checks for that type.
        this.methodChannel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "com.flutter.videoCache.MethodChannel", codec, null);
        this.methodChannel.setMethodCallHandler(this);
        this.eventChannel = new EventChannel(flutterPluginBinding.getBinaryMessenger(), "HHOVideoCacheFlutterStream", codec);
        this.eventChannel.setStreamHandler(new EventChannelHandler());
    }

    @Override
    public final void onDetachedFromEngine(@NonNull FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        this.methodChannel.setMethodCallHandler(null);
        this.methodChannel = null;
        this.eventChannel.setStreamHandler(null);
        this.eventChannel = null;
    }

    @Override
    public final void onMethodCall(@NonNull MethodCall methodCall, @NonNull MethodChannel.Result result) {
        if (methodCall.method.equalsIgnoreCase("videoCache.convertURL")) {
            Object arguments = methodCall.arguments;
            // Arguments of any other type, such as a bare string or null, get a 400 error.
            if (arguments instanceof JSONObject) {
                JSONObject args = (JSONObject) arguments;
                if (args.has("url")) {
                    final String url = args.optString("url");
                    // The proxy lookup runs off the main thread; ThreadUtils delivers onSuccess on
                    // the main thread, where the reply is sent.
                    ThreadUtils.executeByIo(new ThreadUtils.SimpleTask<Object>() {
                        @Override
                        public final Object doInBackground() throws Throwable {
                            return VideoCacheManager.getProxy().getProxyUrl(url);
                        }

                        @Override
                        public final void onSuccess(Object proxyUrl) {
                            result.success(proxyUrl);
                        }
                    });
                    // Returns so the url-missing error below is not also sent after the task is
                    // queued.
                    return;
                }
                result.error("400", "url is null", null);
                return;
            }
            result.error("400", "data must be JSONObject", null);
        } else if (methodCall.method.equalsIgnoreCase("getBatteryInfo")) {
            try {
                IntentFilter intentFilter = new IntentFilter("android.intent.action.BATTERY_CHANGED");
                // Registering a null receiver for this sticky broadcast only returns the latest
                // battery intent; nothing stays registered.
                Intent batteryStatus = this.context.registerReceiver(null, intentFilter);
                if (batteryStatus != null) {
                    float level = (float) batteryStatus.getIntExtra("level", -1);
                    float scale = (float) batteryStatus.getIntExtra("scale", -1);
                    // For example, level 45 of scale 100 gives 45.0, and level 2 of scale 3 gives
                    // 66.66, which the int cast below truncates to 66.
                    float percent = (level / scale) * 100.0f;
                    int status = batteryStatus.getIntExtra("status", -1);
                    boolean charging = true;
                    // A full battery is reported as charging, just like one that is actively
                    // charging.
                    if (!(status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL)) {
                        charging = false;
                    }
                    JSONObject batteryInfo = new JSONObject();
                    batteryInfo.put("level", (int) percent);
                    batteryInfo.put("isCharging", charging);
                    result.success(batteryInfo);
                    return;
                }
                // Reached when the system returns no battery intent.
                result.error("500", "Failed to get battery status", null);
            } catch (JSONException e) {
                result.error("500", "Failed to create battery info JSON", e.getMessage());
            }
        } else {
            result.notImplemented();
        }
    }
}
