package com.calverex.smart.camera.ipccamerasdk.bean;

/**
 * The device's talk audio format, parsed from the JSON of getAudioTalkParams.
 */
public class AudioParams {
    /**
     * 0 when the getAudioTalkParams JSON has no samplerate; channels likewise.
     */
    private int samplerate;
    private int channels;

    public int getSamplerate() {
        return samplerate;
    }

    public void setSamplerate(int samplerate) {
        this.samplerate = samplerate;
    }

    public int getChannels() {
        return channels;
    }

    public void setChannels(int channels) {
        this.channels = channels;
    }
}
