/*
 * Bridges a Flutter engine to a native device-onboarding model. onAttachedToEngine registers a
 * JSON-coded method channel, whose calls are dispatched by onMethodCall, and an event channel
 * whose stream handler receives scan results. The activity callbacks keep the current
 * FragmentActivity in a shared field. The scan, Wi-Fi, Bluetooth and activation branches use it
 * for lifecycle-bound subscriptions, permission requests and opening the settings panel, so those
 * calls expect an attached activity. A reply goes back through the call's Result, either
 * immediately or later from an asynchronous callback.
 */
package com.renlaro.android.hholove.impl.flutter;

import android.app.Application;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.location.LocationManagerCompat;
import androidx.fragment.app.FragmentActivity;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.Utils;
import com.renlaro.android.commonbase.util.TransformUtils;
import com.renlaro.android.hholove.impl.model.AddDeviceModel;
import com.rxjava.rxlife.RxLife;
import com.tbruyelle.rxpermissions3.RxPermissions;
import com.calverex.sdk.blelib.utils.BluetoothUtils;
import com.calverex.smart.android.ble.api.ScanDeviceBean;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.JSONMethodCodec;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.reactivex.rxjava3.core.Observable;

import org.json.JSONObject;

/**
 * Flutter plugin exposing device scanning and network activation over method and event channels.
 */
public class ActivatorPlugin implements MethodChannel.MethodCallHandler, FlutterPlugin, ActivityAware {

    /**
     * Set in onAttachedToEngine and cleared in onDetachedFromEngine, so it is null outside that
     * window.
     */
    public MethodChannel methodChannel;
    public EventChannel eventChannel;
    /**
     * Receives each bean emitted by the scanDevice branch and passes it on to the event channel's
     * listener.
     */
    public ScanDeviceEventChannel scanDeviceChannel;
    /**
     * Cast from the binding's activity, so the host must be a FragmentActivity or attaching throws
     * ClassCastException; it is null after onDetachedFromActivity, while the branches passing it
     * to RxLife, RxPermissions or startActivity rely on it being non-null.
     */
    public FragmentActivity activity;

    @Override
    public final void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
        activity = (FragmentActivity) binding.getActivity();
    }

    /**
     * Keeps the old activity during a configuration change; onReattachedToActivityForConfigChanges
     * then replaces it with the new instance.
     */
    @Override
    public final void onDetachedFromActivityForConfigChanges() {
    }

    @Override
    public final void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {
        activity = (FragmentActivity) binding.getActivity();
    }

    @Override
    public final void onDetachedFromActivity() {
        activity = null;
    }

    @Override
    public final void onAttachedToEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {
        // Both channels use JSONMethodCodec, so arguments arrive as JSONObject and replies must be
        // JSON-encodable, which is why startActivator rebuilds a JSONObject from the Gson output.
        methodChannel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(),
                "com.flutter.device.activator.MethodChannel", JSONMethodCodec.INSTANCE);
        methodChannel.setMethodCallHandler(this);

        eventChannel = new EventChannel(flutterPluginBinding.getBinaryMessenger(),
                "com.flutter.device.scan.EventChannel", JSONMethodCodec.INSTANCE);
        scanDeviceChannel = new ScanDeviceEventChannel();
        eventChannel.setStreamHandler(scanDeviceChannel);
    }

    @Override
    public final void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        // Handlers are unset before the references are dropped so the messenger no longer routes
        // messages to this instance.
        methodChannel.setMethodCallHandler(null);
        methodChannel = null;
        eventChannel.setStreamHandler(null);
        eventChannel = null;
    }

    @Override
    public final void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        String method = call.method;
        Object arguments = call.arguments;
        if ("activator.scanDevice".equalsIgnoreCase(method)) {
            // Scan results go out through the event channel, not this result; the subscription is
            // bound to the activity lifecycle by RxLife, and the call replies success at once
            // without waiting for any device.
            AddDeviceModel.getInstance().scanDevice()
                    .compose(TransformUtils.observableTransformer())
                    .to(RxLife.to(activity))
                    .subscribe(bean -> scanDeviceChannel.onScanDevice(bean));
            result.success(null);
        } else if ("activator.stopScan".equalsIgnoreCase(method)) {
            AddDeviceModel.getInstance().stopScan();
            result.success(null);
        } else if ("activator.checkPermission".equalsIgnoreCase(method)) {
            // Replies 1 only when Wi-Fi is on, both location permissions are granted (0 is
            // PackageManager.PERMISSION_GRANTED), location services are enabled and Bluetooth is
            // on, with the extra Android 12 check below; for example Wi-Fi and location fine but
            // BLUETOOTH_SCAN denied on API 31 gives 0.
            int granted = 0;
            if (NetworkUtils.getWifiEnabled()) {
                Application application = Utils.getApp();
                if (ContextCompat.checkSelfPermission(application, "android.permission.ACCESS_FINE_LOCATION") == 0
                        && ContextCompat.checkSelfPermission(application, "android.permission.ACCESS_COARSE_LOCATION") == 0
                        && LocationManagerCompat.isLocationEnabled(
                                (LocationManager) application.getSystemService("location"))
                        && BluetoothUtils.isBluetoothEnabled()) {
                    granted = 1;
                    // Android 12+ additionally needs the runtime Bluetooth permissions
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                            && (ContextCompat.checkSelfPermission(application, "android.permission.BLUETOOTH_SCAN") != 0
                            || ContextCompat.checkSelfPermission(application, "android.permission.BLUETOOTH_CONNECT") != 0)) {
                        granted = 0;
                    }
                }
            }
            result.success(granted);
        } else if ("activator.checkBluetoothSwitch".equalsIgnoreCase(method)) {
            result.success(BluetoothUtils.isBluetoothEnabled() ? 1 : 0);
        } else if ("activator.enableWifi".equalsIgnoreCase(method)) {
            // From Android 10 the system Wi-Fi panel is opened and 1 is returned immediately,
            // meaning the panel was shown, not that Wi-Fi is now on.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                Intent intent = new Intent(Settings.Panel.ACTION_WIFI);
                activity.startActivity(intent);
                result.success(1);
            } else {
                // On older versions the reply is sent by WifiBluetoothToggler after the permission
                // request completes; the last argument (0 here, 1 for Bluetooth) is passed through
                // to it.
                WifiBluetoothToggler task = new WifiBluetoothToggler(this, result, 0);
                // RxPermissions emits one Boolean, true only if all three permissions are granted,
                // and that value is handed to the toggler.
                Observable<Boolean> observable = new RxPermissions(activity).request(
                        "android.permission.ACCESS_NETWORK_STATE",
                        "android.permission.ACCESS_COARSE_LOCATION",
                        "android.permission.CHANGE_WIFI_STATE");
                observable.to(RxLife.to(activity)).subscribe(task);
            }
        } else if ("activator.enableBluetooth".equalsIgnoreCase(method)) {
            WifiBluetoothToggler task = new WifiBluetoothToggler(this, result, 1);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                Observable<Boolean> observable = new RxPermissions(activity).request(
                        "android.permission.BLUETOOTH_SCAN",
                        "android.permission.BLUETOOTH_CONNECT");
                observable.to(RxLife.to(activity)).subscribe(task);
            } else {
                // Runtime Bluetooth permissions do not exist before Android 12
                try {
                    // accept is declared to throw, so the direct call is wrapped; an exception is
                    // only printed and this branch sends no reply of its own.
                    task.accept(Boolean.TRUE);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        } else if ("activator.startActivator".equalsIgnoreCase(method)) {
            // optString yields an empty string for a missing ssid or password; a missing device
            // object leaves deviceJson null, and the toString call below then throws
            // NullPointerException.
            JSONObject jsonObject = (JSONObject) arguments;
            JSONObject deviceJson = jsonObject.optJSONObject("device");
            String ssid = jsonObject.optString("ssid");
            String password = jsonObject.optString("password");
            String provisionSessionId = jsonObject.optString("provisionSessionId", "");
            String provisionDiagSecret = jsonObject.optString("provisionDiagSecret", "");
            String deviceStr = deviceJson.toString();

            // The device map is round-tripped through its JSON text into a ScanDeviceBean, the
            // same type the scan stream emits.
            ScanDeviceBean device = GsonUtils.fromJson(deviceStr, ScanDeviceBean.class);
            AddDeviceModel.getInstance()
                    .activateDevice(device, ssid, password, provisionSessionId, provisionDiagSecret)
                    .compose(TransformUtils.observableTransformer())
                    .to(RxLife.to(activity))
                    .subscribe(
                            deviceBean -> {
                                // The result bean is serialized by Gson and reparsed into a
                                // JSONObject so the codec can encode it; a failure becomes a
                                // Flutter error with the message as code and toString as details.
                                String json = GsonUtils.toJson(deviceBean);
                                result.success(new JSONObject(json));
                            },
                            throwable -> result.error(throwable.getMessage(), throwable.toString(), null)
                    );
        } else if ("activator.stopActivator".equalsIgnoreCase(method)) {
            JSONObject jsonObject = (JSONObject) arguments;
            // isNull is true both for an absent key and for JSON null, so either case returns a
            // 400 error before stopActivator is reached.
            if (jsonObject.isNull("uuid")) {
                result.error("400", "uuid is null", null);
                return;
            }
            String uuid = jsonObject.optString("uuid");
            AddDeviceModel.getInstance().stopActivator(uuid);
            result.success(null);
        } else {
            // Method names are matched case-insensitively above; any other name falls through to
            // notImplemented.
            result.notImplemented();
        }
    }
}
