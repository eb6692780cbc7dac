package com.calverex.smart.camera.camerasdk.thingplayer.callback;

/**
 * End of one file of an album download, with its index in the download and the result code.
 */
public interface FileDownloadFinishCallBack {
    /**
     * index is the file's place in the download; errCode tells how that file ended.
     */
    void onFinished(int sessionId, int requestId, String fileName, int index, int errCode, Object camera);
}
