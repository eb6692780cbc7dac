// Stand-in for ML Kit subject segmentation (com.google.android.gms:play-services-mlkit-subject-segmentation,
// not served). The segmenter takes as the subject every pixel whose colour differs from the image's
// top-left (background) pixel; the foreground bitmap keeps those pixels and makes the rest transparent.
package com.google.mlkit.vision.segmentation.subject;

public class SubjectSegmenterOptions {
    final boolean foregroundBitmap;

    SubjectSegmenterOptions(boolean foregroundBitmap) {
        this.foregroundBitmap = foregroundBitmap;
    }

    public static class Builder {
        private boolean foregroundBitmap;

        public Builder enableForegroundBitmap() {
            foregroundBitmap = true;
            return this;
        }

        public SubjectSegmenterOptions build() {
            return new SubjectSegmenterOptions(foregroundBitmap);
        }
    }
}
