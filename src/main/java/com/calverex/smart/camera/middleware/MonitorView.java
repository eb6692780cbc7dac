package com.calverex.smart.camera.middleware;

import android.content.Context;
import android.view.View;

import com.calverex.smart.camera.ipccamerasdk.monitor.AbsMonitorViewProxy;
import com.calverex.smart.camera.ipccamerasdk.monitor.Monitor;

/**
 * The proxy of a camera view's stream view: a Monitor made for the context.
 */
public class MonitorView extends AbsMonitorViewProxy {
    private final Monitor monitor;

    public MonitorView(Context context) {
        // One Monitor per proxy, made here. getView always returns this same instance.
        monitor = new Monitor(context);
    }

    @Override
    public View getView() {
        return monitor;
    }
}
