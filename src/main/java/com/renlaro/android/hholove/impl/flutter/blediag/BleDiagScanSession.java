/*
 * Runs its close action until one run finishes without throwing. A RuntimeException is swallowed,
 * leaving closed false, so a later close() tries again.
 */
package com.renlaro.android.hholove.impl.flutter.blediag;

final class BleDiagScanSession implements AutoCloseable {
    public final Runnable onClose;
    public boolean closed;

    public BleDiagScanSession(Runnable onClose) {
        this.onClose = onClose;
    }

    @Override
    public final synchronized void close() {
        if (closed) return;
        try {
            onClose.run();
            closed = true;
        } catch (RuntimeException ignored) {
        }
    }
}
