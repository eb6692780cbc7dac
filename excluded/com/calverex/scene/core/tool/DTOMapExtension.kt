/*
 * Converts scene DTOs into the data the scene editor works with: action data-point lists become a
 * DeviceActionDetailBean holding DeviceActionData entries, and a condition detail becomes a
 * DeviceConditionData. mapToDeviceActionData creates the bean and then hands it to
 * transferDeviceDp, which fills its entries from each data point's JSON properties and value
 * ranges. When a saved SceneAction is passed in, its executorProperty map is read to preselect
 * values and to set hasEdit on the bean. The condition mapping picks option lists, numeric ranges
 * or struct properties according to the datapoint type. All JSON parsing goes through fastjson.
 */
package com.calverex.scene.core.tool

import android.text.TextUtils
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.TypeReference
import com.calverex.scene.core.util.DeviceUtils
import com.calverex.smart.android.common.utils.L
import com.calverex.smart.scene.model.action.SceneAction
import com.calverex.smart.scene.model.condition.ConditionItemDetail
import com.calverex.smart.scene.model.constant.DatapointType
import com.calverex.smart.scene.model.constant.DeviceType
import com.calverex.smart.scene.model.constant.LightType
import com.calverex.smart.scene.model.device.ActionDeviceDataPointDetail
import com.calverex.smart.scene.model.device.ActionDeviceDataPointList
import com.calverex.smart.scene.model.device.DeviceActionData
import com.calverex.smart.scene.model.device.DeviceActionDetailBean
import com.calverex.smart.scene.model.device.DeviceConditionData
import com.calverex.smart.scene.model.device.DpCodeType
import com.calverex.smart.scene.model.device.DpEnumTypeData
import com.calverex.smart.scene.model.device.DpValueTypeData
import com.calverex.smart.scene.model.device.OtherTypeData
import com.calverex.smart.scene.model.device.StructTypeData
import com.calverex.smart.scene.model.device.StructTypePropertyBasicData
import com.calverex.smart.scene.model.device.StructTypePropertyData
import com.calverex.smart.scene.model.device.StructTypePropertyOptionsData
import com.calverex.smart.scene.model.device.StructTypePropertyValueData
import com.calverex.smart.scene.model.device.StructTypeValueData
import com.calverex.smart.scene.model.device.ValueTypeData

// Entity types whose condition entity id is taken from the property id
private val CONDITION_DEVICE_LIST = arrayOf(1, 7)

/**
 * Returns null when there are no data points, so a function with nothing to show yields no bean.
 * Otherwise the bean is built from this list's own fields and passed on to transferDeviceDp,
 * together with the optional saved action and the toggle filter.
 */
fun ActionDeviceDataPointList.mapToDeviceActionData(
    entityId: String,
    deviceId: String,
    deviceType: DeviceType,
    sceneAction: SceneAction? = null,
    togglePreFilter: () -> Boolean = { false }
): DeviceActionDetailBean? {
    if (dataPoints.isNullOrEmpty()) {
        return null
    }
    return DeviceActionDetailBean(
        id,
        functionName,
        functionType,
        entityId
    ).also {
        it.deviceId = deviceId
        it.deviceType = deviceType
        it.jumpUrl = jumpUrl
        // transferDeviceDp fills deviceActionDataList and may set hasEdit on this same bean, so
        // the bean is complete only after this call returns.
        transferDeviceDp(
            dataPoints,
            sceneAction,
            it,
            togglePreFilter,
        )
    }
}

/**
 * Builds condition data whose shape depends on the property's datapoint type: a list of options,
 * numeric settings for VALUE, or struct properties for STRUCT.
 */
fun ConditionItemDetail.mapToDeviceConditionData(
    devId: String
): DeviceConditionData {

    // RAW and STRING types have no value range, so a single option is built from the property id
    // and the entity name.
    val condDicList = if (DatapointType.getByValue(property?.property?.type) == DatapointType.DATAPOINT_TYPE_RAW
        || DatapointType.getByValue(property?.property?.type) == DatapointType.DATAPOINT_TYPE_STRING) {
        listOf(
            OtherTypeData(
                id = property?.id ?: "",
                value = this.entityName ?: "",
                checked = false
            )
        )
    } else {
        // Each range pair [key, label] becomes one option with id = key and value = label. Pairs
        // shorter than two give an empty id and value, so ["1","on"] becomes id "1", value "on",
        // while ["1"] becomes "" and "".
        this.valueRangeJson?.map {
            OtherTypeData(
                id = if (it.size < 2) "" else it[0]?.toString() ?: "",
                value = if (it.size < 2) "" else it[1]?.toString() ?: "",
                checked = false
            )
        } ?: emptyList()
    }

    val list = arrayListOf<OtherTypeData>()
    // For duration conditions, the options are followed by each range pair again, flagged
    // isTimeCondition. With ranges [["1","on"],["0","off"]] that gives four entries: two plain and
    // two timed. Nothing at all is added when condDicList is empty.
    if ("duration" == condCalExtraInfo?.calType) {
        if (condDicList.isNotEmpty()) {
            list.addAll(condDicList)
            this.valueRangeJson?.forEach {
                list.add(
                    OtherTypeData(
                        id = if (it.size < 2) "" else it[0]?.toString() ?: "",
                        value = if (it.size < 2) "" else it[1]?.toString() ?: "",
                        checked = false,
                        isTimeCondition = true
                    )
                )
            }
        }
    } else {
        list.addAll(condDicList)
    }

    val valueTypeData: ValueTypeData? = if (DatapointType.getByValue(this.property?.property?.type) == DatapointType.DATAPOINT_TYPE_VALUE) {
        // currentKey starts at the minimum, and missing bounds default to 0. The operators JSON
        // string array is paired with a flag that is true only at index 0, so ["<","==",">"]
        // preselects "<".
        ValueTypeData(
            currentKey = this.property?.property?.min ?: 0,
            operatorList = JSON.parseArray(this.operators, String::class.java)
                ?.mapIndexed { index, s ->
                    s to (index == 0)
                } ?: emptyList(),
            unit = this.property?.property?.unit ?: "",
            min = this.property?.property?.min ?: 0,
            scale = this.property?.property?.scale ?: 0,
            max = this.property?.property?.max ?: 0,
            step = this.property?.property?.step ?: 0,
        )
    } else {
        null
    }

    val structType = if (DatapointType.getByValue(this.property?.property?.type) == DatapointType.DATAPOINT_TYPE_STRUCT) {
        // A struct property is kept only when structElementJson has an entry under the same key;
        // the others are dropped by mapNotNull. A missing or unknown type spec is treated as ENUM.
        this.property?.property?.properties?.mapNotNull { entry ->
            return@mapNotNull this.structElementJson[entry.key]?.let { structElement ->

                val dataType: DatapointType = DatapointType.getByValue(entry.value.typeSpec?.type) ?: DatapointType.DATAPOINT_TYPE_ENUM

                val basic = StructTypePropertyBasicData(
                    id = entry.value.id,
                    datapointType = dataType,
                    code = entry.key,
                    property = structElement.name,
                )

                // Numeric settings exist only for VALUE members. Their operator list gets the same
                // first-item-selected flags as the top-level value data.
                val value = if (dataType == DatapointType.DATAPOINT_TYPE_VALUE) {
                    StructTypePropertyValueData(
                        operatorList = JSON.parseArray(structElement.operators, String::class.java)
                            ?.mapIndexed { index, s -> s to (index == 0) } ?: emptyList(),
                        unit = entry.value.typeSpec?.unit ?: "",
                        scale = entry.value.typeSpec?.scale ?: 0,
                        min = entry.value.typeSpec?.min ?: 0,
                        max = entry.value.typeSpec?.max ?: 0,
                        step = entry.value.typeSpec?.step ?: 0,
                    )
                } else null

                // Only boolean and enum members get option lists, built from the element's range
                // pairs in the same [key, label] form. Every other type has null options.
                val options: StructTypePropertyOptionsData? = when (dataType) {
                    DatapointType.DATAPOINT_TYPE_BOOLEAN, DatapointType.DATAPOINT_TYPE_ENUM -> {
                        StructTypePropertyOptionsData(
                            options = structElement.range?.map { list ->
                                StructTypeValueData(
                                    id = if (list.size < 2) "" else list[0]?.toString() ?: "",
                                    value = if (list.size < 2) "" else list[1]?.toString() ?: "",
                                    checked = false
                                )
                            } as ArrayList<StructTypeValueData>?
                        )
                    }
                    else -> null
                }

                return@let StructTypePropertyData(
                    basicData = basic,
                    valueData = value,
                    optionsData = options
                )
            }
        }?.let {
            // Sorting by basicData.id gives the struct members a fixed ascending order, whatever
            // order the properties map iterates in.
            StructTypeData(
                propertyList = it.sortedBy { item -> item.basicData.id }
            )
        }
    } else null

    // For entity types 1 and 7, entityId is the property id parsed as a Long; for example, type 7
    // with property id "23" gives 23. All other types use this detail's own id. An unknown
    // datapoint type falls back to ENUM.
    return DeviceConditionData(
        devId = devId,
        dpDataType = DatapointType.getByValue(property?.property?.type) ?: DatapointType.DATAPOINT_TYPE_ENUM,
        entityId = if (CONDITION_DEVICE_LIST.contains(entityType)) property.id.toLong() else id,
        entityName = entityName,
        entityIcon = newIcon ?: "",
        entityType = entityType,
        condCalExtraInfo = condCalExtraInfo,
        condDicList = list,
        mcGroups = mcGroups,
        structValue = structType,
        jumpUrl = jumpUrl,
        code = property.code,
        valueData = valueTypeData
    )
}

/**
 * Fills deviceActionDetailBean.deviceActionDataList from the data points and may set hasEdit when
 * saved action values match. It also writes defaultValue back onto the data-point objects it
 * reads.
 */
private fun transferDeviceDp(
    actionDeviceDataPointList: List<ActionDeviceDataPointDetail>,
    sceneAction: SceneAction?,
    deviceActionDetailBean: DeviceActionDetailBean,
    togglePreFilter: () -> Boolean,
) {
    val deviceActionDataList = ArrayList<DeviceActionData>()
    // A functionType that is neither COMMON nor LIGHT adds nothing, and the bean ends up with an
    // empty list.
    when (deviceActionDetailBean.functionType) {
        DpCodeType.FUNCTION_TYPE_COMMON.type -> {
            // A common function shows only its first data point. The list is non-empty when
            // reached through mapToDeviceActionData, because of that function's early return.
            val deviceDataPoint = actionDeviceDataPointList[0]
            // A non-editable first point produces no entry, so the bean's list stays empty.
            if (deviceDataPoint.isEditable) {
                val deviceActionData = DeviceActionData(
                    deviceDataPoint.id,
                    deviceDataPoint.dpName,
                    deviceDataPoint.dpId,
                    deviceDataPoint.isEditable,
                    deviceDataPoint.stepHighDpProperty,
                    deviceDataPoint.stepLowDpProperty
                )
                deviceActionData.dpCode = deviceDataPoint.dpCode

                //这里判断数据合法  不合法设置默认值为null
                if (sceneAction == null) {
                    // Without a saved action, the data point's default is cleared, so no option or
                    // number is preselected from it.
                    deviceDataPoint.defaultValue = null
                } else {
                    val executorProperty = sceneAction.executorProperty
                    if (executorProperty != null) {
                        // For advanced light abilities, dpId is taken from the first advanced
                        // function whose first data point's dpId is a key of executorProperty.
                        // Map.contains checks keys. If no function matches, dpId is null and the
                        // lookup below uses the key "null".
                        val dpId = if (deviceActionDetailBean.isLightAdvancedAbilityAction) {
                            deviceActionDetailBean.advancedFunctions?.find {
                                executorProperty.contains(
                                    it.dataPoints?.find { true }?.dpId.toString()
                                )
                            }?.dataPoints?.find { true }?.dpId
                        } else {
                            deviceDataPoint.dpId
                        }
                        // The saved value is accepted only when executorProperty has exactly one
                        // entry and its key is this dpId. For example, {"20": true} with dpId 20
                        // sets defaultValue to true and sets hasEdit, while {"20": true, "21": 50}
                        // changes nothing.
                        if (executorProperty.size == 1 && executorProperty.containsKey(dpId.toString())) {
                            deviceDataPoint.defaultValue = executorProperty[dpId.toString()]
                            deviceActionDetailBean.hasEdit = true
                        }
                    }
                }
                // The type comes from the "type" key of dpProperty. An unknown type becomes
                // STRING, and a parse failure is logged and also becomes STRING. After that, any
                // type whose ordinal in DatapointType is 5 or higher is turned into STRING as
                // well.
                deviceActionData.datapointType = try {
                    val tmpJson = JSON.parseObject(
                        deviceDataPoint.dpProperty,
                        object :
                            TypeReference<LinkedHashMap<String, Any?>>() {}) as LinkedHashMap
                    DatapointType.getByValue(tmpJson["type"]?.toString())
                        ?: DatapointType.DATAPOINT_TYPE_STRING
                } catch (e: Exception) {
                    L.e("DTOMap", "dpProperty parseObject failed.")
                    DatapointType.DATAPOINT_TYPE_STRING
                }.run { if (this.ordinal >= 5) DatapointType.DATAPOINT_TYPE_STRING else this }
                // VALUE points get numeric range data parsed from dpProperty, or a default
                // DpValueTypeData when dpProperty is null or empty.
                if (deviceActionData.datapointType == DatapointType.DATAPOINT_TYPE_VALUE) {
                    deviceActionData.dpValueType =
                        DeviceUtils.getDeviceDpValueType(
                            deviceActionDetailBean.entityId,
                            deviceDataPoint.dpId
                        )
                    val dpValueTypeData = run {
                        if (deviceDataPoint.dpProperty.isNullOrEmpty()) {
                            DpValueTypeData()
                        } else {
                            JSON.parseObject(
                                deviceDataPoint.dpProperty,
                                DpValueTypeData::class.java
                            )
                        }
                    }
                    // The saved default is read through its string form as an Int; text that is
                    // not an integer makes toInt throw. With no default, the range minimum is
                    // used.
                    dpValueTypeData.currentValueKey =
                        deviceDataPoint.defaultValue?.toString()?.toInt() ?: dpValueTypeData.min
                    deviceActionData.dpValueTypeData = dpValueTypeData
                } else if (deviceActionData.datapointType != DatapointType.DATAPOINT_TYPE_STRUCT &&
                    deviceActionData.datapointType != DatapointType.DATAPOINT_TYPE_ARRAY
                ) {
                    // Every remaining type except STRUCT and ARRAY is shown as a choice list built
                    // from valueRangeJson. A null range gives an empty list.
                    val dpEnumTypeData = DpEnumTypeData()
                    //因为是普通功能点，直接获取第一个进行显示
                    val valueRangeList =
                        if (deviceDataPoint.valueRangeJson == null) {
                            JSONArray()
                        } else {
                            JSON.parse(deviceDataPoint.valueRangeJson) as JSONArray
                        }
                    val list = ArrayList<String>()
                    val listKey = ArrayList<Any>()
                    //赋值默认选中索引
                    valueRangeList.forEachIndexed { index, it ->
                        if (togglePreFilter()) {
                            //进一步过滤云端下发的不支持的和认为不好理解的选项
                            val value = TextUtils.equals((it as JSONArray).get(0).toString(), "toggle")
                            // When the filter is on, "toggle" options are dropped. currentIndex
                            // is the position in value, so skipped entries are not counted. For
                            // example, with [toggle, on, off] and default "on", currentIndex
                            // becomes 0, where "on" sits in value.
                            if (value) return@forEachIndexed
                        }
                        val jsonArray = it as JSONArray
                        // The label at index 1 is what is displayed, and the key at index 0 is
                        // kept at the same position. That way value[i] and valueKey[i] always
                        // describe the same option.
                        list.add(jsonArray.get(1).toString())
                        listKey.add(jsonArray.get(0))
                        //默认值
                        val value = deviceDataPoint.defaultValue
                        if (value != null && TextUtils.equals(
                                value.toString(),
                                jsonArray.get(0).toString()
                            )
                        ) {
                            // The index is taken after adding, so it points at this option. If
                            // several keys match, the last one wins; if none match, currentIndex
                            // keeps DpEnumTypeData's own default.
                            dpEnumTypeData.currentIndex = list.size - 1
                        }
                    }
                    dpEnumTypeData.value = list
                    dpEnumTypeData.valueKey = listKey
                    deviceActionData.dpEnumTypeData =
                        dpEnumTypeData
                }
                // This checks a second shape of saved action, with a "dpId" entry naming this
                // point. The id is compared both as a number and as a string because the map holds
                // Any values. A match sets hasEdit even when neither step nor type is present.
                if (sceneAction != null) {
                    val executorProperty = sceneAction.executorProperty
                    if (executorProperty != null &&
                        executorProperty.containsKey("dpId") &&
                        (executorProperty["dpId"] == deviceDataPoint.dpId || executorProperty["dpId"] == deviceDataPoint.dpId.toString())
                    ) {
                        if (executorProperty.containsKey("step")) {
                            // The step is read through its string form as an Int, so it may be
                            // stored either as a number or as numeric text.
                            deviceActionData.step =
                                executorProperty["step"].toString().toInt()
                        }
                        if (executorProperty.containsKey("type")) {
                            deviceActionData.type =
                                executorProperty["type"].toString()
                        }
                        deviceActionDetailBean.hasEdit = true
                    }
                }
                deviceActionDataList.add(deviceActionData)
            }
        }
        // Every light data point gets an entry, whether it is editable or not.
        DpCodeType.FUNCTION_TYPE_LIGHT.type -> {
            for (deviceDataPoint in actionDeviceDataPointList) {
                val deviceActionData = DeviceActionData(
                    deviceDataPoint.id,
                    deviceDataPoint.dpName,
                    deviceDataPoint.dpId,
                    deviceDataPoint.isEditable,
                    deviceDataPoint.stepHighDpProperty,
                    deviceDataPoint.stepLowDpProperty
                )
                // An unrecognised valueType maps to LIGHT_TYPE_NULL rather than null.
                deviceActionData.lightType =
                    LightType.getValueTypeByValue(deviceDataPoint.valueType) ?: LightType.LIGHT_TYPE_NULL
                val dpValueTypeData = run {
                    if (deviceDataPoint.dpProperty.isNullOrEmpty()) {
                        DpValueTypeData()
                    } else {
                        JSON.parseObject(deviceDataPoint.dpProperty, DpValueTypeData::class.java)
                    }
                }
                if (deviceDataPoint.isEditable) {
                    if (sceneAction != null) {
                        val executorProperty = sceneAction.executorProperty
                        if (executorProperty != null &&
                            executorProperty.containsKey(deviceDataPoint.dpId.toString())
                        ) {
                            // Brightness and temperature values are numeric ranges, so they are
                            // stored as Int. Any other light value keeps its string form.
                            dpValueTypeData.currentValueKey =
                                if (TextUtils.equals(
                                        deviceDataPoint.valueType,
                                        LightType.LIGHT_TYPE_BRIGHT.type
                                    ) ||
                                    TextUtils.equals(
                                        deviceDataPoint.valueType,
                                        LightType.LIGHT_TYPE_TEMP.type
                                    )
                                ) {
                                    //亮度范围是数字
                                    executorProperty[deviceDataPoint.dpId.toString()].toString()
                                        .toInt()
                                } else {
                                    executorProperty[deviceDataPoint.dpId.toString()].toString()
                                }
                            // In this branch hasEdit is set only when extraProperty has an "rgba"
                            // key. Matching the dpId, step or type alone does not set it.
                            val extraProperty = sceneAction.extraProperty
                            extraProperty?.let {
                                if (extraProperty.containsKey("rgba")) {
                                    deviceActionDetailBean.hasEdit = true
                                }
                            }
                            if (executorProperty.containsKey("step")) {
                                deviceActionData.step =
                                    executorProperty["step"].toString()
                                        .toInt()
                            }
                            if (executorProperty.containsKey("type")) {
                                deviceActionData.type =
                                    executorProperty["type"].toString()
                            }
                        }
                    }
                } else {
                    // Non-editable light points always show the data point's default value,
                    // whatever the saved action holds.
                    dpValueTypeData.currentValueKey = deviceDataPoint.defaultValue
                }
                deviceActionData.dpValueTypeData =
                    dpValueTypeData
                deviceActionDataList.add(deviceActionData)
            }
        }
    }
    // The list is assigned in every case, so the bean always ends with a list, possibly empty,
    // even for an unhandled functionType.
    deviceActionDetailBean.deviceActionDataList =
        deviceActionDataList
}
