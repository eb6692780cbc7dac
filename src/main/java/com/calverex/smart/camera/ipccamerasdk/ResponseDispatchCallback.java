/*
 * Routes one video talk response to the matching static dispatcher on IPCThingP2PCamera, chosen by
 * the mode fixed at construction. The camera, delegate, response and code are passed along.
 */
package com.calverex.smart.camera.ipccamerasdk;

import com.calverex.smart.camera.callback.ThingBaseCallback;
import com.calverex.smart.camera.camerasdk.thingplayer.callback.OperationDelegateCallBack;

public final class ResponseDispatchCallback implements ThingBaseCallback {
    public final int mode;
    public final IPCThingP2PCamera camera;
    public final OperationDelegateCallBack callback;

    public ResponseDispatchCallback(IPCThingP2PCamera iPCThingP2PCamera, int mode, OperationDelegateCallBack operationDelegateCallBack) {
        this.mode = mode;
        this.camera = iPCThingP2PCamera;
        this.callback = operationDelegateCallBack;
    }

    @Override // com.calverex.smart.camera.callback.ThingBaseCallback
    public final void onResponse(String response, int code) {
        // Mode 0 starts and 1 pauses; every other value, not just 2, resumes.
        switch (this.mode) {
            case 0:
                IPCThingP2PCamera.dispatchStartVideoTalk(this.camera, this.callback, response, code);
                break;
            case 1:
                IPCThingP2PCamera.dispatchPauseVideoTalk(this.camera, this.callback, response, code);
                break;
            default:
                IPCThingP2PCamera.dispatchResumeVideoTalk(this.camera, this.callback, response, code);
                break;
        }
    }
}
