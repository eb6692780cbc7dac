package com.renlaro.android.commonbase.util;

/**
 * run is empty, so posting this Runnable has no effect.
 */
class CommonDialogUtils$1 implements Runnable {
    @Override
    public final void run() {
    }
}
