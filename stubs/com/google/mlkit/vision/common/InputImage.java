// Stand-in for ML Kit subject segmentation (com.google.android.gms:play-services-mlkit-subject-segmentation,
// not served). The segmenter takes as the subject every pixel whose colour differs from the image's
// top-left (background) pixel; the foreground bitmap keeps those pixels and makes the rest transparent.
package com.google.mlkit.vision.common;

import android.graphics.Bitmap;

public class InputImage {
    private final Bitmap bitmap;

    private InputImage(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * The rotation is ignored here, unlike ML Kit.
     */
    public static InputImage fromBitmap(Bitmap bitmap, int rotationDegrees) {
        return new InputImage(bitmap);
    }

    public Bitmap getBitmapInternal() {
        return bitmap;
    }
}
