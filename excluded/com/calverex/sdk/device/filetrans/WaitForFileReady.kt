/*
 * Registers a FileReadyCallback under devId, so the device's ready reply continues the upload
 * through that callback.
 */
package com.calverex.sdk.device.filetrans

import com.calverex.smart.sdk.device.filetrans.FileInfoModel

/**
 * 等待文件准备就绪
 *
 * 注册传输准备回调，等待设备端准备好接收文件
 *
 * @param fileInfo 文件信息模型
 */
suspend fun waitForFileReady(fileInfo: FileInfoModel) {
    callRegisterCallback(
        transferReadyCallbacks,
        transferReadyMutex,
        devId,
        FileReadyCallback(fileInfo)
    )
}
