/*
 * Requests a device's file list. It registers the result callback in filesResultCallbackMap under
 * cancelFilesMutex before sending the request data with a 10-second limit, so the callback is in
 * place before any reply. If the send fails, the shared BLE error handler gets the same map and
 * mutex along with codes 16008 and 16002.
 */
package com.calverex.sdk.device.filetrans

import com.calverex.smart.home.sdk.callback.IThingResultCallback
import com.calverex.smart.sdk.device.filetrans.FileInfoModel
import java.io.IOException

/**
 * 获取设备文件列表
 */
private suspend fun getDeviceFilesList(
    devId: String,
    resultCallback: IThingResultCallback<List<FileInfoModel>>,
    data: ByteArray
) {
    // 注册文件列表回调
    FileTransfer.callRegisterCallback(
        FileTransfer.INSTANCE,
        FileTransfer.filesResultCallbackMap,
        FileTransfer.cancelFilesMutex,
        devId,
        resultCallback
    )

    val sendResult = FileTransfer.callPublishTransparentData(
        FileTransfer.INSTANCE,
        devId,
        data,
        10_000L
    )

    // Only an IOException with exactly this message sets isTimeout; any other failure is reported
    // as not a timeout.
    sendResult.onFailure { error ->
        // 处理 BLE 错误
        FileTransfer.callHandleBleError(
            FileTransfer.INSTANCE, devId,
            "16008",
            "16002",
            FileTransfer.cancelFilesMutex,
            FileTransfer.filesResultCallbackMap,
            resultCallback,
            isTimeout = error is IOException && error.message == "BLE send timeout"
        )
    }
}
