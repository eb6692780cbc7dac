/*
 * Encodes an overall execution outcome as 0 for all failed, 1 for all succeeded and 2 for partial
 * success.
 */
package com.calverex.smart.scene.model.constant

/**
 * 执行结果
 */
enum class ExecuteResult(val value: Int) {

    /**
     * 0 全失败
     */
    EXECUTE_RESULT_FAILURE(0),

    /**
     * 1 全成功
     */
    EXECUTE_RESULT_SUCCESS(1),

    /**
     * 2 部分成功
     */
    EXECUTE_RESULT_PART_SUCCESS(2);

    @Suppress("MemberVisibilityCanBePrivate")
    companion object {
        @JvmStatic
        fun getByValue(type: Int?): ExecuteResult? {
            // Unknown or null codes return null.
            return values().firstOrNull { type != null && it.value == type }
        }
    }

}
