/*
 * Holds one monitor view stretched over the whole layout. Each createVideoView call records the
 * device id, takes out the monitor view it added before and adds a newly built one, so repeated
 * calls replace the monitor instead of stacking them.
 */
package com.calverex.smart.camera.middleware.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.calverex.smart.camera.ipccamerasdk.monitor.AbsMonitorViewProxy;
import com.calverex.smart.camera.middleware.MonitorView;

/**
 * The camera's video view: createVideoView makes the monitor that shows a device's stream and lays
 * it over the whole view.
 */
public class ThingCameraView extends RelativeLayout {
    protected final Context mContext;
    protected String mDevId;
    protected AbsMonitorViewProxy mMonitor;

    public ThingCameraView(Context context) {
        this(context, null);
    }

    public ThingCameraView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // The context is stored as given, not as its application context, and each new monitor is
        // built from it.
        mContext = context;
    }

    public void createVideoView(String devId) {
        mDevId = devId;
        // On the first call there is no monitor yet, so nothing is removed.
        if (mMonitor != null) {
            removeView(mMonitor.getView());
        }
        mMonitor = new MonitorView(mContext);
        View monitorView = mMonitor.getView();
        monitorView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(monitorView);
    }
}
