/*
 * Full listener contract for P2P camera media. Audio and video each come in two overloads, one
 * with expanded primitives and one with a frame info object. Alongside them are echo data, session
 * status, encoded frames for MediaCodec, and three optional callbacks with empty defaults.
 * AbsP2pCameraListener bridges each overload pair so an implementation handles only one form of
 * each.
 */
package com.calverex.smart.camera.camerasdk.thingplayer.callback;

import androidx.annotation.Keep;

import com.calverex.smart.camera.camerasdk.bean.ThingAudioFrameInfo;
import com.calverex.smart.camera.camerasdk.bean.ThingVideoFrameInfo;

import java.nio.ByteBuffer;

@Keep
public interface OnP2PCameraListener {
    default void onEventInfoReceived(int sessionId, int eventType, long timeStamp, String info) {
    }

    default void onLocalVideoFrameRecved(int sessionId, ByteBuffer yBuffer, ByteBuffer uBuffer, ByteBuffer vBuffer, int width, int height, boolean isKeyFrame) {
    }

    default void onReceiveVideoFrameData(int sessionId, ByteBuffer yBuffer, ByteBuffer uBuffer, ByteBuffer vBuffer, ThingVideoFrameInfo thingVideoFrameInfo, Object extra) {
    }

    void onReceiveAudioBufferData(int sampleRate, int bitWidth, int channelNum, long timeStamp, long progress, long duration);

    void onReceiveAudioBufferData(ThingAudioFrameInfo thingAudioFrameInfo);

    /**
     * isKeyFrame is an int here but a boolean in the MediaCodec callback.
     */
    void onReceiveFrameYUVData(int sessionId, ByteBuffer yBuffer, ByteBuffer uBuffer, ByteBuffer vBuffer, int width, int height, int frameRate, int isKeyFrame, long timeStamp, long progress, long duration, Object extra);

    void onReceiveFrameYUVData(int sessionId, ByteBuffer yBuffer, ByteBuffer uBuffer, ByteBuffer vBuffer, ThingVideoFrameInfo thingVideoFrameInfo, Object extra);

    void onReceiveSpeakerEchoData(ByteBuffer echoData, int size);

    void onSessionStatusChanged(Object camera, int sessionId, int status);

    void receiveFrameDataForMediaCodec(int sessionId, byte[] frameData, int width, int height, byte[] extraData, boolean isKeyFrame, int codec);
}
