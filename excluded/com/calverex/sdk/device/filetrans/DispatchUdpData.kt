package com.calverex.sdk.device.filetrans

/**
 * 分发接收到的 UDP 数据
 *
 * @param data 接收到的数据（字节数组）
 */
suspend fun dispatchUdpData(data: ByteArray) {
    // The response is dispatched against the shared devId.
    callDispatchResponse(data, devId)
}
