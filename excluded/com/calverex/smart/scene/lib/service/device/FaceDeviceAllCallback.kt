/*
 * Turns a network result of id strings into the device list the scene callback wants, resolving
 * each id with DeviceUtil.getDevice in the order received. Failures pass along the response's
 * error code and message unchanged.
 */
package com.calverex.smart.scene.lib.service.device

import com.calverex.smart.android.network.Business
import com.calverex.smart.android.network.http.BusinessResponse
import com.calverex.smart.scene.api.IResultCallback
import com.calverex.smart.scene.lib.util.DeviceUtil
import com.calverex.smart.sdk.bean.DeviceBean

class FaceDeviceAllCallback(
    private val callback: IResultCallback<List<DeviceBean>>?
) : Business.ResultListener<ArrayList<String>> {

    override fun onFailure(
        response: BusinessResponse?,
        data: ArrayList<String>?,
        message: String?
    ) {
        // With a null response, onError gets two nulls.
        callback?.onError(response?.errorCode, response?.errorMsg)
    }

    override fun onSuccess(
        response: BusinessResponse?,
        data: ArrayList<String>?,
        message: String?
    ) {
        // Null data is delivered as null, not as an empty list.
        callback?.onSuccess(
            data?.map { DeviceUtil.getDevice(it) }
        )
    }
}
