package com.calverex.sdk.home;

/**
 * The SDK's obfuscated home data request. Its deferred step is posted as a TaskRunnable and run
 * through b, with the callback and flag it was posted with.
 */
public abstract class OooOOO {

    protected abstract void run(o000O000 callback, boolean flag);

    public static void b(OooOOO target, o000O000 callback, boolean flag) {
        // callback and flag are passed to the target's run unchanged.
        target.run(callback, flag);
    }
}
