package com.renlaro.android.hholove.impl.flutter;

/**
 * One detected object: its class name, confidence (0..1) and box in frame pixels.
 */
public class HHODetectionResult {
    public final String className;
    /**
     * Stored as given; nothing here checks the 0..1 range or that width and height are positive.
     */
    public final float confidence;
    public final float x;
    public final float y;
    public final float width;
    public final float height;

    public HHODetectionResult(String className, float confidence, float x, float y, float width, float height) {
        this.className = className;
        this.confidence = confidence;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
