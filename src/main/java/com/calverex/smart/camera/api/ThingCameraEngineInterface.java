package com.calverex.smart.camera.api;

/**
 * The camera engine as a whole (not one camera): P2P module, logs, network type and decoding.
 */
public interface ThingCameraEngineInterface {
    int deInitP2PModule();

    int deInitialize();

    void genMp4Thumbnail(String mp4FilePath, String thumbnailPath);

    boolean getCurVideoSoftDecodeStatus();

    boolean getSoftDecodeStatus();

    String getVersion();

    int initP2PModule(String configStr);

    int initialize();

    int setLogPath(String path);

    /**
     * The engine gets the type's value(), from 0 to 4; NET_TYPE_NONE crosses as 4.
     */
    int setNetWorkType(ThingCameraConstants.NetWorkType netWorkType);

    int setRemoteOnline(String devId);

    void setSoftDecodeStatus(boolean status);
}
