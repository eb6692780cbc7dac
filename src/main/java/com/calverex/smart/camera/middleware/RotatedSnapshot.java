package com.calverex.smart.camera.middleware;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.calverex.smart.camera.utils.chaos.L;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Turns a snapshot the engine saved unrotated: rotates the JPEG at the path by rotateMode quarter
 * turns (1 = 90, 2 = 180, 3 = 270 degrees) and writes it back. Returns 0, or -1 when the image
 * can't be read or written.
 */
public final class RotatedSnapshot {
    private static final String TAG = "RotatedSnapshot";

    private RotatedSnapshot() {
    }

    public static int capture(int rotateMode, String path) {
        Bitmap source = BitmapFactory.decodeFile(path);
        // decodeFile returns null for a missing or undecodable file.
        if (source == null) {
            L.e(TAG, "capture no image at " + path);
            return -1;
        }
        Matrix matrix = new Matrix();
        // Degrees come from rotateMode; e.g. 3 gives 270. Other values are used as they are, and 0
        // re-encodes the image unrotated.
        matrix.postRotate(rotateMode * 90);
        // For a quarter turn, width and height swap; e.g. 640x480 becomes 480x640. filter=true
        // smooths the resampled pixels.
        Bitmap rotated = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        // Opening the stream truncates the original file, so the rotated image replaces it in
        // place.
        try (FileOutputStream out = new FileOutputStream(path)) {
            rotated.compress(Bitmap.CompressFormat.JPEG, 100, out);
            return 0;
        } catch (IOException e) {
            L.e(TAG, "capture write failed: " + e);
            return -1;
        }
    }
}
