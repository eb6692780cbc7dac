package com.calverex.smart.camera.camerasdk.thingplayer.callback;

import java.nio.ByteBuffer;

/**
 * Takes the PCM the phone records during a talk (for echo processing) in place of sending it.
 */
public interface ISpeakerEchoProcessor {
    /**
     * pcm holds raw samples at sampleRate Hz; no channel count comes with it.
     */
    void receiveSpeakerEchoData(ByteBuffer pcm, int sampleRate);
}
