package com.calverex.smart.camera.bean;

import com.calverex.smart.camera.api.ThingCameraConstants;

/**
 * How a downloaded video message is processed: its target size and rotation, or the size of the
 * first video.
 */
public class ThingMediaProcessOption {
    /**
     * Width and height are 0 until set.
     */
    private int targetWidth;
    private int targetHeight;
    /**
     * Starts at Rotation_0 rather than null, so getRotation gives a value even when nothing was
     * set.
     */
    private ThingCameraConstants.Rotation rotation = ThingCameraConstants.Rotation.Rotation_0;
    private boolean useFirstVideoResolution;

    public int getTargetWidth() {
        return targetWidth;
    }

    public int getTargetHeight() {
        return targetHeight;
    }

    public ThingCameraConstants.Rotation getRotation() {
        return rotation;
    }

    public boolean isUseFirstVideoResolution() {
        return useFirstVideoResolution;
    }
}
