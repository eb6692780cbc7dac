package androidx.camera.camera2.internal.compat.workaround;

import androidx.camera.core.impl.Quirks;

/**
 * Stand-in for CameraX (androidx.camera:camera-core/camera2/lifecycle, not served by the Maven registry here): the encoder-profiles provider used when the camera's own can't be used; a makes one
 * for a camera id and its quirks.
 */
public final class EncoderProfilesProviderFallback {
    public final String cameraId;
    public final Quirks quirks;

    public EncoderProfilesProviderFallback(String cameraId, Quirks quirks) {
        this.cameraId = cameraId;
        this.quirks = quirks;
    }

    public static EncoderProfilesProviderFallback a(String cameraId, Quirks quirks) {
        return new EncoderProfilesProviderFallback(cameraId, quirks);
    }
}
