package com.calverex.smart.camera.ipccamerasdk.bean;

import com.calverex.smart.camera.camerasdk.thingplayer.callback.OperationDelegateCallBack;
import com.calverex.smart.camera.camerasdk.thingplayer.callback.ProgressCallBack;

/**
 * What a playback download asks for (ICameraP2P.startPlayBackDownload): the time span, where the
 * .mp4 goes, whether the recording is encrypted, and the callbacks for the start, the progress and
 * the end of the download.
 */
public class PlayBackDownloadParam {
    /**
     * Plain ints, with no check that startTime comes before stopTime.
     */
    public int startTime;
    public int stopTime;
    public String folderPath;
    public String fileName;
    public boolean isEncryption;
    /**
     * callBack reports the start and finishCallBack the end; any of the three stays null until
     * set.
     */
    public OperationDelegateCallBack callBack;
    public ProgressCallBack progressCallBack;
    public OperationDelegateCallBack finishCallBack;
}
