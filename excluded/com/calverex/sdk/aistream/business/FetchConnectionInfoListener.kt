/*
 * Handles the reply to a stream connection info request and always ends by calling
 * ThingStreamManager reconnect exactly once per callback. A non-null result from onSuccess is
 * given a local key and client type and passed on. A null result, or any onFailure, is routed
 * through failed, which hands reconnect a fresh info object carrying an error code instead.
 */
package com.calverex.sdk.aistream.business

import com.calverex.sdk.aistream.helper.UserNameHelper
import com.calverex.smart.android.aistream.ThingStreamConnectInfo
import com.calverex.smart.android.aistream.ThingStreamManager
import com.calverex.smart.android.common.utils.L
import com.calverex.smart.android.network.Business
import com.calverex.smart.android.network.http.BusinessResponse

class FetchConnectionInfoListener(private val clientType: Int, private val username: String) :
    Business.ResultListener<ThingStreamConnectInfo> {

    override fun onSuccess(
        bizResponse: BusinessResponse?,
        bizResult: ThingStreamConnectInfo?,
        apiName: String?
    ) {
        if(bizResult != null){
            // The local key is derived from the clientType and username given at construction, not
            // from the server reply.
            bizResult.localKey = UserNameHelper.getLocalKey(clientType, username)
            bizResult.clientType = clientType
            ThingStreamManager.getInstance().reconnect(bizResult, null)
        }else{
            // A success callback with no body is treated the same as a failed request.
            failed(clientType, username)
        }
    }

    override fun onFailure(
        bizResponse: BusinessResponse?,
        bizResult: ThingStreamConnectInfo?,
        apiName: String?
    ) {
        L.w(
            "ai_stream_ThingStreamRequest",
            "fetchConnectionInfo failed: ${bizResponse?.errorCode} ${bizResponse?.errorMsg}"
        )
        failed(clientType, username)
    }

    /**
     * The object carries only client type, username and error code, so reconnect receives no
     * server-supplied fields on this path.
     */
    private fun failed(clientType: Int, username: String){
        val connectInfo = ThingStreamConnectInfo()
        connectInfo.clientType = clientType
        connectInfo.username = username
        // error code handed to reconnect when no connection info could be fetched
        connectInfo.errorCode = 6
        ThingStreamManager.getInstance().reconnect(connectInfo, null)
    }

}
