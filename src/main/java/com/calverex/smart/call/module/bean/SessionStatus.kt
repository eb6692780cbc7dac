package com.calverex.smart.call.module.bean

/**
 *
 * 会话状态
 * @param status 状态
 *
 */
data class SessionStatus(val status: String? = null)
