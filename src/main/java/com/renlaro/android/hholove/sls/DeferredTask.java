/*
 * Runnable whose kind picks one of two uses: 0 casts the payload to a CredentialsCallback and
 * reports a parse failure, and any other value passes the payload to
 * DynamicSlsConfigManager.runScheduledRefresh.
 */
package com.renlaro.android.hholove.sls;

public final class DeferredTask implements Runnable {
    public final int kind;
    public final Object payload;

    public DeferredTask(Object payload, int kind) {
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                CredentialsResponseCallback.notifyParseFailure((SlsStsService.CredentialsCallback) payload);
                break;
            default:
                DynamicSlsConfigManager.runScheduledRefresh((DynamicSlsConfigManager) payload);
                break;
        }
    }
}
