package com.renlaro.android.hholove.impl;

import com.calverex.smart.camera.ipccamerasdk.monitor.Monitor;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Observable;

/**
 * The camera of a feeder as the camera plugin and the live view drive it.
 */
public interface FeederCameraDevice {
    Completable connect();

    Completable disconnect();

    boolean isConnecting();

    /**
     * Starts the preview at the given clarity.
     */
    Completable setVideoQuality(int quality);

    Completable stopPlayback();

    /**
     * Takes a snapshot into the folder; emits the image path.
     */
    Observable startRecordLocalMp4(String path);

    /**
     * Starts recording; emits the SDK's answer.
     */
    Observable observeRecordState();

    /**
     * The record calls return raw Observables, so subscribers cast what they receive.
     */
    Observable stopRecordLocalMp4();

    /**
     * Adds the view (the live view's Monitor) that gets the decoded frames.
     */
    void setMonitor(Monitor monitor);

    /**
     * Tears the P2P handle down and makes a new one for the same device.
     */
    void pause();

    /**
     * Drops the view listener that holds the given monitor.
     */
    void sendCommand(Object command);
}
