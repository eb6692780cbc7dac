package com.calverex.sdk.device.filetrans

import com.calverex.sdk.ble.core.blemesh.BleMeshLogger
import com.calverex.sdk.device.ErrorMessageResolver
import com.calverex.smart.home.sdk.callback.IThingResultCallback
import kotlinx.coroutines.sync.Mutex

/**
 * 清理 callbackMap，并回调错误结果。
 *
 * @param callbackMap 用于 devId 回调的 map
 * @param callbackMapMutex 保护 callbackMap 的 mutex
 * @param deviceId 设备 ID
 * @param isTimeout 是否发生超时
 * @param errorType 超时时使用的错误码（由调用方传入）
 * @param errorCode 非超时时使用的错误码
 * @param resultCallback 最终通知的回调
 */
private suspend fun <T> cleanUpBleError(
    callbackMap: MutableMap<String, Any>,
    callbackMapMutex: Mutex,
    deviceId: String,
    isTimeout: Boolean,
    errorType: String,
    errorCode: String,
    resultCallback: IThingResultCallback<T>
) {
    // 移除回调
    FileTransfer.callRemoveCallback(FileTransfer.INSTANCE, callbackMap, callbackMapMutex, deviceId)

    // errorType is used only on timeout and errorCode in every other case; for example, the
    // file-list path yields 16008 on timeout and 16002 otherwise.
    val finalErrorCode = if (isTimeout) errorType else errorCode
    // The message is resolved from the final code, so the log and the callback show the same text.
    val errorMessage = ErrorMessageResolver().resolveMessage(finalErrorCode)
    // The callback is removed before onError, so later device replies for this deviceId no longer
    // reach resultCallback.
    BleMeshLogger.appendAndLogError(
        StringBuilder("Handling BLE error for device ").append(deviceId).append(": errorCode=")
            .append(finalErrorCode).append(", errorMessage="),
        errorMessage,
        "ThingFileTransfer"
    )
    // 回调错误
    resultCallback.onError(
        finalErrorCode,
        ErrorMessageResolver().resolveMessage(finalErrorCode)
    )
}
