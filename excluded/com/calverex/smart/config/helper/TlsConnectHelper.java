/*
 * Static helpers that open a TLS channel through ThingNetworkInterface with bounded retries and
 * send GCM-encrypted payloads over it. connectHelperWithKey passes a pin and a token and sleeps
 * only after failed attempts, while connectHelper sleeps after every attempt, success included.
 * sendData writes to the channel those methods open.
 */
package com.calverex.smart.config.helper;

import com.renlaro.android.hholove.impl.P2PLogMapper;
import com.calverex.smart.android.common.utils.L;
import com.calverex.smart.android.device.ThingNetworkInterface;

public class TlsConnectHelper {
    private static final String TAG = "AP_TlsConnectHelper";

    public static boolean connectHelper(String ip, int port, int tryCount, long waitTime) {
        L.i(TAG, "[thingApConfigTag] connectHelper ip = " + ip + ", port:" + port);

        int result = 0;
        int tryNum = 0;
        // A result of 0 means the channel is up, and any other value closes it and retries. The
        // loop makes at most tryCount + 1 attempts: with tryCount 2, tryNum goes 1, 2, 3 and the
        // loop stops at 3. With tryCount 0 or below, exactly one attempt is made.
        do {
            result = ThingNetworkInterface.createTlsChannel(ip, port, 0L);
            P2PLogMapper.logInfo(result, "[thingApConfigTag] connectSecureChannel tls state = ", TAG);
            if (result != 0)
                ThingNetworkInterface.closeTlsChannel();

            try {
                // Waits even after a successful attempt, so a success still costs one waitTime. An
                // interrupt is only logged and the loop goes on.
                Thread.sleep(waitTime);
            } catch (InterruptedException e) {
                L.e(TAG, "[thingApConfigTag] e -> " + e.getMessage());
            }

            tryNum = tryNum + 1;
        } while (result != 0 && tryNum <= tryCount);

        if (result != 0) {
            L.i(TAG, "[thingApConfigTag] connectSecureChannel tls fail");
            return false;
        } else {
            L.i(TAG, "[thingApConfigTag] connectSecureChannel tls success");
            return true;
        }
    }

    public static boolean connectHelperWithKey(String pindata, String token, String ip, int port, int tryCount, long waitTime) {
        L.i(TAG, "[thingApConfigTag] connectHelperWithKey ip = " + ip + ", port:" + port + ",uuid:" + token);

        int result = 0;
        int tryNum = 0;
        do {
            result = ThingNetworkInterface.createSecurityTlsChannel(pindata, token, ip, port, 0L);
            P2PLogMapper.logInfo(result, "[thingApConfigTag] connectHelperWithKey tls state = ", TAG);
            // Here the wait happens only after a failure, so a successful attempt returns at once.
            if (result != 0) {
                ThingNetworkInterface.closeTlsChannel();

                try {
                    Thread.sleep(waitTime);
                } catch (InterruptedException e) {
                    L.e(TAG, "e -> " + e.getMessage());
                }
            }

            tryNum = tryNum + 1;
        } while (result != 0 && tryNum <= tryCount);

        if (result != 0) {
            L.i(TAG, "[thingApConfigTag] connectSecureChannel tls fail");
            return false;
        } else {
            L.i(TAG, "[thingApConfigTag] connectSecureChannel tls success");
            return true;
        }
    }

    /**
     * Encrypts with the 3.5 LAN protocol and the caller's sequence number, then sends
     * asynchronously. true only means the send call returned 0.
     */
    public static boolean sendData(byte[] data, int sn) {
        byte[] encryptData =
                ThingNetworkInterface.encryptGcmDataForApConfigWithType(ThingNetworkInterface.ProtocolVersion.LAN_PROTOCOL_VERSION_3_5, data, sn);
        // A null encryption result returns false before anything is sent.
        if (encryptData == null) {
            L.w(TAG, "[thingApConfigTag] encryptData is null,maybe change net");
            return false;
        }

        int sendResult = ThingNetworkInterface.asyncSendOverTlsChannel(encryptData, encryptData.length);
        P2PLogMapper.logInfo(sendResult, "[thingApConfigTag] sendData sendResult = ", TAG);

        return sendResult == 0;
    }
}
