/*
 * Supplies SystemClock.elapsedRealtime() in milliseconds; that clock counts from boot, includes
 * deep sleep and ignores wall-clock changes.
 */
package com.renlaro.android.hholove.impl.flutter.blediag;

import android.os.SystemClock;

import java.util.function.LongSupplier;

public final class ElapsedRealtimeSupplier implements LongSupplier {
    public ElapsedRealtimeSupplier() {
    }

    @Override
    public final long getAsLong() {
        return SystemClock.elapsedRealtime();
    }
}
