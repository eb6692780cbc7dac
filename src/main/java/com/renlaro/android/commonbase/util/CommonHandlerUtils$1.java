/*
 * Implements Runnable with a final run method that subclasses cannot override.
 */
package com.renlaro.android.commonbase.util;

class CommonHandlerUtils$1 implements Runnable {
    @Override
    public final void run() {
        throw null;
    }
}
