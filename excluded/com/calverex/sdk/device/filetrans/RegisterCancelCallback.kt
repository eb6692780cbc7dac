package com.calverex.sdk.device.filetrans

import com.calverex.smart.home.sdk.callback.IThingResultCallback
import com.calverex.smart.sdk.device.filetrans.FileResponse

/**
 * 注册取消回调
 *
 * 将结果回调注册到取消回调列表中
 *
 * @param devId 设备 ID
 * @param resultCallback 结果回调，用于接收取消操作的结果
 */
suspend fun registerCancelCallback(devId: String, resultCallback: IThingResultCallback<List<FileResponse>>) {
    // Registration goes through cancelMutex, the same lock stopTransportBleFiles uses for
    // cancelCallbacks.
    callRegisterCallback(cancelCallbacks, cancelMutex, devId, resultCallback)
}
