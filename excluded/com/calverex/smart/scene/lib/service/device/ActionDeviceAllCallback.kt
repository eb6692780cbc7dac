/*
 * Adapts a network result listener to the scene callback. On success, each device id and each
 * group id is resolved through DeviceUtil, and the results are wrapped in an ActionDeviceGroup
 * together with exts. On failure, the response's error code and message are passed on. A null
 * callback makes both paths do nothing.
 */
package com.calverex.smart.scene.lib.service.device

import com.calverex.smart.android.network.Business
import com.calverex.smart.android.network.http.BusinessResponse
import com.calverex.smart.scene.api.IResultCallback
import com.calverex.smart.scene.lib.util.DeviceUtil
import com.calverex.smart.scene.model.device.ActionDeviceGroup
import com.calverex.smart.scene.model.device.ActionDeviceGroupId

class ActionDeviceAllCallback(
    private val callback: IResultCallback<ActionDeviceGroup>?
) : Business.ResultListener<ActionDeviceGroupId> {

    override fun onFailure(
        response: BusinessResponse?,
        data: ActionDeviceGroupId?,
        message: String?
    ) {
        callback?.onError(response?.errorCode, response?.errorMsg)
    }

    override fun onSuccess(
        response: BusinessResponse?,
        data: ActionDeviceGroupId?,
        message: String?
    ) {
        // If data or either id list is null, that field is null rather than empty. The result
        // lists keep the order of the ids.
        callback?.onSuccess(
            ActionDeviceGroup(
                data?.deviceIds?.map { DeviceUtil.getDevice(it) },
                data?.groupIds?.map { DeviceUtil.getGroupDevice(it) },
                data?.exts,
            )
        )
    }
}
