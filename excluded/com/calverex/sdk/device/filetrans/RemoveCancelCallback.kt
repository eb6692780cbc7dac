package com.calverex.sdk.device.filetrans

/**
 * 移除取消回调
 *
 * 从回调列表中移除指定的取消回调
 *
 * @param devId 设备 ID
 */
suspend fun removeCancelCallback(devId: String) {
    // Removal goes through cancelMutex, the lock that also guards registration.
    callRemoveCallback(cancelCallbacks, cancelMutex, devId)
}
