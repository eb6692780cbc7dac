package com.calverex.smart.android.common.connecthelper;

import android.app.Notification;
import android.app.NotificationManager;
import android.graphics.ImageFormat;
import android.graphics.Insets;
import android.graphics.PixelFormat;
import android.hardware.HardwareBuffer;
import android.media.ImageReader;
import android.net.MacAddress;
import android.net.wifi.WifiNetworkSpecifier;
import android.view.Surface;
import android.view.SurfaceControl;

/**
 * Static wrappers around platform API calls.
 */
public final class ConnectUtils {

    /**
     * Create a new {@link ImageReader} with a PRIVATE format and four images.
     * Also make sure the images from the {@link ImageReader} can be sampled.
     * @param width The width of the buffers this ImageReader will generate
     * @param height The height of the buffers this ImageReader will generate
     * @return The new {@link ImageReader}
     */
    public static ImageReader createPrivateImageReader(int width, int height) {
        // Four PRIVATE-format buffers, sampleable by the GPU. PRIVATE content cannot be read on
        // the CPU.
        return ImageReader.newInstance(width, height,
                ImageFormat.PRIVATE,
                4,
                HardwareBuffer.USAGE_GPU_SAMPLED_IMAGE);
    }

    /**
     * Create a new {@link ImageReader} with a PRIVATE format and six images.
     * Also make sure the images from the {@link ImageReader} can be sampled.
     * @param width The width of the buffers this ImageReader will generate
     * @param height The height of the buffers this ImageReader will generate
     * @return The new {@link ImageReader}
     */
    public static ImageReader createPrivateImageReaderPool(int width, int height) {
        // Same as createPrivateImageReader but with six buffers, for a consumer that keeps more
        // frames in flight.
        return ImageReader.newInstance(width, height,
                ImageFormat.PRIVATE, 6,
                HardwareBuffer.USAGE_GPU_SAMPLED_IMAGE);
    }

    /**
     * Create a new {@link ImageReader} with a RGBA_8888 format and GPU_SAMPLED_IMAGE and GPU_COLOR
     * _OUTPUT usage flags set.
     * @param width The width of the buffers this ImageReader will generate
     * @param height The height of the buffers this ImageReader will generate
     * @return The new {@link ImageReader}
     */
    public static ImageReader createRgbaImageReader(int width, int height) {
        // Three RGBA_8888 buffers that the GPU can both render into and sample from.
        return ImageReader.newInstance(width, height,
                PixelFormat.RGBA_8888, 3,
                HardwareBuffer.USAGE_GPU_SAMPLED_IMAGE | HardwareBuffer.USAGE_GPU_COLOR_OUTPUT);
    }

    /**
     * Make the {@link SurfaceControl} visible using
     * {@link SurfaceControl.Transaction#setVisibility(SurfaceControl, boolean)}
     * @param surfaceControl The {@link SurfaceControl} to make visible.
     */
    public static void showSurface(SurfaceControl.Transaction transaction,
                                   SurfaceControl surfaceControl) {
        transaction.setVisibility(surfaceControl, true);
    }

    /**
     * Hide the {@link SurfaceControl} using
     * {@link SurfaceControl.Transaction#setVisibility(SurfaceControl, boolean)}
     * @param surfaceControl The {@link SurfaceControl} to hide.
     */
    public static void hideSurface(SurfaceControl.Transaction transaction,
                                   SurfaceControl surfaceControl) {
        transaction.setVisibility(surfaceControl, false);
    }

    /**
     * Set the layer to 1000
     * @param surfaceControl The {@link SurfaceControl} to update.
     */
    public static void setSurfaceLayer(SurfaceControl.Transaction transaction,
                                       SurfaceControl surfaceControl) {
        // The layer value 1000 places this surface above siblings with lower layers in the same
        // parent.
        transaction.setLayer(surfaceControl, 1000);
    }

    /**
     * Set a fixed name
     * @param builder The {@link SurfaceControl.Builder} to update.
     */
    public static void setOverlaySurfaceName(SurfaceControl.Builder builder) {
        // The name is only a label for debugging output and does not affect composition.
        builder.setName("Flutter Overlay Surface");
    }

    /**
     * Set the opaque flag to false
     * @param builder The {@link SurfaceControl.Builder} to update.
     */
    public static void setSurfaceNotOpaque(SurfaceControl.Builder builder) {
        // A non-opaque surface lets the compositor blend it with what lies beneath, at the cost of
        // skipping the opaque-layer optimisation.
        builder.setOpaque(false);
    }

    /**
     * Set the hardware buffer size
     * @param builder The {@link SurfaceControl.Builder} to update.
     * @param width The width of the buffer.
     * @param height The height of the buffer.
     */
    public static void applyBufferSize(SurfaceControl.Builder builder, int width,
                                       int height) {
        builder.setBufferSize(width, height);
    }

    /**
     * Set the format to RGBA_8888.
     * @param builder The {@link SurfaceControl.Builder} to update.
     */
    public static void setRgbaFormat(SurfaceControl.Builder builder) {
        builder.setFormat(PixelFormat.RGBA_8888);
    }

    /**
     * Create a new empty {@link SurfaceControl.Transaction}
     * @return a new {@link SurfaceControl.Transaction}
     */
    public static SurfaceControl.Transaction newSurfaceTransaction() {
        return new SurfaceControl.Transaction();
    }

    /**
     * Create a new {@link SurfaceControl.Builder}
     * @return a new {@link SurfaceControl.Builder}
     */
    public static SurfaceControl.Builder newSurfaceControlBuilder() {
        return new SurfaceControl.Builder();
    }

    /**
     * @param surfaceControl the {@link SurfaceControl} to draw into.
     * @return a new {@link Surface}
     */
    public static Surface createSurface(SurfaceControl surfaceControl) {
        return new Surface(surfaceControl);
    }

    /**
     * Create new {@link Insets} with the given |bottom| set.
     * @param bottom the bottom inset
     * @return a new {@link Insets} with the given |bottom| set.
     */
    public static Insets createBottomInsets(int bottom) {
        // Only the bottom edge is inset; left, top and right are 0.
        return Insets.of(0, 0, 0, bottom);
    }

    public static void notifyForPackage(NotificationManager notificationManager, String packageName,
                                        int id, Notification notification) {
        // Posts under another package with a null tag. That package must permit this caller to
        // post on its behalf, or the platform rejects the call.
        notificationManager.notifyAsPackage(packageName, null, id, notification);
    }

    public static void setWifiBssid(WifiNetworkSpecifier.Builder builder, MacAddress macAddress) {
        builder.setBssid(macAddress);
    }

    public static void applyWpa2Passphrase(WifiNetworkSpecifier.Builder builder, String pwd) {
        builder.setWpa2Passphrase(pwd);
    }

    public static void applyWpa3Passphrase(WifiNetworkSpecifier.Builder builder, String pwd) {
        // Any passphrase set earlier on this builder is replaced; the builder accepts only one
        // security type.
        builder.setWpa3Passphrase(pwd);
    }

    public static WifiNetworkSpecifier.Builder newWifiSpecifierBuilder() {
        // Each call returns a fresh builder; callers set the SSID and BSSID before build().
        return new WifiNetworkSpecifier.Builder();
    }

    /**
     * Deliberately does nothing.
     */
    public static void noOp() {
    }
}
