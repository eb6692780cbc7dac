/*
 * Lists the weather condition kinds a scene can use, each keyed by a string name, with a lookup by
 * name and a subset that needs a value picked next.
 */
package com.calverex.smart.scene.model.constant

/**
 * 天气类型
 */
enum class WeatherType(val type: String) {

    /**
     * 温度
     */
    WEATHER_TYPE_TEMP("temp"),

    /**
     * 湿度
     */
    WEATHER_TYPE_HUMIDITY("humidity"),

    /**
     * 天气
     */
    WEATHER_TYPE_CONDITION("condition"),

    /**
     * PM2.5
     */
    WEATHER_TYPE_PM("pm25"),

    /**
     * AQI指数
     */
    WEATHER_TYPE_AQI("aqi"),

    /**
     * 日出日落
     */
    WEATHER_TYPE_SUN("sunsetrise"),

    /**
     * 风速
     */
    WEATHER_TYPE_WIND("windSpeed"),

    /**
     * 日出日落延时
     */
    WEATHER_TYPE_SUN_TIMER("sunsetriseTimer");

    @Suppress("MemberVisibilityCanBePrivate")
    companion object {
        @JvmStatic
        fun getByType(type: String?): WeatherType? {
            // Unlike its siblings this lookup is named getByType; it compares names exactly, so
            // "Temp" or null returns null.
            return values().firstOrNull { it.type == type }
        }

        /**
         * 需要在下一步选择状态值的
         */
        val valueTypeArray = arrayOf(WEATHER_TYPE_TEMP, WEATHER_TYPE_WIND)
    }
}
