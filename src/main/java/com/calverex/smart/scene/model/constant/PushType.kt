/*
 * Maps each notification channel, app message, phone call or SMS, to its service identifier
 * string.
 */
package com.calverex.smart.scene.model.constant

/**
 * 推送方式
 */
enum class PushType(val type: String) {

    /**
     * 手机消息推送
     */
    PUSH_TYPE_MESSAGE("personal_push_message_service"),

    /**
     * 电话推送
     */
    PUSH_TYPE_MOBILE("personal_push_call_service"),

    /**
     * 短信推送
     */
    PUSH_TYPE_SMS("personal_push_sms_service");

    @Suppress("MemberVisibilityCanBePrivate")
    companion object {
        @JvmStatic
        fun getByValue(type: String?): PushType? {
            // Matching needs the full identifier exactly; a short form like "sms" or null returns
            // null.
            return values().firstOrNull { it.type == type }
        }
    }

}
