/*
 * Each of the six engine callbacks (video, local video, audio, recorded audio, session status and
 * event info) is forwarded unchanged to the wrapped listener. Only a WeakReference is held, so the
 * wrapped listener must be strongly referenced elsewhere. Otherwise it can be collected at any
 * moment, and every later call becomes a no-op.
 */
package com.calverex.smart.camera.middleware;

import com.calverex.smart.camera.api.ThingCameraListener;
import com.calverex.smart.camera.bean.ThingCameraAudioFrame;
import com.calverex.smart.camera.bean.ThingCameraVideoFrame;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

/**
 * The listener the native camera holds: it reaches the camera only weakly, so the engine doesn't
 * keep a dropped camera alive; once the camera is gone its frames and events are dropped.
 */
public class WeakCameraListener implements ThingCameraListener {
    /**
     * The only reference this wrapper has to the target; it never keeps the target alive.
     */
    private final WeakReference<ThingCameraListener> listener;

    public WeakCameraListener(ThingCameraListener listener) {
        this.listener = new WeakReference<>(listener);
    }

    @Override
    public void onVideoFrameRecved(int index, ByteBuffer y, ByteBuffer u, ByteBuffer v, ThingCameraVideoFrame frameInfo) {
        // get() is read once into a local, so the target cannot be collected between the null
        // check and the call.
        ThingCameraListener target = listener.get();
        if (target != null) {
            target.onVideoFrameRecved(index, y, u, v, frameInfo);
        }
    }

    @Override
    public void onLocalVideoFrameRecved(int index, ByteBuffer d, ByteBuffer ud, ByteBuffer vd, int width, int height) {
        ThingCameraListener target = listener.get();
        if (target != null) {
            target.onLocalVideoFrameRecved(index, d, ud, vd, width, height);
        }
    }

    @Override
    public void onAudioFrameRecved(int index, ByteBuffer avFrame, ThingCameraAudioFrame audioFrameInfo) {
        ThingCameraListener target = listener.get();
        if (target != null) {
            target.onAudioFrameRecved(index, avFrame, audioFrameInfo);
        }
    }

    @Override
    public void onAudioRecordReceived(ByteBuffer data, int dataType, int sampleRate) {
        ThingCameraListener target = listener.get();
        if (target != null) {
            target.onAudioRecordReceived(data, dataType, sampleRate);
        }
    }

    @Override
    public void onSessionStatusChanged(int sessionId, int errCode) {
        // After the target is collected, session changes are dropped silently, with nothing
        // logged.
        ThingCameraListener target = listener.get();
        if (target != null) {
            target.onSessionStatusChanged(sessionId, errCode);
        }
    }

    @Override
    public void onEventInfoReceived(int event, int errCode, long reserved, String info) {
        ThingCameraListener target = listener.get();
        if (target != null) {
            target.onEventInfoReceived(event, errCode, reserved, info);
        }
    }
}
