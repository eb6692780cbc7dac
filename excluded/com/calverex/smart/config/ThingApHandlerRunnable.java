/*
 * Holds a ThingAPConfig and an ApHandlerBean so that one of two ThingAPConfig static methods runs
 * on whichever thread executes this object.
 */
package com.calverex.smart.config;

import com.calverex.smart.home.sdk.bean.ApHandlerBean;

public final class ThingApHandlerRunnable implements Runnable {
    public final int action;
    public final ThingAPConfig apConfig;
    public final ApHandlerBean handlerBean;

    public ThingApHandlerRunnable(ThingAPConfig thingAPConfig, ApHandlerBean apHandlerBean, int action) {
        this.action = action;
        this.apConfig = thingAPConfig;
        this.handlerBean = apHandlerBean;
    }

    @Override
    public final void run() {
        // Only code 0 selects handleApBean; every other value, not just 1, selects processApBean.
        switch (this.action) {
            case 0:
                ThingAPConfig.handleApBean(this.apConfig, this.handlerBean);
                return;
            default:
                ThingAPConfig.processApBean(this.apConfig, this.handlerBean);
                return;
        }
    }
}
