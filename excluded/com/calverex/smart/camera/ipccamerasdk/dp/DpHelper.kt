/*
 * Handles a camera device's data points (DPs): it looks up schema entries by code or id, decides
 * whether a DP may be used, builds publish payloads, and sends or queries values. Almost every
 * public entry point runs querySupportByDPCode first. For a sub-device of an NVR or DVR parent,
 * support also depends on a bitmask held in the sub_dp_report DP. Publishes go through DPBusiness
 * for offline-capable devices and otherwise through a lazily created device instance, and
 * low-power devices are woken first. Pending publish and query callbacks live in managers, and the
 * first access to any of them registers one device listener; onDestroy undoes only what was
 * actually created.
 */
package com.calverex.smart.camera.ipccamerasdk.dp

import androidx.annotation.Keep
import com.alibaba.fastjson.JSONException
import com.calverex.sdk.os.ThingOSDevice
import com.calverex.smart.android.camera.sdk.ThingIPCSdk
import com.calverex.smart.android.camera.sdk.api.IThingIPCDpHelper
import com.calverex.smart.android.camera.sdk.callback.IQueryDpsCallback
import com.calverex.smart.android.camera.sdk.callback.OnDeviceChangedListener
import com.calverex.smart.android.common.utils.HexUtil
import com.calverex.smart.android.device.bean.SchemaBean
import com.calverex.smart.android.device.bean.ValueSchemaBean
import com.calverex.smart.camera.ipccamerasdk.business.DPBusiness
import com.calverex.smart.camera.middleware.DeviceBeanLookup
import com.calverex.smart.camera.middleware.DpPublishCallManager
import com.calverex.smart.camera.middleware.DpPublishTask
import com.calverex.smart.camera.middleware.DpQueryCall
import com.calverex.smart.camera.middleware.DpQueryManager
import com.calverex.smart.camera.middleware.LogUtil
import com.calverex.smart.camera.middleware.SafeDevListenerManager
import com.calverex.smart.camera.utils.chaos.L
import com.calverex.smart.sdk.api.IDevListener
import com.calverex.smart.sdk.api.IResultCallback
import com.calverex.smart.sdk.api.IThingDevice
import com.calverex.smart.sdk.bean.DeviceBean
import org.json.JSONObject

@Keep
class DpHelper(private val mDevId: String?) : IThingIPCDpHelper {

    /**
     * Set only inside mThingDevice's lazy initializer, so onDestroy can tell whether the instance
     * exists without forcing its creation.
     */
    private var mThingDeviceCreated = false

    companion object {
        const val TAG = "DpHelper"
        const val DP_NVR_SUB_DP_REPORT = "sub_dp_report"

        const val SCHEMA_TYPE_ENUM = "enum"
        const val SCHEMA_TYPE_RAW = "raw"
        const val SCHEMA_TYPE_STRING = "string"
        const val SCHEMA_TYPE_BOOL = "bool"
        const val SCHEMA_TYPE_VALUE = "value"
    }

    /**
     * Re-read from the data instance on every access rather than cached, so schema lookups follow
     * the current bean; null when no bean exists for mDevId.
     */
    private val deviceBean: DeviceBean?
        get() = ThingIPCSdk.getHomeProxy().getDataInstance().getDeviceBean(mDevId)

    private val mThingDevice: IThingDevice by lazy {
        mThingDeviceCreated = true
        ThingIPCSdk.getHomeProxy().newDeviceInstance(mDevId)
    }

    private var business = DPBusiness()

    /**
     * Each of the three lazy members below calls ensureAddDeviceListener on first access, so the
     * device listener is registered only once something needs it.
     */
    internal val mDPPublishCallManager by lazy {
        ensureAddDeviceListener()
        DpPublishCallManager()
    }

    internal val mDpQueryManager by lazy {
        ensureAddDeviceListener()
        DpQueryManager()
    }

    internal val mOnDeviceChangedListeners by lazy {
        ensureAddDeviceListener()
        mutableSetOf<OnDeviceChangedListener>()
    }

    @Volatile
    private var isAddDeviceListener: Boolean = false
    /**
     * Registers mThingDeviceListener at most once per flag state; onDestroy reads the same flag to
     * decide whether to unregister it.
     */
    private fun ensureAddDeviceListener() {
        if (!isAddDeviceListener) {
            isAddDeviceListener = true
            SafeDevListenerManager.instance.addDevListener(mDevId, mThingDeviceListener)
        }
    }

    /**
     * The listener is given this helper, so it can reach the managers and listener set declared
     * above.
     */
    private val mThingDeviceListener by lazy {
        DpDeviceListener(this)
    }

    /**
     * Returns false when the bean is null, when it has no parent id, or when the parent bean
     * cannot be found; otherwise it compares the parent's product category.
     */
    private fun isNvrSubDevice(deviceBean: DeviceBean?): Boolean {
        deviceBean?.parentDevId?.let { parentId ->
            val parentDeviceBean = DeviceBeanLookup.getDeviceBean(parentId) ?: return false
            val category = parentDeviceBean.productBean.category
            return category == "nvr" || category == "dvr"
        }
        return false
    }

    private fun isNvrSubReport(dpCode: String?): Boolean {
        if (isNvrSubDevice(deviceBean)) {
            val dpId = getDPIdByCode(dpCode)?.toInt()
            if (dpId != null) {
                // The returned array is reversed in place before indexing. Element k then covers
                // DP ids 32k+1 to 32k+32, at bit (id-1) mod 32.
                val dpsBytes = getCurrentValue(DP_NVR_SUB_DP_REPORT, Array<Long>::class.java)
                dpsBytes?.let {
                    // Each Long holds the report flags of 32 DP ids
                    dpsBytes.reverse()
                    var byteIndex = dpId / 32
                    var bitIndex = dpId % 32
                    bitIndex -= 1
                    // Example: dpId 32 gives 1 and 0, then 1 and -1, and is corrected to element
                    // 0, bit 31. dpId 33 gives element 1, bit 0.
                    if (bitIndex == -1) {
                        byteIndex -= 1
                        bitIndex = 31
                    }
                    // Ids beyond the reported array, and dpId 0, which lands on element -1, count
                    // as not reported.
                    if (byteIndex < 0 || byteIndex >= dpsBytes.size) {
                        return false
                    }
                    return dpsBytes[byteIndex] and (1L shl bitIndex) > 0L
                }
            }
        }
        return false
    }

    /**
     * 构建下发Dp指令
     */
    override fun generatePublishDps(dpCode: String?, value: Any?): String? {
        // Returns null when there is no schema entry for the code or the DP is unsupported. The
        // JSON key is the schema id, not the code.
        val schemaBean: SchemaBean = getSchemaBean(dpCode) ?: return null
        var vValue: Any? = value
        if (!querySupportByDPCode(dpCode)) return null
        try {
            if (schemaBean.type == SCHEMA_TYPE_RAW) {
                // Raw DPs are sent as the hex text of the bytes of value.toString(), not as the
                // value itself.
                vValue = HexUtil.bytesToHexString(vValue.toString().toByteArray())
            }
            // String-typed schemas are serialised with org.json and all others with fastjson. Only
            // fastjson's JSONException is caught here.
            if (schemaBean.schemaType == SCHEMA_TYPE_STRING) {
                val dps = JSONObject()
                dps.put(schemaBean.id, vValue)
                L.i(TAG, "str generateDps:$dps")
                return dps.toString()
            } else {
                val dps = com.alibaba.fastjson.JSONObject()
                dps.put(schemaBean.id, vValue)
                L.i(TAG, "oth generateDps:$dps")
                return dps.toString()
            }
        } catch (e: JSONException) {
            return null
        }
    }

    private fun publishDpsToDevice(dps: String, callback: IResultCallback?) {
        try {
            // Any exception thrown while publishing is logged and swallowed, so the callback is
            // never invoked in that case.
            mThingDevice.publishDps(dps,
                PublishDpsCallback(dps, callback)
            )
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            L.e(TAG, "error dps:$dps")
        }
    }

    override fun isSupportDPOffline(): Boolean {
        return DPOfflineMgr.isSupportDPOffline(mDevId)
    }

    /**
     * Only triggers a device read through GetDpCallback; nothing is returned here, and null, empty
     * or unsupported codes are ignored silently.
     */
    override fun getCurrentValueFromDevice(dpCode: String?) {
        if (dpCode.isNullOrEmpty()) {
            return
        }
        if (!querySupportByDPCode(dpCode)) {
            return
        }
        val dpId = getDPIdByCode(dpCode)
        mThingDevice.getDp(dpId, GetDpCallback())
    }

    override fun <T : Any?> getCurrentValue(dpCode: String?, tClass: Class<T>) : T?{
        return if (dpCode.isNullOrEmpty()) {
            null
        } else if (!querySupportByDPCode(dpCode)) {
            null
        } else {
            // Reads the locally held value through DpStaticHelper, not from the device.
            DpStaticHelper.getCurrentValue(mDevId, dpCode, tClass)
        }
    }

    /**
     * Unlike getCurrentValue, this skips the support check.
     */
    override fun <T : Any?> parseObject(
        dpCode: String?,
        dpValueAny: Any?,
        tClass: Class<T>
    ): T?  = DpStaticHelper.parseObject(mDevId, dpCode, dpValueAny, tClass)

    override fun <T : Any?> getSchemaProperty(
        dpCode: String?,
        tClass: Class<T>
    ): T? {
        return if (dpCode.isNullOrEmpty()) {
            null
        } else if (!querySupportByDPCode(dpCode)) {
            null
        } else {
            DpStaticHelper.getSchemaProperty(mDevId, dpCode, tClass)
        }
    }

    /**
     * Linear scan of the schema values, taking the first entry whose code matches; null when the
     * bean or its schema map is missing.
     */
    private fun getSchemaBean(dpCode: String?): SchemaBean? {
        return deviceBean?.schemaMap?.values?.find { it.code == dpCode }
    }

    override fun getDPCodeById(dpId: String?): String? {
        return deviceBean?.schemaMap?.values?.find { it.id == dpId }?.code
    }

    private fun isDPSupport(dpCode: String?): Boolean {
        return when (dpCode) {
            null -> false
            else -> DpStaticHelper.isDPSupport(mDevId, dpCode)
        }
    }

    /**
     * Touching mOnDeviceChangedListeners here triggers the one-time device listener registration.
     */
    override fun addDevListener(listener: OnDeviceChangedListener?) {
        listener?.apply {
            if (!mOnDeviceChangedListeners.contains(listener)) {
                mOnDeviceChangedListeners.add(listener)
            }
        }
    }

    /**
     * Weak-reference listeners go straight to SafeDevListenerManager and never enter
     * mOnDeviceChangedListeners.
     */
    override fun addWeakRefDevListener(listener: IDevListener?) {
        SafeDevListenerManager.instance.addDevListener(mDevId, listener)
    }

    override fun removeDevListener(listener: OnDeviceChangedListener?) {
        listener?.apply {
            mOnDeviceChangedListeners.remove(listener)
        }
    }

    override fun removeWeakRefDevListener(listener: IDevListener?) {
        SafeDevListenerManager.instance.removeDevListener(mDevId, listener)
    }

    /**
     * Unregisters the device listener only if it was added, and destroys mThingDevice only if its
     * lazy initializer ran, so neither is created just to be torn down.
     */
    override fun onDestroy() {
        business.onDestroy()
        if (isAddDeviceListener) {
            SafeDevListenerManager.instance.removeDevListener(mDevId, mThingDeviceListener)
        }
        if(mThingDeviceCreated) {
            mThingDevice.onDestroy()
        }
    }

    /**
     * For an NVR or DVR sub-device whose sub_dp_report DP is supported, any other supported code
     * must also have its bit set in that report. sub_dp_report itself is exempt from this check.
     */
    override fun querySupportByDPCode(dpCode: String?): Boolean {
        var isOneDPSupport = isDPSupport(dpCode)
        if (isOneDPSupport && isNvrSubDevice(deviceBean) && isDPSupport(DP_NVR_SUB_DP_REPORT)) {
            if (dpCode != DP_NVR_SUB_DP_REPORT) {
                return isNvrSubReport(dpCode)
            }
        }
        return isOneDPSupport
    }

    /**
     * Stops at the first unsupported code; an empty argument list yields true.
     */
    override fun querySupportByDPCodes(vararg dpCode: String?): Boolean {
        for (dp in dpCode) {
            if (!querySupportByDPCode(dp)) {
                return false
            }
        }
        return true
    }

    override fun getDPIdByCode(dpCode: String?): String? {
        return deviceBean?.schemaMap?.values?.find { it.code == dpCode }?.id
    }

    /**
     * Missing value schemas fall back to scale 0, limits 0 and step 1, and the unit falls back to
     * defaultValue when it is null or empty.
     */
    override fun getDPScale(dpCode: String?): Int {
        return getSchemaProperty(dpCode, ValueSchemaBean::class.java)?.scale ?: 0
    }

    override fun getDpLimitValue(dpCode: String?, minvalue: Boolean): Int {
        return getSchemaProperty(dpCode, ValueSchemaBean::class.java)?.let {
            if (minvalue) it.min else it.max
        } ?: 0

    }

    override fun getDpStep(dpCode: String?): Int {
        return getSchemaProperty(dpCode, ValueSchemaBean::class.java)?.step ?: 1
    }

    override fun getDpUnit(dpCode: String?, defaultValue: String): String {
        return getSchemaProperty(dpCode, ValueSchemaBean::class.java)?.unit?.let {
            it.ifEmpty { defaultValue }
        } ?: defaultValue
    }

    /**
     * An unsupported code reports "-1400" to the callback. A null payload returns without calling
     * the callback or queuing a task.
     */
    override fun publishDps(dpCode: String, value: Any, callback: IResultCallback?) {
        if (!querySupportByDPCode(dpCode)) {
            callback?.onError("-1400", "DP point does not support")
            L.i(TAG, "publishDps $dpCode does not support")
            return
        }
        val dps = generatePublishDps(dpCode, value)
        L.i(TAG, "publishDps $dpCode: $dps")
        if (dps == null) {
            L.i(TAG, "dps is null")
            return
        }
        // The task is queued before sending so that the manager can match a later success or
        // failure to this code.
        if (callback != null) {
            val publishTask = DpPublishTask(dpCode, callback)
            mDPPublishCallManager.pendingTasks.add(publishTask)
            L.i("DPPublishCallManager", "$dpCode saveCall")
        }
        // Devices supporting offline DPs publish through DPBusiness
        if (isSupportDPOffline()) {
            // On offline success, the DP cache is updated with the payload before the pending task
            // is marked successful.
            publishDPForOfflineDp(dps, object : IResultCallback {
                override fun onError(code: String?, error: String?) {
                    mDPPublishCallManager.failPublish(dpCode, code, error)
                }

                override fun onSuccess() {
                    DPOfflineMgr.updateDevDPCache(mDevId, dps)
                    mDPPublishCallManager.successPublish(dpCode)
                }
            })
        } else {
            // Wake low-power devices before sending
            val tcbd = deviceBean
            if (tcbd?.isSupportLowPowerWakeUp == true) {
                ThingOSDevice.getDeviceOperator().justSendAwakeDevice(mDevId)
            }
            // In the direct path only failures are resolved here; onSuccess is empty, so the
            // queued task is not completed by this callback.
            publishDpsToDevice(dps, object : IResultCallback {
                override fun onError(code: String?, error: String?) {
                    mDPPublishCallManager.failPublish(dpCode, code, error)
                }

                override fun onSuccess() {
                }
            })
        }
    }

    override fun <T : Any?> queryDpValueFromRemote(
        dpCode: String?,
        timeout: Long,
        callback: IQueryDpsCallback<T>?,
        tClass: Class<T>
    ) {
        // Null, empty and unsupported codes all fail immediately with "-1400" and send no device
        // request.
        if (dpCode.isNullOrEmpty()) {
            callback?.onQueryDpsFail(dpCode, "-1400", "DP point does not support")
            return
        }
        if (!querySupportByDPCode(dpCode)) {
            callback?.onQueryDpsFail(dpCode, "-1400", "DP point does not support")
            return
        }
        val dpId = getDPIdByCode(dpCode)
        val queryCall = DpQueryCall(dpCode,
            { code, dpValue ->
                val result = parseObject(code, dpValue, tClass)
                callback?.onQueryDpsSuccess(code, result)
            },
            { code, error, msg ->
                if (error != null && error.equals("-1402")) {
                    mDpQueryManager.removeByDPCode(dpCode)
                }
                callback?.onQueryDpsFail(code, error, msg)
            },timeout)
        // The call is queued only when there is a callback to notify, but the device read is sent
        // regardless.
        if (callback != null) {
            mDpQueryManager.pendingCalls.add(queryCall)
            L.i("DpQueryManager", "$dpCode addCall")
        }

        // Wake low-power devices before querying
        val tcbd = deviceBean
        if (tcbd?.isSupportLowPowerWakeUp == true) {
            ThingOSDevice.getDeviceOperator().justSendAwakeDevice(mDevId)
        }
        // A failed getDp request fails the pending calls for this code; success values arrive
        // later through the device listener path, not here.
        mThingDevice.getDp(dpId, object : IResultCallback {
            override fun onError(code: String?, error: String?) {
                mDpQueryManager.failureCall(dpCode, code, error)
            }

            override fun onSuccess() {
            }
        })
    }

    override fun <T : Any?> queryDpValueFromRemote(
        dpCode: String?,
        callback: IQueryDpsCallback<T>?,
        tClass: Class<T>
    ) {
        // Uses a fixed timeout of 10000, passed unchanged to DpQueryCall.
        queryDpValueFromRemote(dpCode, 10000, callback, tClass)
    }


    override fun publishDPForOfflineDp(dps: String?, callback: IResultCallback?) {
        // Forwards the DPBusiness result to an optional callback; a null callback makes the
        // publish fire-and-forget.
        business.publishDP(mDevId, dps, object : IResultCallback {
            override fun onError(code: String?, error: String?) {
                callback?.onError(code, error)
            }

            override fun onSuccess() {
                callback?.onSuccess()
            }
        })
    }

    /**
     * Logs each outcome together with the payload, then forwards it to the optional callback.
     */
    class PublishDpsCallback(
        val dps: String,
        val callback: IResultCallback?
    ) : IResultCallback {
        override fun onError(code: String?, error: String?) {
            L.i(TAG, "$dps publishDpsToDevice error $code msg $error")
            callback?.onError(code, error)
        }

        override fun onSuccess() {
            LogUtil.appendAndLog(StringBuilder(), dps, " publishDpsToDevice success", TAG)
            callback?.onSuccess()
        }
    }
}
