/*
 * Presents one device's live camera feed as a Flutter platform view. The constructor reads "devId"
 * from the creation arguments and gets that device's camera model. It then builds a camera view
 * under the Flutter view id, creates its video view, takes the monitor out of it and gives it to
 * the device. Detach and dispose both pass that monitor to the device's sendCommand, and dispose
 * then drops the reference.
 */
package com.renlaro.android.hholove.impl.flutter;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renlaro.android.hholove.impl.FeederCameraDevice;
import com.renlaro.android.hholove.impl.HomeApi;
import com.huawei.hms.framework.common.ReflectionUtils;
import com.calverex.smart.camera.ipccamerasdk.monitor.AbsMonitorViewProxy;
import com.calverex.smart.camera.ipccamerasdk.monitor.Monitor;
import com.calverex.smart.camera.middleware.widget.ThingCameraView;

import io.flutter.plugin.platform.PlatformView;

import org.json.JSONObject;

public class ORealtimeVideoView implements PlatformView {

    @NonNull
    public final ThingCameraView cameraView;

    public final FeederCameraDevice device;

    public Monitor monitor;

    public ORealtimeVideoView(@NonNull Context context, int id, @Nullable JSONObject map) {

        String deviceId = map.optString("devId");

        device = HomeApi.getInstance().getHomeModel().getDeviceById(deviceId).getCameraModel();

        cameraView = new ThingCameraView(context);
        // The Android view id is the id Flutter assigned, so each platform view instance keeps its
        // own id.
        cameraView.setId(id);

        cameraView.createVideoView(deviceId);
        // The camera view's monitor is read through reflection
        AbsMonitorViewProxy monitorViewProxy = (AbsMonitorViewProxy) ReflectionUtils.getFieldObj(cameraView, "mMonitor");
        View monitorView = monitorViewProxy.getView();
        // The proxy's view must itself be a Monitor for this cast to hold.
        monitor = (Monitor) monitorView;
        device.setMonitor(monitor);
    }

    @Override
    public void onFlutterViewDetached() {
        device.sendCommand(monitor);
    }

    @Nullable
    @Override
    public View getView() {
        return cameraView;
    }

    @Override
    public void dispose() {
        device.sendCommand(monitor);
        // Cleared after the command so the view holds no monitor once disposed.
        monitor = null;
    }
}
