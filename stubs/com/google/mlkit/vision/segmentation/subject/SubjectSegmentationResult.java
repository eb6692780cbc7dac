// Stand-in for ML Kit subject segmentation (com.google.android.gms:play-services-mlkit-subject-segmentation,
// not served). The segmenter takes as the subject every pixel whose colour differs from the image's
// top-left (background) pixel; the foreground bitmap keeps those pixels and makes the rest transparent.
package com.google.mlkit.vision.segmentation.subject;

import android.graphics.Bitmap;

public class SubjectSegmentationResult {
    private final Bitmap foregroundBitmap;

    SubjectSegmentationResult(Bitmap foregroundBitmap) {
        this.foregroundBitmap = foregroundBitmap;
    }

    public Bitmap getForegroundBitmap() {
        return foregroundBitmap;
    }
}
