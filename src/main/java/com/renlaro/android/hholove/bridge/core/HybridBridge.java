/*
 * Routes Flutter calls on one JSON method channel to bridge modules and passes the activity
 * lifecycle on to each of them. The constructor fills the module map once. onAttachedToEngine
 * opens the channel, and onMethodCall splits each method name at its first dot. It then hands the
 * call to the matching module, wrapping Flutter's reply in an IHybridResult. Modules get onAttach
 * on attach and on reattach, and onDestroy only on the final detach.
 */
package com.renlaro.android.hholove.bridge.core;

import androidx.annotation.NonNull;

import io.flutter.embedding.android.FlutterFragmentActivity;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.JSONMethodCodec;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The bridge's one channel. Flutter calls "module.method" with a JSON object of arguments; the call
 * goes to the module that declares that name, which answers through an IHybridResult. A call for a
 * module nobody declares is answered as not implemented.
 */
public class HybridBridge implements FlutterPlugin, ActivityAware, MethodChannel.MethodCallHandler {

    /**
     * The Dart side must open its channel under this exact name, or none of its calls arrive here.
     */
    public static final String CHANNEL = "com.flutter.hho.bridge";

    /**
     * Keyed by getModuleName(); if two plugins declare the same name, the later one in the
     * constructor arguments replaces the earlier.
     */
    private final Map<String, IHybridPlugin> modules = new HashMap<>();
    private MethodChannel channel;

    public HybridBridge(IHybridPlugin... plugins) {
        for (IHybridPlugin plugin : plugins) {
            modules.put(plugin.getModuleName(), plugin);
        }
    }

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding binding) {
        // With the JSON codec, an object sent by Flutter arrives as an org.json JSONObject, which
        // onMethodCall relies on.
        channel = new MethodChannel(binding.getBinaryMessenger(), CHANNEL, JSONMethodCodec.INSTANCE);
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        channel.setMethodCallHandler(null);
        channel = null;
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        // Only the first dot splits the name: "camera.connect" goes to module "camera" as
        // "connect", and "a.b.c" goes to module "a" as "b.c"; a name without a dot gets
        // notImplemented.
        int dot = call.method.indexOf('.');
        IHybridPlugin plugin = dot < 0 ? null : modules.get(call.method.substring(0, dot));
        if (plugin == null) {
            result.notImplemented();
            return;
        }
        // Arguments that are absent or are not a JSON object, such as a list, reach the module as
        // null.
        JSONObject arguments = call.arguments instanceof JSONObject ? (JSONObject) call.arguments : null;
        plugin.onCall(new BridgeMethodCall(call.method.substring(dot + 1), arguments), new IHybridResult() {
            @Override
            public void success(Object value) {
                result.success(value);
            }

            @Override
            public void error(String code, String message) {
                // The error details slot is always null, so only a code and a message reach
                // Flutter.
                result.error(code, message, null);
            }
        });
    }

    @Override
    public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
        for (IHybridPlugin plugin : modules.values()) {
            // The host activity must be a FlutterFragmentActivity, otherwise this cast throws.
            plugin.onAttach((FlutterFragmentActivity) binding.getActivity());
        }
    }

    /**
     * Nothing is torn down across a configuration change; the reattach below hands each module the
     * new activity through onAttach again.
     */
    @Override
    public void onDetachedFromActivityForConfigChanges() {
    }

    @Override
    public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {
        onAttachedToActivity(binding);
    }

    @Override
    public void onDetachedFromActivity() {
        for (IHybridPlugin plugin : modules.values()) {
            plugin.onDestroy();
        }
    }
}
