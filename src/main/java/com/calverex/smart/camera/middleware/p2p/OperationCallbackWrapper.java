/*
 * Guards an OperationDelegateCallBack so that it sees at most one outcome. onSuccess and onFailure
 * share one flag, and both methods are synchronized, so two threads cannot both pass the check at
 * once.
 */
package com.calverex.smart.camera.middleware.p2p;

import com.calverex.smart.camera.camerasdk.thingplayer.callback.OperationDelegateCallBack;

/**
 * Passes the first result on to the wrapped callback (if any) and drops later ones.
 */
public final class OperationCallbackWrapper implements OperationDelegateCallBack {
    private final OperationDelegateCallBack callBack;
    /**
     * Set by whichever method forwards first and never cleared, so each wrapper is single-use.
     * With a null callBack it stays false and every result is dropped.
     */
    private boolean answered;

    public OperationCallbackWrapper(OperationDelegateCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public synchronized void onSuccess(int sessionId, int requestId, String data) {
        if (!answered && callBack != null) {
            answered = true;
            callBack.onSuccess(sessionId, requestId, data);
        }
    }

    @Override
    public synchronized void onFailure(int sessionId, int requestId, int errCode) {
        if (!answered && callBack != null) {
            answered = true;
            callBack.onFailure(sessionId, requestId, errCode);
        }
    }
}
