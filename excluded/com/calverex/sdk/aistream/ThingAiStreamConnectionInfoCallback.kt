/*
 * Receives the result of the connection-info request. Success hands the info, client type and
 * local key to ThingAiStream.handleConnectionWithInfo, which carries the connect flow on from
 * there.
 */
package com.calverex.sdk.aistream

import com.calverex.smart.android.aistream.ThingStreamConnectInfo
import com.calverex.smart.android.network.Business
import com.calverex.smart.android.network.http.BusinessResponse

class ThingAiStreamConnectionInfoCallback(
    private val callback: ConnectCallback?,
    private val thingAiStream: ThingAiStream,
    private val clientType: Int,
    private val localKey: String,
) : Business.ResultListener<ThingStreamConnectInfo> {

    override fun onFailure(
        bizResponse: BusinessResponse,
        bizResult: ThingStreamConnectInfo?,
        apiName: String?
    ) {
        // The failure goes to the callback directly, on the thread that invokes this listener,
        // with code 39003 and the response's error message; it is not posted to the main handler.
        callback?.onError(
            39003, bizResponse.errorMsg
        )
    }

    override fun onSuccess(
        bizResponse: BusinessResponse,
        bizResult: ThingStreamConnectInfo,
        apiName: String?
    ) {
        thingAiStream.handleConnectionWithInfo(bizResult, clientType, localKey, callback)
    }
}
