package com.calverex.smart.camera.bean;

/**
 * The description of one audio frame the camera engine hands to ThingCameraListener.
 */
public class ThingCameraAudioFrame {
}
