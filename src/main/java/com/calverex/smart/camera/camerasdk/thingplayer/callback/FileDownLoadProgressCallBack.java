package com.calverex.smart.camera.camerasdk.thingplayer.callback;

/**
 * Progress of one file of an album download.
 */
public interface FileDownLoadProgressCallBack {
    /**
     * pos is this file's progress; camera arrives as a bare Object.
     */
    void onProgress(int sessionId, int requestId, int pos, String fileName, Object camera);
}
