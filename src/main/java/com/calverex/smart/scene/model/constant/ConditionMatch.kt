/*
 * Defines how a scene's trigger conditions combine, keyed by the integer codes 1 and 2.
 */
package com.calverex.smart.scene.model.constant

/**
 * 触发条件匹配类型
 */
enum class ConditionMatch(val type: Int) {

    /**
     * 1：或 满足任意一个触发场景
     */
    MATCH_TYPE_OR(1),

    /**
     * 2：并 所有的触发条件都满足才会触发场景
     */
    MATCH_TYPE_AND(2);

    @Suppress("MemberVisibilityCanBePrivate")
    companion object {
        @JvmStatic
        fun getByValue(type: Int?): ConditionMatch? {
            // A null or unlisted code matches no entry and yields null.
            return values().firstOrNull { it.type == type }
        }
    }

}
