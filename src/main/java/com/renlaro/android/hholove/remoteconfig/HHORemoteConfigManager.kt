/*
 * Reads Firebase Remote Config values and turns them into numbers or nested maps, returning the
 * caller's default when a key has only a static value or does not parse. Every read passes through
 * getRemoteValue, which also logs each JSON payload flagged as an A/B test at most once per day.
 * fetchAndActivate starts an unthrottled fetch, and the volatile fetching flag turns away calls
 * made while it is set.
 */
package com.renlaro.android.hholove.remoteconfig

import android.text.format.DateFormat
import android.util.Log
import androidx.media3.exoplayer.upstream.experimental.a_2
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object HHORemoteConfigManager {

    // Keys already logged as A/B test configs (date + config JSON)
    private val abTestLogs = LinkedHashMap<String, String>()

    @Volatile
    var fetching = false

    @JvmStatic
    fun getDictionary(key: String, defaultValue: Map<String, Any>?): Map<String, Any>? {
        val value = getRemoteValue(key) ?: return defaultValue
        return try {
            val jsonString = value.asString()
            toMap(JSONObject(jsonString))
        } catch (e: JSONException) {
            Log.e("HHORemoteConfigManager", "Error parsing dictionary for key: $key", e)
            defaultValue
        }
    }

    @JvmStatic
    fun getNumber(defaultValue: Number?, key: String): Number? {
        val value = getRemoteValue(key) ?: return defaultValue
        // "3" gives 3L; "2.5" fails asLong and gives 2.5 from asDouble; "abc" fails both and gives
        // defaultValue.
        return try {
            value.asLong()
        } catch (e: Exception) {
            try {
                value.asDouble()
            } catch (e: Exception) {
                defaultValue
            }
        }
    }

    @JvmStatic
    fun fetchAndActivate() {
        if (fetching) {
            Log.d("HHORemoteConfigManager", "Already fetching, skip this request")
            return
        }
        fetching = true
        Log.d("HHORemoteConfigManager", "fetchAndActive start")
        val start = System.currentTimeMillis()
        val remoteConfig = FirebaseRemoteConfig.getInstance()
        // A minimum fetch interval of 0 seconds bypasses Firebase's cached-result throttling.
        remoteConfig.fetch(0).addOnCompleteListener(a_2(start, remoteConfig))
    }

    fun getRemoteValue(key: String): FirebaseRemoteConfigValue? {
        val remoteConfig = FirebaseRemoteConfig.getInstance()
        val value = remoteConfig.getValue(key)
        // A static source means no remote or in-app default exists for the key, so null sends
        // callers to their own default.
        if (value.source == FirebaseRemoteConfig.VALUE_SOURCE_STATIC) {
            return null
        }
        // Non-JSON values throw JSONException here, which is ignored; the value is returned either
        // way.
        try {
            val jsonString = value.asString()
            val json = JSONObject(jsonString)
            if (json.has("\$_config_info")) {
                val info = json.getJSONObject("\$_config_info")
                if (info.optBoolean("\$_ab_test", false)) {
                    val format = DateFormat.format("yyyyMMdd", System.currentTimeMillis()).toString()
                    val logKey = format + jsonString
                    if (!abTestLogs.containsKey(logKey)) {
                        abTestLogs[logKey] = "1"
                        Log.d("HHORemoteConfigManager", "AB Test log: $jsonString")
                    }
                }
            }
        } catch (e: JSONException) {
        }

        return value
    }

    private fun toMap(json: JSONObject): Map<String, Any> {
        val map = mutableMapOf<String, Any>()
        val keys = json.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            var value = json.get(key)
            if (value is JSONObject) {
                // For example {"a":[1,{"c":2}]} becomes a map of "a" to a list holding 1 and a map
                // of "c" to 2.
                value = toMap(value)
            } else if (value is JSONArray) {
                value = toList(value)
            }
            map[key] = value
        }
        return map
    }

    fun toList(json: JSONArray): List<Any> {
        val list = mutableListOf<Any>()
        for (i in 0 until json.length()) {
            var value = json.get(i)
            if (value is JSONObject) {
                value = toMap(value)
            } else if (value is JSONArray) {
                value = toList(value)
            }
            list.add(value)
        }
        return list
    }
}
