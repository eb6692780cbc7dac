/*
 * Receives the server reply to a mesh creation request. On failure it logs the error code and
 * message and passes them to the optional callback. On success it first stores the returned bean
 * in BleMeshManager, which also derives the network id, and only then passes the bean to the
 * callback.
 */
package com.calverex.sdk.ble.core.blemesh

import com.calverex.smart.android.common.utils.L
import com.calverex.smart.android.network.Business
import com.calverex.smart.android.network.http.BusinessResponse
import com.calverex.smart.home.sdk.callback.IThingResultCallback
import com.calverex.smart.sdk.bean.BleMeshBean
import java.util.Collections

class BleMeshCreateListener(private val callback : IThingResultCallback<BleMeshBean>?) :
    Business.ResultListener<BleMeshBean> {
    override fun onFailure(
        bizResponse: BusinessResponse?,
        bizResult: BleMeshBean?,
        apiName: String?
    ) {
        L.e("BleMeshManager", StringBuilder("createBleMesh, errorCode:")
                .append(bizResponse?.errorCode).append(",errorMsg:")
                .append(bizResponse?.errorMsg).toString())
        callback?.onError(bizResponse?.errorCode, bizResponse?.errorMsg)
    }

    override fun onSuccess(
        bizResponse: BusinessResponse?,
        bizResult: BleMeshBean?,
        apiName: String?
    ) {
        // Storing before the callback lets the callback already find the new mesh through
        // getBleMeshBean; a null result becomes a one-element list holding null, which clears the
        // stored bean.
        BleMeshManager.updateBleMeshBean(Collections.singletonList(bizResult), true)

        callback?.onSuccess(bizResult)
    }
}
