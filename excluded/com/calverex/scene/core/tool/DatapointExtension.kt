/*
 * Decides whether a condition's or action's datapoint is a colour-temperature datapoint. Each
 * extension looks up the device, finds the function schema that maps to the dp id, and checks that
 * schema's codes and its own dp code. A missing device, an empty schema list or no matching schema
 * gives false.
 */
package com.calverex.scene.core.tool

import com.calverex.smart.scene.lib.util.DeviceUtil
import com.calverex.smart.scene.model.device.DeviceActionData
import com.calverex.smart.scene.model.device.DeviceConditionData
import com.calverex.smart.sdk.bean.ProductStandardConfig

/**
 * Returns the first schema whose relationDpIdMaps values contain dpId, or null if the list is null
 * or empty or no schema matches.
 */
private fun getFunctionSchemaBeans(
    functionSchemaList: List<ProductStandardConfig.FunctionSchemaBean>? = null,
    dpId: Int
): ProductStandardConfig.FunctionSchemaBean? {

    functionSchemaList?.takeIf { it.size > 0 }?.forEach {
        if (it?.relationDpIdMaps != null && it.relationDpIdMaps.size > 0 && it.relationDpIdMaps.containsValue(dpId)) {
            // A non-local return out of forEach, so the scan stops at the first match.
            return it
        }
    }
    return null
}

/**
 * 判断(service)设备某个dp 是否是亮温dp
 */
fun DeviceConditionData.isMatterColorTempDp(): Boolean {
    val deviceBean = DeviceUtil.getDevice(deviceId)

    val functionSchemaBean =
        deviceBean?.productStandardConfig?.functionSchemaList?.let {
            getFunctionSchemaBeans(
                functionSchemaList = it,
                dpId = datapointId.toInt()
            )
        }

    // Both codes are prefix checks, so longer codes starting with those strings also pass. The dp
    // code must be an exact match.
    if (functionSchemaBean?.standardCode?.startsWith("temp_value") == true &&
        functionSchemaBean.strategyCode?.startsWith("zm_matter") == true &&
        datapointCode == "color_temp_control"
    ) {
        return true
    }
    return false
}

/**
 * 判断(action)设备某个dp 是否是亮温dp
 */
fun DeviceActionData.isMatterColorTempDp(devId: String): Boolean {

    val deviceBean = DeviceUtil.getDevice(devId)

    val functionSchemaBean =
        deviceBean?.productStandardConfig?.functionSchemaList?.let {
            getFunctionSchemaBeans(
                functionSchemaList = it,
                dpId = dpId
            )
        }

    if (functionSchemaBean?.standardCode?.startsWith("temp_value") == true &&
        functionSchemaBean.strategyCode?.startsWith("zm_matter") == true &&
        dpCode == "color_temp_control"
    ) {
        return true
    }
    return false
}
