package com.calverex.smart.camera.utils;

import android.content.Context;
import android.media.MediaScannerConnection;

/**
 * Tells the system's media scanner about a saved file so the album shows it.
 */
public class MediaScannerUtils {
    private final Context context;

    public MediaScannerUtils(Context context) {
        this.context = context;
    }

    /**
     * Scans the file with its MIME type; returns the path the album knows it by.
     */
    public String notifyAlbum(String path, String mimeType) {
        // The application context keeps the asynchronous scan from holding an activity. With no
        // completion listener, this returns before the scan ends.
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{path}, new String[]{mimeType}, null);
        return path;
    }
}
