/*
 * Serves remote config values to Flutter over a method channel. onMethodCall picks a handler by
 * method name. Each handler needs a "key" argument, reads the value through HHORemoteConfigManager
 * and falls back to the caller's defaultValue. The channel exists only between onAttachedToEngine
 * and onDetachedFromEngine. Any exception a handler throws becomes an "ERROR" reply.
 */
package com.renlaro.android.hholove.impl.flutter

import android.util.Log
import com.renlaro.android.hholove.remoteconfig.HHORemoteConfigManager
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.json.JSONArray
import org.json.JSONException

/**
 * RemoteConfig Flutter 插件
 * 通过 MethodChannel 桥接 Firebase Remote Config
 */
class RemoteConfigPlugin : FlutterPlugin, MethodChannel.MethodCallHandler {

    companion object {

        @JvmStatic
        fun handleArrayConfig(call: MethodCall, result: MethodChannel.Result) {
            val key = call.argument<String>("key")
            var defaultValue = call.argument<List<*>>("defaultValue")
            if (key == null) { result.error("INVALID_ARGUMENT", "key is required", null); return }
            val value = HHORemoteConfigManager.getRemoteValue(key)
            if (value != null) {
                try {
                    val array = JSONArray(value.asString())
                    defaultValue = HHORemoteConfigManager.toList(array)
                } catch (e: JSONException) { Log.e("HHORemoteConfigManager", "Error parsing array for key: $key", e) }
            }
            result.success(defaultValue)
        }

        @JvmStatic
        fun handleBoolConfig(call: MethodCall, result: MethodChannel.Result) {
            val key = call.argument<String>("key")
            val defaultValue = call.argument<Boolean>("defaultValue")
            if (key == null) { result.error("INVALID_ARGUMENT", "key is required", null); return }
            val v = HHORemoteConfigManager.getRemoteValue(key)
            result.success(v?.asBoolean() ?: (defaultValue ?: false))
        }

        @JvmStatic
        fun handleDoubleConfig(call: MethodCall, result: MethodChannel.Result) {
            val key = call.argument<String>("key")
            val defaultValue = call.argument<Double>("defaultValue")
            if (key == null) { result.error("INVALID_ARGUMENT", "key is required", null); return }
            val v = defaultValue ?: 0.0
            result.success(HHORemoteConfigManager.getNumber(v, key)?.toDouble() ?: v)
        }

        @JvmStatic
        fun handleIntConfig(call: MethodCall, result: MethodChannel.Result) {
            val key = call.argument<String>("key")
            val defaultValue = call.argument<Int>("defaultValue")
            if (key == null) { result.error("INVALID_ARGUMENT", "key is required", null); return }
            val v = defaultValue ?: 0
            result.success(HHORemoteConfigManager.getNumber(v, key)?.toInt() ?: v)
        }

        @JvmStatic
        fun handleStringConfig(call: MethodCall, result: MethodChannel.Result) {
            val key = call.argument<String>("key")
            val defaultValue = call.argument<String>("defaultValue")
            if (key == null) { result.error("INVALID_ARGUMENT", "key is required", null); return }
            val value = HHORemoteConfigManager.getRemoteValue(key)
            result.success(value?.asString() ?: defaultValue)
        }
    }

    /**
     * Non-null only between attach and detach.
     */
    var channel: MethodChannel? = null

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // The Dart side must use this exact channel name, or its calls never arrive.
        channel = MethodChannel(binding.binaryMessenger, "com.renlaro.hholove/remote_config")
        channel?.setMethodCallHandler(this)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // The handler is removed before the reference is dropped, so calls after detach are not
        // routed to this plugin.
        channel?.setMethodCallHandler(null)
        channel = null
    }

    /**
     * Each branch replies exactly once: success, error or notImplemented.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        try {
            when (call.method) {
                "getStringConfig" -> handleStringConfig(call, result)
                "getIntConfig" -> handleIntConfig(call, result)
                "getDoubleConfig" -> handleDoubleConfig(call, result)
                "getBoolConfig" -> handleBoolConfig(call, result)
                "getNumberConfig" -> {
                    // Returns getNumber's result as is, with no fallback or conversion. A null
                    // default can therefore yield a null reply, unlike getIntConfig and
                    // getDoubleConfig.
                    val key = call.argument<String>("key")
                    val defaultValue = call.argument<Number>("defaultValue")
                    if (key == null) {
                        result.error("INVALID_ARGUMENT", "key is required", null)
                        return
                    }
                    result.success(HHORemoteConfigManager.getNumber(defaultValue, key))
                }
                "getArrayConfig" -> handleArrayConfig(call, result)
                "getDictionaryConfig" -> {
                    // The default map is passed through to getDictionary, which decides the
                    // fallback.
                    val key = call.argument<String>("key")
                    val defaultValue = call.argument<Map<String, Any>>("defaultValue")
                    if (key == null) {
                        result.error("INVALID_ARGUMENT", "key is required", null)
                        return
                    }
                    result.success(HHORemoteConfigManager.getDictionary(key, defaultValue))
                }
                "fetchAndActive" -> {
                    HHORemoteConfigManager.fetchAndActivate()
                    result.success(true)
                }
                else -> result.notImplemented()
            }
        } catch (e: Exception) {
            // Only the exception's message reaches Flutter; no details object is sent.
            result.error("ERROR", "RemoteConfig operation failed: ${e.message}", null)
        }
    }
}
