/*
 * Wraps an optional operation delegate as a connect callback. Each success or failure goes to the
 * delegate first and is then logged with the module, action and device id.
 */
package com.calverex.smart.camera.middleware

import com.calverex.smart.camera.base.log.ThingCameraL
import com.calverex.smart.camera.camerasdk.thingplayer.callback.AbsConnectCallBack
import com.calverex.smart.camera.camerasdk.thingplayer.callback.OperationDelegateCallBack

class P2PConnectCallBack(
    private val delegate: OperationDelegateCallBack?,
    private val module: String,
    private val action: String,
    private val devId: String,
) : AbsConnectCallBack() {

    private val logTag = "ThingSmartCameraP2P"
    /**
     * Interception is decided by the delegate only when it is itself an AbsConnectCallBack. Any
     * other delegate, or a null one, never intercepts.
     */
    override fun isIntercept(): Boolean {
        if (delegate is AbsConnectCallBack) {
            return delegate.isIntercept()
        }
        return false
    }

    override fun onFailure(sessionId: Int, requestId: Int, errCode: Int) {
        delegate?.onFailure(sessionId, requestId, errCode)
        // Failures log the error code and session id, while success logs "0" in that position and
        // leaves out the session id.
        ThingCameraL.i(
            logTag, module, action,
            errCode.toString(),
            "devId_$devId", "sessionId_$sessionId"
        )
    }

    override fun onSuccess(sessionId: Int, requestId: Int, data: String?) {
        delegate?.onSuccess(sessionId, requestId, data)
        ThingCameraL.i(logTag, module, action, "0", "devId_$devId")
    }
}
