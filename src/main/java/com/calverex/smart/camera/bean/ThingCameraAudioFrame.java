package com.calverex.smart.camera.bean;

/**
 * The description of one audio frame the camera engine hands to ThingCameraListener.
 */
public class ThingCameraAudioFrame {
    /**
     * Public mutable fields with no checks; each stays zero until the engine sets it.
     */
    public int nSampleRate;
    public int nChannelNum;
    public int nBitWidth;
    public long nTimeStamp;
    public long duration;
    public long pcmdb;
    public long progress;
}
