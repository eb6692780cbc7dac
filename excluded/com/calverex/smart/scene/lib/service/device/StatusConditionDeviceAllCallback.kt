/*
 * Connects a network listener returning id strings to a scene callback of device beans. Success
 * maps every id through DeviceUtil.getDevice in order, and failure relays the response's error
 * code and message.
 */
package com.calverex.smart.scene.lib.service.device

import com.calverex.smart.android.network.Business
import com.calverex.smart.android.network.http.BusinessResponse
import com.calverex.smart.scene.api.IResultCallback
import com.calverex.smart.scene.lib.util.DeviceUtil
import com.calverex.smart.sdk.bean.DeviceBean

class StatusConditionDeviceAllCallback(
    private val callback: IResultCallback<List<DeviceBean>>?
) : Business.ResultListener<ArrayList<String>> {

    override fun onFailure(
        response: BusinessResponse?,
        data: ArrayList<String>?,
        message: String?
    ) {
        // If response is null, both arguments are null.
        callback?.onError(response?.errorCode, response?.errorMsg)
    }

    override fun onSuccess(
        response: BusinessResponse?,
        data: java.util.ArrayList<String>?,
        message: String?
    ) {
        // Null data arrives as null, not as an empty list, and a null callback skips the call.
        callback?.onSuccess(
            data?.map { DeviceUtil.getDevice(it) }
        )
    }
}
