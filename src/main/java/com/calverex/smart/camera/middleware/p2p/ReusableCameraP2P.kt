/*
 * Lets several callers share one P2P connection and one preview. Each connect or start-preview
 * request with a callback is queued as a listener in CameraListenerRegistry, keyed by the identity
 * hash of mCameraP2P. The superclass is called only when the matching CameraStatusMachine bits
 * show nothing in flight. The status bits are 0 connecting, 1 connected, 2 preview requested and 3
 * previewing. The wrapped connect and preview callbacks update the state machine and broadcast the
 * result to every queued listener. disconnect, stopPreview and any session status change reset the
 * connect and preview state.
 */
package com.calverex.smart.camera.middleware.p2p

import com.calverex.smart.android.camera.sdk.api.ICameraStatusUpdateCallback
import com.calverex.smart.android.camera.sdk.bean.CameraStatus
import com.calverex.smart.camera.camerasdk.thingplayer.callback.AbsP2pCameraListener
import com.calverex.smart.camera.camerasdk.thingplayer.callback.OperationDelegateCallBack
import com.calverex.smart.camera.middleware.CameraListenerRegistry
import com.calverex.smart.camera.middleware.CameraStatusMachine
import com.calverex.smart.camera.middleware.ConnectConfig
import com.calverex.smart.camera.middleware.ConnectionListener
import com.calverex.smart.camera.middleware.ListenerEntry
import com.calverex.smart.camera.utils.chaos.L

abstract class ReusableCameraP2P(type: Int, devId: String?) :
    ThingSmartCameraP2PSync(type, devId) {
    val TAG = "CameraReuseRequest"
    /**
     * Assigned in createCameraP2P. While it is null, the status callback is dropped,
     * getCameraStatus returns a default status, and the in-flight bit checks are skipped.
     */
    var statusMachine: CameraStatusMachine? = null

    override fun setCameraStatusUpdateCallback(iCameraStatusUpdateCallback: ICameraStatusUpdateCallback?) {
        this.statusMachine?.statusCallback = iCameraStatusUpdateCallback
    }

    /**
     * Builds a fresh CameraStatus snapshot from the state bits on every call, so later state
     * changes do not reach a returned object.
     */
    override fun getCameraStatus(): CameraStatus {
        statusMachine?.let { machine ->
            val status = machine.status
            val cameraStatus = CameraStatus()

            // 映射状态到 CameraStatus 类
            cameraStatus.setDoingConnect(CameraStatusMachine.isBitSet(status, 0))      // bit 0: DOING_CONNECT
            cameraStatus.setConnected(CameraStatusMachine.isBitSet(status, 1))         // bit 1: CONNECTED
            cameraStatus.setRequestPreview(CameraStatusMachine.isBitSet(status, 2))    // bit 2: REQUEST_PREVIEW
            cameraStatus.setPreview(CameraStatusMachine.isBitSet(status, 3))           // bit 3: PREVIEW

            return cameraStatus
        }

        // 如果 statusMachine 为 null，返回一个空的状态对象
        return CameraStatus()
    }

    /**
     * If isConnecting() is already true, the caller gets success at once without a listener.
     * Otherwise the caller's listener is queued first, so it hears the result of whichever connect
     * is, or will be, running.
     */
    private fun connectFuncLogic(back: OperationDelegateCallBack?, function: () -> Unit) {
        mCameraP2P?.also {
            val connecting = isConnecting()
            L.i(TAG, "connect, isConnecting:" + connecting)
            if (!connecting) {
                if (back != null) {
                    // This listener only forwards the broadcast result to back, as onSuccess(0, 0,
                    // "") or onFailure(0, 0, errorCode).
                    CameraListenerRegistry.getInstance().getListenerList(getCameraHash(mCameraP2P)).add(
                        ListenerEntry(getCameraHash(mCameraP2P), this, object : ConnectionListener {
                            override fun onConnectResult(devId: String, success: Boolean, errorCode: Int) {
                                L.i(TAG, "connect success: $success")
                                if (success) {
                                    back.onSuccess(0, 0, "")
                                } else {
                                    back.onFailure(0, 0, errorCode)
                                }
                            }

                            override fun onPreviewResult(success: Boolean, errorCode: Int) {}
                        }))
                }
                statusMachine?.let { machine ->
                    val status = machine.status
                    // When the connecting or connected bit is set, no new connect starts. The
                    // queued listener is answered only when a connect result is broadcast.
                    if (CameraStatusMachine.isBitSet(status, 0) || // bit 0: DOING_CONNECT
                        CameraStatusMachine.isBitSet(status, 1)    // bit 1: CONNECTED
                    ) {
                        L.i(TAG, "wait last connect")
                        return
                    }
                }
                L.i(TAG, "do real connect")
                // Sets bit 0 before the real connect. For example, status 0b0000 becomes 0b0001,
                // so calls made meanwhile take the wait path.
                statusMachine?.setStatus(statusMachine!!.status or
                        1) // bit 0: DOING_CONNECT
                function()
            } else {
                if (back != null) back.onSuccess(0, 0, "")
            }
        } ?: run {
            L.i(TAG, "connectFuncLogic ignore, mCameraP2P = null")

            // Without an underlying camera, the caller fails with error code -1360 and nothing is
            // queued.
            back?.onFailure(0, 0, -1360)
        }
    }

    /**
     * Replaces the caller's callback in the real connect. The result is fanned out to every
     * listener queued under this camera's hash.
     */
    private fun createConnectOperationDelegateCallback(): OperationDelegateCallBack {
        return object : OperationDelegateCallBack {
            override fun onSuccess(sessionId: Int, requestId: Int, data: String?) {
                mCameraP2P?.also {
                    statusMachine?.setConnecting(true)
                    CameraListenerRegistry.getInstance().getListenerList(getCameraHash(mCameraP2P)).forEach {
                        it.onConnectResult(devId, true, 0)
                    }
                }
            }

            override fun onFailure(sessionId: Int, requestId: Int, errCode: Int) {
                mCameraP2P?.also {
                    statusMachine?.setConnecting(false)
                    CameraListenerRegistry.getInstance().getListenerList(getCameraHash(mCameraP2P)).forEach {
                        it.onConnectResult(devId, false, errCode)
                    }
                }
            }
        }
    }

    /**
     * Identity hash, not equals-based hashCode, so each camera object has its own listener list. A
     * null camera maps to 0.
     */
    private fun getCameraHash(p2p: Any?): Int {
        return p2p?.let { System.identityHashCode(it) } ?: 0
    }

    /**
     * On success, the queued definitions decide the clarity, and every queued preview listener is
     * notified. onFailure does not check mCameraP2P before broadcasting.
     */
    private fun createPreviewOperationDelegateCallback(): OperationDelegateCallBack {
        return object : OperationDelegateCallBack {
            override fun onSuccess(sessionId: Int, requestId: Int, data: String?) {
                mCameraP2P?.also {
                    statusMachine?.setPreviewing(true)
                    val clarities = CameraListenerRegistry.getInstance().clarities
                    if (clarities != null && clarities.size > 0) {
                        val firstClarity = clarities[0]
                        // The list holds one definition per queued request. For example, [2, 4]
                        // has different first and last entries, so the clarity is switched to 4,
                        // the latest request. [4, 4] leaves it unchanged.
                        if (firstClarity != clarities[clarities.size - 1]) {
                            L.i(TAG, "multi startPreview diff clarity")
                            mCameraP2P.setVideoClarity(
                                if (clarities != null && clarities.size > 0) clarities[clarities.size - 1] else 4, null
                            )
                        }
                    }
                    CameraListenerRegistry.getInstance().getListenerList(getCameraHash(mCameraP2P))
                        .forEach {
                            it.onPreviewResult(true, 0)
                            // The definitions are cleared as soon as the first listener is
                            // notified, so the next preview round starts from an empty list.
                            CameraListenerRegistry.getInstance().clarities.clear()
                        }
                }
            }

            override fun onFailure(sessionId: Int, requestId: Int, errCode: Int) {
                statusMachine?.setPreviewing(false)
                CameraListenerRegistry.getInstance().getListenerList(getCameraHash(mCameraP2P)).forEach {
                    it.onPreviewResult(false, errCode)
                    CameraListenerRegistry.getInstance().clarities.clear()
                }
            }
        }
    }

    /**
     * A preview that is already running only switches the clarity for this caller. Otherwise the
     * caller is queued and the real start runs only if no preview is requested or active.
     */
    private fun previewFuncLogic(definition: Int, back: OperationDelegateCallBack?, func: () -> Unit) {
        mCameraP2P?.also {
            val isPreviewing =
                statusMachine?.let { CameraStatusMachine.isBitSet(it.status, 3) } ?: false // bit 3: PREVIEW
            L.i(TAG, "isPreviewing: $isPreviewing, definition: $definition")
            if (isPreviewing) {
                setVideoClarity(definition, back)
                return
            }
            if (back != null) {
                CameraListenerRegistry.getInstance().getListenerList(getCameraHash(mCameraP2P)).add(
                    ListenerEntry(getCameraHash(mCameraP2P), this, object : ConnectionListener {
                        override fun onConnectResult(devId: String, success: Boolean, errorCode: Int) {
                        }

                        override fun onPreviewResult(success: Boolean, errorCode: Int) {
                            L.i(TAG, "startPreview success: $success")
                            if (success) {
                                back.onSuccess(0, 0, "")
                            } else {
                                back.onFailure(0, 0, errorCode)
                            }
                        }
                    })
                )
                // The definition is recorded only for callers that pass a callback. The preview
                // success path reads this list.
                CameraListenerRegistry.getInstance().clarities?.add(definition)
            }
            statusMachine?.let { machine ->
                val status = machine.status
                // When a preview is already requested or running, no new start is issued. This
                // caller's definition can still change the clarity when the pending start
                // succeeds.
                if (CameraStatusMachine.isBitSet(status, 2) || // bit 2: REQUEST_PREVIEW
                    CameraStatusMachine.isBitSet(status, 3)    // bit 3: PREVIEW
                ) {
                    L.i(TAG, "wait last startPreview")
                    return
                }
            }
            L.i(TAG, "do real startPreview")
            // Sets bit 2. For example, status 0b0011 becomes 0b0111 before the real start.
            statusMachine?.setStatus(statusMachine!!.status or
                    4) // bit 2: REQUEST_PREVIEW
            func()
        } ?: run {
            L.i(TAG, "previewFuncLogic ignore, mCameraP2P = null")
            back?.onFailure(0, 0, -1360)
        }
    }

    /**
     * The state machine is created only after super.createCameraP2P, using the same identity hash
     * that keys the listener lists.
     */
    override fun createCameraP2P(cameraid: String?) {
        super.createCameraP2P(cameraid)
        mCameraP2P?.also {
            statusMachine = CameraStatusMachine(getCameraHash(mCameraP2P))
            mCameraP2P.registerP2PCameraListener(object : AbsP2pCameraListener() {
                // Any session status change, whatever the new status, resets both the connect and
                // preview state.
                override fun onSessionStatusChanged(camera: Any?, sessionId: Int, sessionStat: Int) {
                    super.onSessionStatusChanged(camera, sessionId, sessionStat)
                    statusMachine?.setConnecting(false)
                    statusMachine?.setPreviewing(false)
                }
            })
        }
    }

    /**
     * The superclass disconnects first, then the local connect and preview state is reset.
     */
    override fun disconnect(back: OperationDelegateCallBack?) {
        super.disconnect(back)
        statusMachine?.setConnecting(false)
        statusMachine?.setPreviewing(false)
    }

    override fun disconnect(enableCallBack: Boolean, back: OperationDelegateCallBack?) {
        super.disconnect(enableCallBack, back)
        statusMachine?.setConnecting(false)
        statusMachine?.setPreviewing(false)
    }

    /**
     * The caller's callback is wrapped before queuing. The real connect uses the fan-out callback
     * instead.
     */
    override fun innerConnect(config: ConnectConfig?, back: OperationDelegateCallBack?) {
        connectFuncLogic(OperationCallbackWrapper(back)) {
            super.innerConnect(
                config, createConnectOperationDelegateCallback()
            )
        }
    }

    override fun innerStartPreview(definition: Int, back: OperationDelegateCallBack?) {
        // The real start uses the fan-out callback, so every queued caller hears the result.
        previewFuncLogic(definition, back) {
            super.innerStartPreview(
                definition, createPreviewOperationDelegateCallback()
            )
        }
    }

    /**
     * Only the previewing state is reset here; the connection state is kept.
     */
    override fun stopPreview(back: OperationDelegateCallBack?) {
        super.stopPreview(back)
        statusMachine?.setPreviewing(false)
    }
}
