package com.calverex.smart.camera.ipccamerasdk.bean;

/**
 * Connection settings fetched from the cloud for one camera; the app passes none of its own.
 */
public class CameraInfoBean {
}
