package com.calverex.smart.camera.ipccamerasdk.bean;

/**
 * What a playback download asks for (ICameraP2P.startPlayBackDownload).
 */
public class PlayBackDownloadParam {
}
