/*
 * Holds one device datapoint as a scene condition: its identity, type, name, icon and possible
 * values, either as a single value description or as a list of options. Ten properties come from
 * the primary constructor; four more (structTypeData, jumpUrl, datapointCode, capability) live in
 * the class body and are filled by the longer secondary constructors or by later assignment.
 * Data-class equals, hashCode and toString cover only primary-constructor properties, so all three
 * are overridden here to include the body properties too.
 */
package com.calverex.smart.scene.model.device

import com.calverex.smart.scene.model.condition.ConditionExtraInfo
import com.calverex.smart.scene.model.condition.NewMCGroup
import com.calverex.smart.scene.model.constant.DatapointType

/**
 * 设备状态数据
 */
data class DeviceConditionData(
    //设备的devId
    val deviceId: String,
    //设备状态的类型
    val datapointType: DatapointType,
    //设备状态的ID
    val datapointId: Long,
    //设备状态的名称
    val datapointName: String,
    //设备状态的图标
    val deviceIcon: String,
    //value类的数据类型
    val valueTypeData: ValueTypeData?,
    //list和string类的数据类型
    val otherTypeData: List<OtherTypeData>?,
    //实体类状态
    var entityType: Int?,
    //额外信息
    var extraInfo: ConditionExtraInfo?,
    //多控聚合设备
    var mcGroups: List<NewMCGroup>?
)
{
    //结构类设备状态
    var structTypeData: StructTypeData? = null
    //跳转地址
    var jumpUrl: String? = null
    //数据点对应的code
    var datapointCode: String? = null
    //datapointCode对应的capability
    var capability: String? = null

    /**
     * Leaves mcGroups and all four body properties null; copy() on any instance is also built from
     * the primary constructor only, so the copy starts with those four at null.
     */
    constructor(
        deviceId: String,
        datapointType: DatapointType,
        datapointId: Long,
        datapointName: String,
        deviceIcon: String,
        valueTypeData: ValueTypeData?,
        otherTypeData: List<OtherTypeData>?,
        entityType: Int?,
        extraInfo: ConditionExtraInfo?
    ) : this(
        deviceId, datapointType, datapointId, datapointName, deviceIcon, valueTypeData, otherTypeData, entityType,
        extraInfo, null
    )

    constructor(
        deviceId: String,
        datapointType: DatapointType,
        datapointId: Long,
        datapointName: String,
        deviceIcon: String,
        valueTypeData: ValueTypeData?,
        otherTypeData: List<OtherTypeData>?,
        entityType: Int?,
        extraInfo: ConditionExtraInfo?,
        mcGroups: List<NewMCGroup>?,
        structTypeData: StructTypeData?,
        jumpUrl: String?
    ) : this(
        deviceId, datapointType, datapointId, datapointName, deviceIcon, valueTypeData, otherTypeData, entityType,
        extraInfo, mcGroups
    ) {
        // Runs after the primary constructor and the body initializers, so these assignments
        // replace the null defaults; datapointCode and capability stay null with this constructor.
        this.structTypeData = structTypeData
        this.jumpUrl = jumpUrl
    }

    constructor(
        deviceId: String,
        datapointType: DatapointType,
        datapointId: Long,
        datapointName: String,
        deviceIcon: String,
        valueTypeData: ValueTypeData?,
        otherTypeData: List<OtherTypeData>?,
        entityType: Int?,
        extraInfo: ConditionExtraInfo?,
        mcGroups: List<NewMCGroup>?,
        structTypeData: StructTypeData?,
        jumpUrl: String?,
        datapointCode: String?,
        capability: String?
    ) : this(
        deviceId, datapointType, datapointId, datapointName, deviceIcon, valueTypeData, otherTypeData, entityType,
        extraInfo, mcGroups
    ) {
        this.structTypeData = structTypeData
        this.jumpUrl = jumpUrl
        // Only this constructor sets all fourteen properties at creation; the other paths need
        // these two assigned afterwards.
        this.datapointCode = datapointCode
        this.capability = capability
    }

    //比较时也包含构造函数之外的属性
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // The class is final, so this check accepts only DeviceConditionData instances; equal
        // objects must then match on every one of the fourteen properties, including the body ones
        // below.
        if (other !is DeviceConditionData) return false
        if (deviceId != other.deviceId) return false
        if (datapointType != other.datapointType) return false
        if (datapointId != other.datapointId) return false
        if (datapointName != other.datapointName) return false
        if (deviceIcon != other.deviceIcon) return false
        if (valueTypeData != other.valueTypeData) return false
        if (otherTypeData != other.otherTypeData) return false
        if (entityType != other.entityType) return false
        if (extraInfo != other.extraInfo) return false
        if (mcGroups != other.mcGroups) return false
        if (jumpUrl != other.jumpUrl) return false
        if (structTypeData != other.structTypeData) return false
        if (datapointCode != other.datapointCode) return false
        if (capability != other.capability) return false
        return true
    }

    /**
     * Folds the same fourteen properties as equals, so equal objects get equal hashes; each step
     * multiplies by 31 with silent Int overflow and adds the next hash, with null counting as 0.
     */
    override fun hashCode(): Int {
        var result = deviceId.hashCode()
        result = 31 * result + datapointType.hashCode()
        result = 31 * result + datapointId.hashCode()
        result = 31 * result + datapointName.hashCode()
        result = 31 * result + deviceIcon.hashCode()
        result = 31 * result + (valueTypeData?.hashCode() ?: 0)
        result = 31 * result + (otherTypeData?.hashCode() ?: 0)
        // An Int is its own hash, so entityType 5 adds 5 and null adds 0.
        result = 31 * result + (entityType ?: 0)
        result = 31 * result + (extraInfo?.hashCode() ?: 0)
        result = 31 * result + (mcGroups?.hashCode() ?: 0)
        result = 31 * result + (jumpUrl?.hashCode() ?: 0)
        result = 31 * result + (structTypeData?.hashCode() ?: 0)
        result = 31 * result + (datapointCode?.hashCode() ?: 0)
        result = 31 * result + (capability?.hashCode() ?: 0)
        return result
    }

    /**
     * Lists all fourteen properties, with datapointCode and capability placed right after
     * datapointId rather than in declaration order; only the non-null String fields are wrapped in
     * quotes.
     */
    override fun toString(): String {
        return "DeviceConditionData(deviceId='$deviceId', datapointType=$datapointType, datapointId=$datapointId, datapointCode=$datapointCode, capability=$capability, datapointName='$datapointName', deviceIcon='$deviceIcon', valueTypeData=$valueTypeData, otherTypeData=$otherTypeData, entityType=$entityType, extraInfo=$extraInfo, mcGroups=$mcGroups, jumpUrl=$jumpUrl, structTypeData=$structTypeData)"
    }
}
