/*
 * Reads the client's gatt field on every get() call, so callers see its current value, including a
 * later replacement.
 */
package com.renlaro.android.hholove.impl.flutter.blediag;

import java.util.function.Supplier;

public final class GattSupplier implements Supplier {
    public final BleDiagClient client;

    public GattSupplier(BleDiagClient client) {
        this.client = client;
    }

    @Override
    public final Object get() {
        return this.client.gatt;
    }
}
