/*
 * Stores a device's delete-file result callback in delCallbackMap, guarded by cancelDelFileMutex.
 * removeDeleteFileCallbacks removes this device's entry from the same map under the same mutex.
 */
package com.calverex.sdk.device.filetrans

import com.calverex.smart.home.sdk.callback.IThingResultCallback
import com.calverex.smart.sdk.device.filetrans.FileResponse

/**
 * 注册文件删除callback
 */
private suspend fun registerDeleteFileCallback(
    devId: String,
    resultCallback: IThingResultCallback<List<FileResponse>>
) {
    FileTransfer.callRegisterCallback(
        FileTransfer.INSTANCE,
        FileTransfer.delCallbackMap,
        FileTransfer.cancelDelFileMutex,
        devId,
        resultCallback
    )
}
