/*
 * Gives a scene's validity state, from normal through invalid, offline or removed devices, to
 * exception, as integer codes 0 to 4.
 */
package com.calverex.smart.scene.model.constant

/**
 * 当前场景的有效状态
 */
enum class SceneStatusType(val type: Int) {

    /**
     * 场景正常
     */
    SCENE_STATE_NORMAL(0),

    /**
     * 场景无效
     */
    SCENE_STATE_INVALID(1),

    /**
     * 存在离线设备
     */
    SCENE_STATE_HAS_OFFLINE(2),

    /**
     * 存在被删除设备
     */
    SCENE_STATE_HAS_REMOVED(3),

    /**
     * 场景异常
     */
    SCENE_STATE_EXCEPTION(4);
    @Suppress("MemberVisibilityCanBePrivate")
    companion object {
        @JvmStatic
        fun getByValue(type: Int?): SceneStatusType? {
            // Null or codes outside 0 to 4 return null.
            return values().firstOrNull { type != null && it.type == type }
        }
    }
}
