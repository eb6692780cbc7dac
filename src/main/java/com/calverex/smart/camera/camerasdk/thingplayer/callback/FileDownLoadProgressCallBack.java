package com.calverex.smart.camera.camerasdk.thingplayer.callback;

/**
 * Callback type of the camera SDK's playback, album-download and echo methods; the app calls none
 * of its members.
 */
public interface FileDownLoadProgressCallBack {
}
