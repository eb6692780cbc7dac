package androidx.media3.datasource.cache;

import com.renlaro.android.hholove.impl.flutter.HHODetectionResult;

import java.util.Comparator;

/**
 * The app's comparators that the build placed in this package (only the kinds callers build):
 * kind 6 orders detections by confidence, highest first, for non-maximum suppression.
 */
public final class ConfidenceDescendingComparator implements Comparator<HHODetectionResult> {
    public final int kind;

    public ConfidenceDescendingComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(HHODetectionResult first, HHODetectionResult second) {
        // The arguments are swapped to sort highest first. Float.compare ranks NaN above every
        // number, so NaN confidences come first and 0.0 sorts before -0.0.
        return Float.compare(second.confidence, first.confidence);
    }
}
