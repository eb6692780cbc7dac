/*
 * Separates manually started scenes, code 1, from automations with conditions, code 2.
 */
package com.calverex.smart.scene.model.constant

/**
 * 场景类型
 */
enum class SceneType(val type: Int) {
    /**
     * 1 手动启动的场景
     */
    SCENE_TYPE_MANUAL(1),

    /**
     * 2 自动启动的场景(带条件的场景)
     */
    SCENE_TYPE_AUTOMATION(2);

    @Suppress("MemberVisibilityCanBePrivate")
    companion object {
        @JvmStatic
        fun getByValue(type: Int?): SceneType? {
            // Code 0, any other value or null returns null.
            return values().firstOrNull { type != null && it.type == type }
        }
    }
}
