/*
 * Carries one credentials outcome to a CredentialsCallback when run, so that
 * CredentialsResponseCallback can post it through ThreadUtils.runOnUiThread; kind picks the notify
 * helper used for the payload.
 */
package com.renlaro.android.hholove.sls;

import java.io.IOException;

public final class CallbackTask implements Runnable {
    /**
     * Kind 0 means the payload is a String message, 1 means SlsCredentials and 2 means Exception.
     * Any other value is treated as an IOException network failure, and
     * CredentialsResponseCallback passes 3 for that case.
     */
    public final int kind;
    public final SlsStsService.CredentialsCallback callback;
    public final Object payload;

    public CallbackTask(SlsStsService.CredentialsCallback callback, Object payload, int kind) {
        this.kind = kind;
        this.callback = callback;
        this.payload = payload;
    }

    @Override
    public final void run() {
        // The payload must match its kind, or the cast here throws ClassCastException.
        switch (kind) {
            case 0: {
                String msg = (String) payload;
                CredentialsResponseCallback.notifyError(callback, msg);
                break;
            }
            case 1: {
                SlsStsService.SlsCredentials cred = (SlsStsService.SlsCredentials) payload;
                CredentialsResponseCallback.notifySuccess(callback, cred);
                break;
            }
            case 2: {
                Exception e = (Exception) payload;
                CredentialsResponseCallback.notifyException(callback, e);
                break;
            }
            default: {
                IOException ioe = (IOException) payload;
                CredentialsResponseCallback.notifyNetworkFailure(callback, ioe);
                break;
            }
        }
    }
}
