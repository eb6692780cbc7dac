/*
 * Static helpers that read the current timestamp, the app device ID and the signed-in user's
 * identity from the SDK, plus a suspending device lookup. queryDeviceBean checks the device
 * plugin's local cache first and only queries the server on a miss. It reports every outcome as a
 * Result rather than throwing, so callers must check for failure.
 */
package com.calverex.smart.call.module.api.util

import com.calverex.sdk.core.PluginManager
import com.calverex.smart.android.common.utils.PhoneUtil
import com.calverex.smart.android.network.util.TimeStampManager
import com.calverex.smart.home.sdk.ThingHomeSdk
import com.calverex.smart.interior.api.IThingDevicePlugin
import com.calverex.smart.sdk.api.IThingDataCallback
import com.calverex.smart.sdk.bean.DeviceBean
import kotlin.Result
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

class ThingCallModuleUtil {

    companion object {
        private const val TAG = "ThingCallModuleUtil"

        /**
         * Get the current time in seconds
         */
        @JvmStatic
        fun currentTime(): Long = TimeStampManager.instance().currentTimeStamp

        /**
         * Get the current time in millisecond.
         */
        @JvmStatic
        fun currentTimeMillis(): Long =
            TimeStampManager.instance().currentTimeStamp * 1000

        /**
         * Get app deviceId
         *
         * @return deviceId
         */
        @JvmStatic
        fun getAppDeviceId(): String = PhoneUtil.getDeviceID(null)

        /**
         * Get current user partnerIdentity
         *
         * @return partnerIdentity
         */
        @JvmStatic
        fun getPartnerIdentity(): String {
            // The elvis returns an empty string when there is no user object or its
            // partnerIdentity is null, so callers never receive null.
            return ThingHomeSdk.getUserInstance().user?.partnerIdentity
                ?: return ""
        }

        /**
         * Get current user uid
         *
         * @return uid
         */
        @JvmStatic
        fun getUid(): String {
            // As above, both a missing user and a null uid produce an empty string.
            return ThingHomeSdk.getUserInstance().user?.uid ?: return ""
        }

        /**
         * Suspends until exactly one of three paths resumes the continuation: a missing plugin, a
         * cache hit or the server callback.
         */
        @JvmStatic
        suspend fun queryDeviceBean(
            devId: String
        ): Result<DeviceBean> = suspendCancellableCoroutine {

            // The plugin service lookup may yield null, for example when no device plugin is
            // registered, and that case becomes a failure Result instead of an exception.
            val deviceInstance =
                PluginManager.service(IThingDevicePlugin::class.java)?.thingSmartDeviceInstance

            if (deviceInstance == null) {
                it.resume(Result.failure(Exception("deviceInstance is null")))
            } else {
                // Try to get device bean from cache
                val deviceBean = deviceInstance.getDev(devId)

                // A cache miss triggers a network round trip, so the coroutine stays suspended
                // until the callback fires.
                if (deviceBean == null) {
                    L.d(TAG, "deviceBean cache is null")
                    // Query the server to get device information
                    deviceInstance.queryDev(
                        devId,
                        object : IThingDataCallback<DeviceBean> {
                            override fun onSuccess(result: DeviceBean) {
                                it.resume(Result.success(result))
                            }

                            override fun onError(errorCode: String?, errorMessage: String?) {
                                // The errorCode is dropped and errorMessage may be null, so the
                                // failure's exception can carry no message at all.
                                it.resume(Result.failure(Exception(errorMessage)))
                            }
                        }
                    )
                } else {
                    it.resume(Result.success(deviceBean))
                }
            }
        }
    }
}
