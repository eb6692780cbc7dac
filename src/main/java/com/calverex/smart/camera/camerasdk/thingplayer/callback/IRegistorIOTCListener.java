/*
 * Callback contract for a registered camera listener, covering session status changes, decoded YUV
 * video frames and PCM audio, each with frame info and an extra object. Local video frames have an
 * empty default, so implementers may ignore them.
 */
package com.calverex.smart.camera.camerasdk.thingplayer.callback;

import androidx.annotation.Keep;

import com.calverex.smart.camera.camerasdk.bean.ThingAudioFrameInfo;
import com.calverex.smart.camera.camerasdk.bean.ThingVideoFrameInfo;

import java.nio.ByteBuffer;

@Keep
public interface IRegistorIOTCListener {
    default void receiveLocalVideoFrame(int sessionId, ByteBuffer yBuffer, ByteBuffer uBuffer, ByteBuffer vBuffer, int width, int height) {
    }

    void onSessionStatusChanged(Object camera, int sessionId, int status);

    void receiveFrameYUVData(int sessionId, ByteBuffer yBuffer, ByteBuffer uBuffer, ByteBuffer vBuffer, ThingVideoFrameInfo thingVideoFrameInfo, Object extra);

    void receivePCMData(int sessionId, ByteBuffer pcmData, ThingAudioFrameInfo thingAudioFrameInfo, Object extra);
}
