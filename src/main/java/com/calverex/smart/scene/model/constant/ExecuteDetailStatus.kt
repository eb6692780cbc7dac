/*
 * Lists per-item execution states with their integer codes from -1 to 3, plus a lookup from a
 * nullable code.
 */
package com.calverex.smart.scene.model.constant

/**
 * 执行状态
 */
enum class ExecuteDetailStatus(val value: Int) {

    /**
     * -1 默认状态
     */
    EXECUTE_STATUS_DEFAULT(-1),

    /**
     * 0 执行的时候返回的失败状态
     */
    EXECUTE_STATUS_FAILURE(0),

    /**
     * 1 当前状态查询的时候返回成功的状态
     */
    EXECUTE_STATUS_SUCCESS(1),

    /**
     * 2 执行过程中的等待状态，进度查询的时候返回的等待状态
     */
    EXECUTE_STATUS_WAITING(2),

    /**
     * 3 当前状态查询的时候返回没有响应（只在没有任何string和null的时候返回该状态，如果有别的状态，则该状态无效）
     */
    EXECUTE_STATUS_NO_RESPONSE(3);

    @Suppress("MemberVisibilityCanBePrivate")
    companion object {
        @JvmStatic
        fun getByValue(type: Int?): ExecuteDetailStatus? {
            // A null code or an unlisted one such as 4 returns null, not the -1 default entry.
            return values().firstOrNull { type != null && it.value == type }
        }
    }
}
