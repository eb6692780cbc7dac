/*
 * Marks whether control applies to all devices, coded 0 or 1.
 */
package com.calverex.smart.scene.model.constant

/**
 * 控制全部设备类型
 */
enum class PanelType {

    /**
     * 0:非全部设备
     */
    NOT_ALL_DEVICES,

    /**
     * 1：全部设备
     */
    ALL_DEVICES;

    @Suppress("MemberVisibilityCanBePrivate")
    companion object {
        @JvmStatic
        fun getByValue(type: Int?): PanelType? {
            // Codes are ordinals, so 0 gives NOT_ALL_DEVICES and 1 gives ALL_DEVICES; reordering
            // the constants changes the mapping.
            return values().firstOrNull { type != null && it.ordinal == type }
        }
    }

}
