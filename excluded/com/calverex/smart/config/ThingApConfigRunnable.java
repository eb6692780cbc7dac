/*
 * Carries an action code, a ThingAPConfig and a string so that one of three ThingAPConfig static
 * handlers can run later on another thread, receiving that instance and string.
 */
package com.calverex.smart.config;

public final class ThingApConfigRunnable implements Runnable {
    public final int action;
    public final ThingAPConfig apConfig;
    public final String data;

    public ThingApConfigRunnable(int action, ThingAPConfig thingAPConfig, String data) {
        this.action = action;
        this.apConfig = thingAPConfig;
        this.data = data;
    }

    @Override
    public final void run() {
        // Code 0 calls handleDeviceData and 1 calls handleDeviceMessage; every other value routes
        // to handleDeviceResult.
        switch (this.action) {
            case 0:
                ThingAPConfig.handleDeviceData(this.apConfig, this.data);
                return;
            case 1:
                ThingAPConfig.handleDeviceMessage(this.apConfig, this.data);
                return;
            default:
                ThingAPConfig.handleDeviceResult(this.apConfig, this.data);
                return;
        }
    }
}
