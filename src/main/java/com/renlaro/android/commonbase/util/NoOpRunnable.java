package com.renlaro.android.commonbase.util;

/**
 * A Runnable whose final run method returns at once without doing anything.
 */
class NoOpRunnable implements Runnable {
    @Override
    public final void run() {
    }
}
