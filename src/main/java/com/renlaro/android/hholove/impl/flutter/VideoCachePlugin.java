package com.renlaro.android.hholove.impl.flutter;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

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

/**
 * Flutter plugin that turns video URLs into cache proxy URLs and reports battery level and
 * charging state, using JSON-encoded method and event channels.
 */
public class VideoCachePlugin implements MethodChannel.MethodCallHandler, FlutterPlugin {

    public MethodChannel methodChannel;
    public EventChannel eventChannel;
    public Context context;

    @Override
    public final void onAttachedToEngine(@NonNull FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        this.context = flutterPluginBinding.getApplicationContext();
        // With JSONMethodCodec, arguments arrive as org.json values, which is why onMethodCall
        // checks for JSONObject.
        JSONMethodCodec jSONMethodCodec = JSONMethodCodec.INSTANCE;
        this.methodChannel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "com.flutter.videoCache.MethodChannel", jSONMethodCodec, null);
        this.methodChannel.setMethodCallHandler(this);
        this.eventChannel = new EventChannel(flutterPluginBinding.getBinaryMessenger(), "HHOVideoCacheFlutterStream", jSONMethodCodec);
        this.eventChannel.setStreamHandler(new EventChannelHandler());
    }

    @Override
    public final void onDetachedFromEngine(@NonNull FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        // Handlers are cleared before the fields are nulled so that no call or stream event
        // reaches this plugin after the engine detaches.
        this.methodChannel.setMethodCallHandler(null);
        this.methodChannel = null;
        this.eventChannel.setStreamHandler(null);
        this.eventChannel = null;
    }

    @Override
    public final void onMethodCall(@NonNull MethodCall methodCall, @NonNull MethodChannel.Result result) {
        if (methodCall.method.equalsIgnoreCase("videoCache.convertURL")) {
            Object obj = methodCall.arguments;
            if (obj instanceof JSONObject) {
                JSONObject jSONObject = (JSONObject) obj;
                if (jSONObject.has("url")) {
                    final String optString = jSONObject.optString("url");
                    // The proxy lookup runs off the main thread; the reply is sent from the task's
                    // completion callback.
                    ThreadUtils.executeByIo(new ThreadUtils.SimpleTask<Object>() {
                        @Override
                        public final Object doInBackground() throws Throwable {
                            return VideoCacheManager.getProxy().getProxyUrl(optString);
                        }

                        @Override
                        public final void onSuccess(Object obj2) {
                            String str = (String) obj2;
                            result.success(str);
                        }
                    });
                    return;
                }
                // A payload without a "url" key is rejected, but a "url" key holding null is still
                // passed through as a string by optString.
                result.error("400", "url is null", null);
                return;
            }
            result.error("400", "data must be JSONObject", null);
        } else if (methodCall.method.equalsIgnoreCase("getBatteryInfo")) {
            try {
                IntentFilter intentFilter = new IntentFilter("android.intent.action.BATTERY_CHANGED");
                // A null receiver registers nothing and only returns the last sticky battery
                // intent, so there is nothing to unregister.
                Intent registerReceiver = this.context.registerReceiver(null, intentFilter);
                if (registerReceiver != null) {
                    int intExtra = registerReceiver.getIntExtra("level", -1);
                    float f = (float) intExtra;
                    int intExtra2 = registerReceiver.getIntExtra("scale", -1);
                    float f2 = (float) intExtra2;
                    // Level is scaled to a percentage, e.g. level 45 with scale 50 gives 90.
                    float f3 = (f / f2) * 100.0f;
                    int intExtra3 = registerReceiver.getIntExtra("status", -1);
                    boolean z = true;
                    // Status 2 is charging and 5 is full; both count as charging.
                    if (!(intExtra3 == 2 || intExtra3 == 5)) {
                        z = false;
                    }
                    JSONObject jSONObject2 = new JSONObject();
                    // The percentage is truncated, so 89.9 is reported as 89.
                    jSONObject2.put("level", (int) f3);
                    jSONObject2.put("isCharging", z);
                    result.success(jSONObject2);
                    return;
                }
                result.error("500", "Failed to get battery status", null);
            } catch (JSONException e) {
                result.error("500", "Failed to create battery info JSON", e.getMessage());
            }
        } else {
            result.notImplemented();
        }
    }
}
