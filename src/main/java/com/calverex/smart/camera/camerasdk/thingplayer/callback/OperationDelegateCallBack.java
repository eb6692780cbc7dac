package com.calverex.smart.camera.camerasdk.thingplayer.callback;

/**
 * Result of one camera operation: the session and request it belongs to, then the data or the
 * error code.
 */
public interface OperationDelegateCallBack {
    void onSuccess(int sessionId, int requestId, String data);

    /**
     * Called instead of onSuccess, with the engine's code, for example the -1450
     * RecordFragmentSecretsCallback sends.
     */
    void onFailure(int sessionId, int requestId, int errCode);
}
