package com.renlaro.android.hholove.plugins.videotranscoder

/**
 * Small tolerant coercion helpers that turn loosely typed numeric values into [Float] or [Long].
 */
internal object BurnInDataParser {
    /**
     * Returns null for null or non-numeric input; a Long beyond 2^24 can lose precision as a
     * Float.
     */
    @JvmStatic
    fun parseFloat(value: Any?): Float? = when (value) {
        is Float -> value
        is Double -> value.toFloat()
        is Int -> value.toFloat()
        is Long -> value.toFloat()
        is Number -> value.toFloat()
        else -> null
    }

    /**
     * Float and Double are truncated toward zero, so 2.9 gives 2 and -2.9 gives -2; NaN gives 0.
     */
    @JvmStatic
    fun parseLong(value: Any?): Long? = when (value) {
        is Long -> value
        is Int -> value.toLong()
        is Float -> value.toLong()
        is Double -> value.toLong()
        is Number -> value.toLong()
        else -> null
    }
}
