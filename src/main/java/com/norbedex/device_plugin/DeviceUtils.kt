/*
 * Gathers device facts for a plugin: it formats timestamps, reads battery percentage, counts CPU
 * core directories and guesses whether the app runs on an emulator. Emulator detection runs cheap
 * build-property checks first, then the network operator name, and only then a dial-intent lookup.
 */
package com.norbedex.device_plugin

import android.annotation.SuppressLint
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.BatteryManager
import android.os.Build
import android.telephony.TelephonyManager
import java.io.File
import java.io.FileFilter
import java.text.SimpleDateFormat
import java.util.Locale

@SuppressLint("SimpleDateFormat")
object DeviceUtils {

    var cachedString: String = ""
    var cachedInteger: Int? = 0

    fun formatTimestamp(timestamp: Long): String {
        // The Long is read as epoch milliseconds in the default time zone, so 0 renders as
        // 1970-01-01 00:00:00 on a UTC device.
        return SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(timestamp);
    }

    fun getBatteryLevel(context: Context): Int {
        // A null receiver returns the current sticky battery intent without registering anything.
        val batteryStatus: Intent? = ContextWrapper(context).registerReceiver(
            null, IntentFilter(Intent.ACTION_BATTERY_CHANGED)
        )
        if (batteryStatus == null) {
            return -1
        }

        val level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
        val scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1)
        // Integer math truncates, e.g. level 45 and scale 50 give 90.
        return level * 100 / scale
    }

    fun getCpuCoreCount(): String {
        var cpuCount = 0
        try {
            // listFiles yields null when the path is unreadable or not a directory, which maps to
            // 0.
            cpuCount = File("/sys/devices/system/cpu/").listFiles(cpuDirFilter)?.size ?: 0
        } catch (e: SecurityException) {
            // The count stays 0 when the directory can't be read
        }
        return "$cpuCount"
    }

    fun isEmulator(context: Context): Boolean {
        var isEmulator: Boolean
        val buildFingerprint = Build.FINGERPRINT
        val buildModel = Build.MODEL

        // A match on any single build field marks an emulator.
        isEmulator =
            buildFingerprint.startsWith("generic") || buildFingerprint.lowercase(Locale.ROOT)
                .contains("vbox") || buildFingerprint.lowercase(Locale.ROOT)
                .contains("test-keys") ||
                    buildModel.contains("google_sdk") || buildModel.contains("Emulator") || buildModel.contains(
                "Android SDK built for x86"
            ) ||
                    Build.MANUFACTURER.contains("Genymotion") || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith(
                "generic"
            )) ||
                    "google_sdk" == Build.PRODUCT


        if (!isEmulator) {
            val telephonyManager =
                context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            val networkOperatorName = telephonyManager.networkOperatorName.lowercase(Locale.ROOT)
            // Only an operator name of exactly "android", in any case, counts.
            isEmulator = "android" == networkOperatorName

            if (!isEmulator) {
                isEmulator = isBasicIntentEmulator(context)
            }
        }

        return isEmulator
    }

    // A device with no app able to handle a dial intent is treated as an emulator
    private fun isBasicIntentEmulator(context: Context): Boolean {
        val intent = Intent()
        intent.data = Uri.parse("tel:123456")
        intent.action = Intent.ACTION_DIAL
        return intent.resolveActivity(context.packageManager) == null
    }

    /**
     * Accepts names that are "cpu" followed only by digits, such as cpu0 or cpu12. Names such as
     * cpufreq are rejected, and bare "cpu" passes because the loop never runs.
     */
    private val cpuDirFilter = FileFilter { pathname ->
        val path = pathname.name
        if (path.startsWith("cpu")) {
            for (i in 3 until path.length) {
                if (!Character.isDigit(path[i])) {
                    return@FileFilter false
                }
            }
            return@FileFilter true
        }
        false
    }
}
