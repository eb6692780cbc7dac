package com.calverex.smart.camera.ipccamerasdk.monitor;

import android.view.View;

/**
 * Holds the view a camera view shows a stream in; getView is that view.
 */
public abstract class AbsMonitorViewProxy {
    /**
     * MonitorView returns its one Monitor here on every call.
     */
    public abstract View getView();
}
