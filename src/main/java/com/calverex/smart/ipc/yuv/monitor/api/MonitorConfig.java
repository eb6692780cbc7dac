package com.calverex.smart.ipc.yuv.monitor.api;

/**
 * What the live view lets the user do: pinch to zoom and double-tap.
 */
public class MonitorConfig {
    /**
     * Both flags start false, so a new config allows neither pinch zoom nor double-tap until set.
     */
    private boolean scalable;
    private boolean supportDoubleClick;

    public boolean isScalable() {
        return scalable;
    }

    public void setScalable(boolean scalable) {
        this.scalable = scalable;
    }

    public boolean isSupportDoubleClick() {
        return supportDoubleClick;
    }

    public void setSupportDoubleClick(boolean supportDoubleClick) {
        this.supportDoubleClick = supportDoubleClick;
    }
}
