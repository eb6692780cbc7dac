/*
 * Clears a device's entry in delCallbackMap under cancelDelFileMutex, undoing
 * registerDeleteFileCallback.
 */
package com.calverex.sdk.device.filetrans

/**
 * 删除文件回调移除
 */
private suspend fun removeDeleteFileCallbacks(devId: String) {
    FileTransfer.callRemoveCallback(
        FileTransfer.INSTANCE,
        FileTransfer.delCallbackMap,
        FileTransfer.cancelDelFileMutex,
        devId
    )
}
