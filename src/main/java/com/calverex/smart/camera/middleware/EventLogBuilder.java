package com.calverex.smart.camera.middleware;

/**
 * Appends "device id + label + value + next label" to the caller's builder and hands it back for
 * more parts.
 */
public final class EventLogBuilder {
    private EventLogBuilder() {
    }

    /**
     * Returns the same builder it was given, so calls chain. Nothing is logged here.
     */
    public static StringBuilder append(StringBuilder builder, String devId, String label, int value, String nextLabel) {
        return builder.append(devId).append(label).append(value).append(nextLabel);
    }
}
