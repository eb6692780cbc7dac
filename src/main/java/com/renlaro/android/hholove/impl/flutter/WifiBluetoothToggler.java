/*
 * RxJava consumer that receives a permission-request outcome as a Boolean and acts on it for a
 * Flutter call. Action 0 turns Wi-Fi on or opens Wi-Fi settings; any other action tries to enable
 * Bluetooth or opens Bluetooth settings. Each branch replies exactly once: the Wi-Fi path always
 * with 1, the Bluetooth path with 1 only when the enable-request screen is started and 0
 * otherwise.
 */
package com.renlaro.android.hholove.impl.flutter;

import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.Utils;
import com.calverex.sdk.blelib.utils.BluetoothUtils;

import io.flutter.plugin.common.MethodChannel;
import io.reactivex.rxjava3.functions.Consumer;

import java.util.concurrent.CopyOnWriteArraySet;

public final class WifiBluetoothToggler implements Consumer {
    public final MethodChannel.Result result;
    public final ActivatorPlugin plugin;

    public final int action;

    public WifiBluetoothToggler(final ActivatorPlugin plugin, final MethodChannel.Result result, final int action) {
        this.action = action;
        this.plugin = plugin;
        this.result = result;
    }

    @Override // io.reactivex.rxjava3.functions.Consumer
    public final void accept(Object value) {
        MethodChannel.Result result = this.result;
        ActivatorPlugin plugin = this.plugin;
        Boolean granted = (Boolean) value;
        switch (this.action) {
            case 0: // wifi
                if (granted) {
                    WifiManager wifiManager = (WifiManager) Utils.getApp().getSystemService("wifi");
                    // Only switches Wi-Fi on when it is currently off; an already-enabled radio is
                    // left alone.
                    if (wifiManager != null && !wifiManager.isWifiEnabled()) {
                        wifiManager.setWifiEnabled(true);
                    }
                } else {
                    // Without the permission the user is sent to Wi-Fi settings, and the reply is
                    // still 1.
                    plugin.activity.startActivity(new Intent("android.settings.WIFI_SETTINGS"));
                }
                result.success(1);
                return;
            default: // bluetooth
                if (granted) {
                    try {
                        BluetoothUtils.openBluetooth();
                        Intent intent = new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE");
                        // 0 is PackageManager.PERMISSION_GRANTED, so any other value means
                        // BLUETOOTH_CONNECT is missing; the reply is 0 and the enable request is
                        // not started.
                        if (ContextCompat.checkSelfPermission(plugin.activity, "android.permission.BLUETOOTH_CONNECT") != 0) {
                            result.success(0);
                        } else {
                            plugin.activity.startActivity(intent);
                            result.success(1);
                        }
                    } catch (Exception e) {
                        // Any exception from the Bluetooth calls above is turned into a 0 reply
                        // instead of an error.
                        result.success(0);
                    }
                } else {
                    FragmentActivity activity = plugin.activity;
                    // On API 31 and later, the Bluetooth scan and connect permissions are
                    // requested at runtime. If a rationale should be shown for either one, no
                    // settings screen is opened. Otherwise, including before API 31, Bluetooth
                    // settings are opened; both paths reply 0.
                    if (Build.VERSION.SDK_INT >= 31 && (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                            "android.permission.BLUETOOTH_SCAN")
                            || ActivityCompat.shouldShowRequestPermissionRationale(activity,
                            "android.permission.BLUETOOTH_CONNECT"))) {
                        result.success(0);
                    } else {
                        plugin.activity.startActivity(new Intent("android.settings.BLUETOOTH_SETTINGS"));
                        result.success(0);
                    }
                }
                return;
        }
    }
}
