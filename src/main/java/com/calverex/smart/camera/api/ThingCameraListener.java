package com.calverex.smart.camera.api;

import androidx.annotation.Keep;

import com.calverex.smart.camera.ThingCameraSDKManager;
import com.calverex.smart.camera.bean.ThingCameraAudioFrame;
import com.calverex.smart.camera.bean.ThingCameraVideoFrame;

import java.nio.ByteBuffer;

@Keep
public interface ThingCameraListener {
    String TAG = "ThingCameraListener";

    /**
     * video format callback
     *
     * @param index
     * @param y         y data
     * @param u         u data
     * @param v         v data
     * @param frameInfo
     */
    void onVideoFrameRecved(int index, ByteBuffer y, ByteBuffer u, ByteBuffer v, ThingCameraVideoFrame frameInfo);

    /**
     * Default is a no-op, so implementers that only want decoded frames need not override it; raw
     * packets are then dropped silently.
     */
    default void onVideoPacketReceived(int index, ByteBuffer frame, int size) {
    }

    /**
     * Default is a no-op; channelIndex is passed through untouched and is never read here.
     */
    default void onAudioPackeetReceived(int index, ByteBuffer frame, int size, int channelIndex) {
    }

    /**
     * local video frame data refresh
     *
     * @param d       y data
     * @param ud      u data
     * @param vd      v data
     * @param width
     * @param height
     */
    default void onLocalVideoFrameRecved(int index, ByteBuffer d, ByteBuffer ud, ByteBuffer vd, int width, int height) {
        // Unlike the other defaults, this one logs at error level on every call, so a listener
        // that gets local frames without overriding this fills the log once per frame.
        ThingCameraSDKManager.Builder().getILog().e(TAG, "onLocalVideoFrameRecved. And app not rewrite the interface. size:" + width + "x" + height);
    }

    /**
     * audio format callback
     *
     * @param avFrame
     * @param audioFrameInfo
     */
    void onAudioFrameRecved(int index, ByteBuffer avFrame, ThingCameraAudioFrame audioFrameInfo);

    /**
     * audio data sent by the local microphone
     *
     * @param data        audio data
     * @param dataType    data type
     * @param sampleRate  sample rate
     */
    void onAudioRecordReceived(ByteBuffer data, int dataType, int sampleRate);

    /**
     * session status change
     *
     * @param sessionId session id
     * @param errCode   error code of the session
     */
    void onSessionStatusChanged(int sessionId, int errCode);

    /**
     * event info received
     *
     * @param event    event type
     * @param errCode  err code
     * @param reserved reserve
     * @param info     info
     */
    default void onEventInfoReceived(int event, int errCode, long reserved, String info) {
        // Logs at info level and otherwise ignores the event, so event codes are lost unless a
        // listener overrides this.
        ThingCameraSDKManager.Builder().getILog().i(TAG, "onEventInfoReceived. Default implementation. Event: "
                + event + ", Error Code: " + errCode + ", Reserved: " + reserved + ", Info: " + info);
    }
}
