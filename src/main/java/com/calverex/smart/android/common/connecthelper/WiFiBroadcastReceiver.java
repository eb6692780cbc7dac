/*
 * Watches Wi-Fi network-state broadcasts and tells an INetConnectResultCallback when the device is
 * connected to one target SSID. On each connected state it compares the unquoted SSID from the
 * NetworkInfo extra info with the target. If that does not match, it re-reads the SSID from
 * WifiManager's current connection. A match on either passes the active network to the callback;
 * mismatches are only logged, so the callback can fire on every matching broadcast until the
 * receiver is unregistered.
 */
package com.calverex.smart.android.common.connecthelper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.renlaro.android.hholove.impl.P2PLogMapper;
import com.calverex.sdk.ble.core.blemesh.BleMeshLogger;
import com.calverex.smart.android.common.utils.L;

public class WiFiBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = "WiFiBroadcastReceiver";
    /**
     * Compared as given while only the received SSID is unquoted, so the target must be unquoted:
     * target Home matches "\"Home\"".
     */
    private final String targetSSID;
    private final INetConnectResultCallback callback;

    public WiFiBroadcastReceiver(String ssid, INetConnectResultCallback callback) {
        targetSSID = ssid;
        this.callback = callback;
    }


    private String removeQuotationMarks(String ssid) {
        if (TextUtils.isEmpty(ssid)) {
            return "";
        }
        if (ssid.startsWith("\"") && ssid.endsWith("\"") && ssid.length() > 2) {
            return ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (TextUtils.equals(action, WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
            NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            // Only connected states are handled; broadcasts for connecting or disconnected states
            // are ignored.
            if (info != null && info.isConnected()) {
                ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                Network network = null;
                if (connManager != null) {
                    // network stays null without a manager or active network, and the callback
                    // still receives it.
                    network = connManager.getActiveNetwork();
                } else {
                    L.e(TAG, "[onReceive] connManager is null!");
                }
                String ssid = info.getExtraInfo();
                P2PLogMapper.logInfo("onReceive: wifi connected:",ssid,TAG);
                if (TextUtils.equals(removeQuotationMarks(ssid), targetSSID)) {
                    if (callback != null) {
                        callback.onConnectSuccess(network);
                    }
                } else {
                    final WifiManager wifiManager = (WifiManager) context
                            .getSystemService(Context.WIFI_SERVICE);
                    // Fallback when the extra info is absent or differs; getSSID returns the name
                    // in quotes for UTF-8 SSIDs, hence the unquoting before comparing.
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();

                    if (wifiInfo != null) {
                        String actual = wifiInfo.getSSID();
                        P2PLogMapper.logInfo(new StringBuilder("onReceive: wifi connected: ").append(actual).append(", targetSSID: "),targetSSID,TAG);
                        String ssidData = removeQuotationMarks(actual);
                        if (TextUtils.equals(ssidData, targetSSID)) {
                            if (callback != null) {
                                callback.onConnectSuccess(network);
                            }
                        } else {
                            BleMeshLogger.appendAndLogError(new StringBuilder("onReceive: wifi connected: ").append(ssidData).append(" not match targetSSID: "), targetSSID, TAG);
                        }
                    }
                }
            }
        }
    }

    /**
     * Called once for each matching connected broadcast; network may be null.
     */
    public interface INetConnectResultCallback {
        void onConnectSuccess(Network network);
    }
}
