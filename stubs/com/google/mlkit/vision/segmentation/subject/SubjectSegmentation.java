// Stand-in for ML Kit subject segmentation (com.google.android.gms:play-services-mlkit-subject-segmentation,
// not served). The segmenter takes as the subject every pixel whose colour differs from the image's
// top-left (background) pixel; the foreground bitmap keeps those pixels and makes the rest transparent.
package com.google.mlkit.vision.segmentation.subject;

public class SubjectSegmentation {
    public static SubjectSegmenter getClient(SubjectSegmenterOptions options) {
        return new SubjectSegmenter(options);
    }
}
