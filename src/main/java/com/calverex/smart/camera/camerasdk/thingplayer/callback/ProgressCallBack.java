package com.calverex.smart.camera.camerasdk.thingplayer.callback;

/**
 * Progress of a playback or album download; camera is the callback object the engine reported on.
 */
public interface ProgressCallBack {
    /**
     * pos is the progress so far; camera arrives as a bare Object.
     */
    void onProgress(int sessionId, int requestId, int pos, Object camera);
}
