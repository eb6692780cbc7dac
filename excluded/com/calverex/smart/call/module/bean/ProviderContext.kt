package com.calverex.smart.call.module.bean

import com.calverex.smart.call.module.api.message.ICallMessageHandlerProvider
import com.calverex.smart.call.module.api.ui.ICallInterfaceProvider
import com.calverex.smart.call.module.message.CenterControlMessageHandlerProvider

/**
 * 通话模块的提供者上下文
 * @param messageHandlerProvider 消息处理器提供者
 * @param interfaceProvider 通话界面提供者
 */
data class ProviderContext(
    val messageHandlerProvider: ICallMessageHandlerProvider = CenterControlMessageHandlerProvider(),
    val interfaceProvider: ICallInterfaceProvider
)
