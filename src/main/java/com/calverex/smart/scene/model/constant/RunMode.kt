/*
 * Names where a scene runs, locally or in the cloud, by the strings "local" and "cloud".
 */
package com.calverex.smart.scene.model.constant

/**
 *  执行方式
 */
enum class RunMode(val mode: String) {

    /**
     * 本地执行
     */
    LOCAL("local"),

    /**
     * 云端执行
     */
    CLOUD("cloud");

    @Suppress("MemberVisibilityCanBePrivate")
    companion object {
        @JvmStatic
        fun getByValue(mode: String?): RunMode? {
            // Any other string, including null, yields null.
            return values().firstOrNull { it.mode == mode }
        }
    }

}
