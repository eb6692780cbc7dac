/*
 * Declares static native entry points for logging, network type, P2P setup, engine lifecycle,
 * version and soft-decode state, plus two plain Java helpers. downloadFileImplement streams an
 * HTTP response body into a local file and returns 0, or -1 on a non-200 reply or IOException.
 * snapshotImplement encodes one NV21 frame as a JPEG file.
 */
package com.calverex.smart.camera.nativeapi;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;

import androidx.annotation.Keep;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stops code shrinking from removing or renaming the class, which JNI needs to bind the native
 * methods by name.
 */
@Keep

public class ThingCameraEngineNative {
    private static final String TAG = "ThingCameraEngineNative";

    public static native int setLogPath(String path);
    public static native int setNetWorkType(int type);
    public native static int setRemoteOnline(String devId);
    public static native int initP2PModule(String configStr);
    public static native int deInitP2PModule();
    public static native int initialize();
    public static native int deInitialize();
    public static native String getVersion();
    public static native int setSoftDecodeStatus(boolean flag);
    public static native boolean getSoftDecodeStatus();
    public static native boolean getCurVideoSoftDecodeStatus();

    public static int downloadFileImplement(String url, String path) {
        HttpURLConnection conn;
        try {
            URL down_url = new URL(url);
            conn = (HttpURLConnection) down_url.openConnection();
            int responseCode = conn.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                System.out.println("http connnect response:" + responseCode);
                conn.disconnect();
                return -1;
            }

            // The resolved file name is not used further; the data is written to path.
            String fileName = null;
            String disposition = conn.getHeaderField("Content-Disposition");
            if (disposition != null) {
                int index = disposition.indexOf("filename=");
                // An index of 0 counts as absent; for attachment; filename="clip.mp4" the
                // substring skips the opening quote and drops the last character, giving clip.mp4.
                if (index > 0) {
                    // Skip the opening quote and drop the closing one
                    fileName = disposition.substring(index + "filename=".length() + 1, disposition.length() - 1);
                }
            } else {
                fileName = url.substring(url.lastIndexOf("/") + 1, url.length());
            }

            InputStream inputStream = conn.getInputStream();
            try (BufferedInputStream bis = new BufferedInputStream(inputStream);
                 FileOutputStream out = new FileOutputStream(path)) {
                byte[] buffer = new byte[4096];
                int hasReadLen;
                // Copies in 4096-byte chunks until read returns -1 at end of stream.
                while ((hasReadLen = bis.read(buffer)) != -1) {
                    out.write(buffer, 0, hasReadLen);
                }
                out.flush();
            }
            System.out.println("download succeeded :" + path);
            conn.disconnect();
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    public static void snapshotImplement(String fileName, byte[] frameData, int width, int height) throws FileNotFoundException {
        // Any invalid argument makes the call a silent no-op.
        if (fileName != null && frameData != null && width > 0 && height > 0) {
            // NV21 is a full-size Y plane followed by interleaved V/U at half resolution, so a
            // 640x480 frame needs 640*480*3/2 = 460800 bytes; null strides mean tightly packed
            // rows.
            YuvImage image = new YuvImage(frameData, ImageFormat.NV21, width, height,
                    null);
            // Opened before the try, so a path that cannot be created surfaces as the declared
            // FileNotFoundException; close failures are ignored.
            FileOutputStream filecon = new FileOutputStream(new File(fileName));
            try {
                image.compressToJpeg(new Rect(0, 0, image.getWidth(), image.getHeight()), 100,
                        filecon);
            } finally {
                try {
                    filecon.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
