/*
 * Classifies the active network into a small integer code. It returns 1 for network type 1, 2 for
 * type 0 with subtype 13, 18 or 19, and 3 for type 0 with subtype 20. Any other connected network
 * gives 0. It returns 4 when there is no connectivity service, no usable active network or the
 * lookup throws.
 */
package com.calverex.smart.camera.middleware;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.annotation.RequiresPermission;

/**
 * 网络类型扩展功能类
 */
@SuppressLint("MissingPermission")
public final class NetworkTypeUtils {

    @RequiresPermission("android.permission.ACCESS_NETWORK_STATE")
    public static int getNetworkType(Context context) {
        int networkType = 0;

        ConnectivityManager conn = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated like a disconnected state and gets the same
        // code 4.
        if (conn == null) return 4;

        try {
            NetworkInfo network = conn.getActiveNetworkInfo();
            // A network that is still connecting counts as present and is classified like a
            // connected one.
            if (network == null
                    || !network.isAvailable()
                    || !network.isConnectedOrConnecting())
                return 4;

            int networkType2 = network.getType();

            // The type is checked first and the subtype only for type 0. For example, type 0 with
            // subtype 20 returns 3, while type 0 with subtype 3 falls to the default and returns
            // 0.
            switch (networkType2) {
                case 1:
                    networkType = 1;
                    break;
                case 0:
                    switch (network.getSubtype()) {
                        case 13:
                        case 18:
                        case 19:
                            networkType = 2;
                            break;
                        case 20:
                            networkType = 3;
                            break;
                        default:
                            networkType = 0;
                            break;
                    }
                    break;
                default:
                    networkType = 0;
            }

        } catch (Exception e) {
            return 4;
        }

        return networkType;
    }
}
