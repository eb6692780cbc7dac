package com.calverex.smart.camera.camerasdk.thingplayer.callback;

/**
 * A connect callback that may intercept the connect result (isIntercept), false unless a subclass
 * says otherwise.
 */
public abstract class AbsConnectCallBack implements OperationDelegateCallBack {
    /**
     * A subclass returns true to take over the connect result; this default never does.
     */
    public boolean isIntercept() {
        return false;
    }
}
