/*
 * Maps a device datapoint to a value type using the device's schemaExt JSON. getSchemaMap parses
 * that JSON into schemas keyed by id. getDeviceDpValueType looks up the dp there and matches its
 * inputType against the known types. The map is parsed again on every call and is not cached.
 */
package com.calverex.scene.core.util

import android.text.TextUtils
import com.alibaba.fastjson.JSON
import com.calverex.smart.scene.lib.util.DeviceUtil
import com.calverex.smart.scene.model.constant.DeviceDpValueType
import com.calverex.smart.scene.model.device.SchemaExt

object DeviceUtils {

    fun getDeviceDpValueType(deviceId: String, dpId: Int?): DeviceDpValueType {
        // A null dpId or an unknown id gives a null schema. TextUtils.equals then matches only a
        // type that is itself null, so the result is normally NORMAL.
        val schemaExt = getSchemaMap(deviceId)[dpId]
        return when {
            TextUtils.equals(
                schemaExt?.inputType,
                DeviceDpValueType.DP_VALUE_TYPE_COUNTDOWN.type
            ) -> DeviceDpValueType.DP_VALUE_TYPE_COUNTDOWN
            TextUtils.equals(
                schemaExt?.inputType,
                DeviceDpValueType.DP_VALUE_TYPE_COUNTDOWN_1.type
            ) -> DeviceDpValueType.DP_VALUE_TYPE_COUNTDOWN_1
            TextUtils.equals(
                schemaExt?.inputType,
                DeviceDpValueType.DP_VALUE_TYPE_PERCENT.type
            ) -> DeviceDpValueType.DP_VALUE_TYPE_PERCENT
            TextUtils.equals(
                schemaExt?.inputType,
                DeviceDpValueType.DP_VALUE_TYPE_PERCENT_1.type
            ) -> DeviceDpValueType.DP_VALUE_TYPE_PERCENT_1
            else -> DeviceDpValueType.DP_VALUE_TYPE_NORMAL
        }

    }

    fun getSchemaMap(devId: String): Map<Int, SchemaExt> {
        // A missing device or empty schemaExt leaves this map empty rather than null.
        val schemaMap: MutableMap<Int, SchemaExt> = HashMap()
        val device = DeviceUtil.getDevice(devId)
        if (device != null && !TextUtils.isEmpty(device.schemaExt)) {
            val schemas: List<SchemaExt>? =
                JSON.parseArray(device.schemaExt, SchemaExt::class.java)
            if (schemas != null) {
                for (schema in schemas) {
                    // If two schemas share an id, the later one in the array wins.
                    schemaMap[schema.id] = schema
                }
            }
        }
        return schemaMap
    }

}
