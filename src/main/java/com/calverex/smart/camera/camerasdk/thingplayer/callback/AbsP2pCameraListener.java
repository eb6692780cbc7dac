/*
 * Adapter for OnP2PCameraListener that gives every callback an empty body except two bridges, so a
 * listener overrides only what it needs. Audio that arrives as raw parameters is packed into a
 * ThingAudioFrameInfo and forwarded to the object form. Video that arrives with a
 * ThingVideoFrameInfo is unpacked into the expanded parameter form. A subclass therefore receives
 * audio by overriding the object overload and video by overriding the expanded one.
 */
package com.calverex.smart.camera.camerasdk.thingplayer.callback;

import androidx.annotation.Keep;

import com.calverex.smart.camera.camerasdk.bean.ThingAudioFrameInfo;
import com.calverex.smart.camera.camerasdk.bean.ThingVideoFrameInfo;

import java.nio.ByteBuffer;

@Keep
public abstract class AbsP2pCameraListener implements OnP2PCameraListener {
    @Override
    public void onReceiveAudioBufferData(ThingAudioFrameInfo thingAudioFrameInfo) {
    }

    @Override
    public void onReceiveFrameYUVData(int sessionId, ByteBuffer yBuffer, ByteBuffer uBuffer, ByteBuffer vBuffer, int width, int height, int frameRate, int isKeyFrame, long timeStamp, long progress, long duration, Object extra) {
    }

    @Override
    public void onReceiveSpeakerEchoData(ByteBuffer echoData, int size) {
    }

    @Override
    public void onSessionStatusChanged(Object camera, int sessionId, int status) {
    }

    @Override
    public void receiveFrameDataForMediaCodec(int sessionId, byte[] frameData, int width, int height, byte[] extraData, boolean isKeyFrame, int codec) {
    }

    @Override
    public void onReceiveAudioBufferData(int sampleRate, int bitWidth, int channelNum, long timeStamp, long progress, long duration) {
        // Progress and duration are not constructor arguments, so they are set on the info after
        // it is created.
        ThingAudioFrameInfo thingAudioFrameInfo = new ThingAudioFrameInfo(sampleRate, bitWidth, channelNum, timeStamp);
        thingAudioFrameInfo.progress = progress;
        thingAudioFrameInfo.duration = duration;
        onReceiveAudioBufferData(thingAudioFrameInfo);
    }

    @Override
    public void onReceiveFrameYUVData(int sessionId, ByteBuffer yBuffer, ByteBuffer uBuffer, ByteBuffer vBuffer, ThingVideoFrameInfo thingVideoFrameInfo, Object extra) {
        // A null frame info drops the frame silently rather than forwarding default values.
        if (thingVideoFrameInfo != null) {
            onReceiveFrameYUVData(sessionId, yBuffer, uBuffer, vBuffer, thingVideoFrameInfo.getWidth(), thingVideoFrameInfo.getHeight(), thingVideoFrameInfo.getFrameRate(), thingVideoFrameInfo.getIsKeyFrame(), thingVideoFrameInfo.getTimeStamp(), thingVideoFrameInfo.getProgress(), thingVideoFrameInfo.getDuration(), extra);
        }
    }
}
