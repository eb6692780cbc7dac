/*
 * Maps the string type names of device data points to enum constants, with a reverse lookup from
 * the raw name.
 */
package com.calverex.smart.scene.model.constant

/**
 * DPS类型
 */
enum class DatapointType(val type: String) {

    /*
     * 数值类型(value)
     */
    DATAPOINT_TYPE_VALUE("value"),

    /**
     * 布尔类型(bool)
     */
    DATAPOINT_TYPE_BOOLEAN("bool"),

    /**
     * 枚举类型(enum)
     */
    DATAPOINT_TYPE_ENUM("enum"),

    /**
     * 透传类型(raw)
     */
    DATAPOINT_TYPE_RAW("raw"),

    /**
     * 字符串类型
     */
    DATAPOINT_TYPE_STRING("string"),

    /**
     * 结构体对象类型
     */
    DATAPOINT_TYPE_STRUCT("struct"),

    /**
     * 数组类型
     */
    DATAPOINT_TYPE_ARRAY("array");

    @Suppress("MemberVisibilityCanBePrivate")
    companion object {
        @JvmStatic
        fun getByValue(type: String?): DatapointType? {
            // Comparison is exact and case-sensitive, so "Bool" or a null name returns null; the
            // first constant with an equal name wins.
            return values().firstOrNull {
                it.type == type
            }
        }
    }
}
