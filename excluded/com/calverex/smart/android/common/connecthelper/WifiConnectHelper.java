/*
 * Joins the device to one named Wi-Fi network per attempt and reports the outcome once through an
 * INetWorkCallback. startConnectWifi stores the SSID, password and callback in shared fields and
 * picks a path by API level and by the cached scan result's capability string. It then posts a
 * 15-second timeout on a main-looper handler. On API 29 and above it requests a network through a
 * WifiNetworkSpecifier and a NetworkCallback; below that it adds a WifiConfiguration and waits for
 * a network-state broadcast seen by WiFiBroadcastReceiver. onSuccess and onFail clear the busy
 * flag, notify the callback and drop both the receiver and the timeout; onFail also releases the
 * requested network.
 */
package com.calverex.smart.android.common.connecthelper;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.MacAddress;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.renlaro.android.hholove.impl.P2PLogMapper;
import com.calverex.sdk.ble.core.blemesh.BleMeshLogger;
import com.calverex.smart.android.base.ThingSmartSdk;
import com.calverex.smart.android.common.scanhelper.WifiScanManager;
import com.calverex.smart.android.common.utils.L;
import com.calverex.smart.android.common.utils.SafeHandler;
import com.calverex.smart.android.common.utils.callback.INetWorkCallback;

import java.util.List;

public class WifiConnectHelper {
    private static final String TAG = "WifiConnectHelper";
    /**
     * Holds only the pending timeout; onSuccess, onFail and cleanWifiConnect clear it with
     * removeCallbacksAndMessages(null).
     */
    private final Handler handler = new SafeHandler(Looper.getMainLooper());
    /**
     * Busy flag, set when startConnectWifi begins an attempt and cleared on success, failure,
     * release or cleanup; while it is true, a new startConnectWifi call is refused.
     */
    private boolean isConnecting = false;
    private ConnectivityManager connectivityManager;
    /**
     * The callback of the current network request, kept so it can be unregistered before a new
     * request or in releaseWifi.
     */
    private ConnectivityManager.NetworkCallback networkCallback;
    private WiFiBroadcastReceiver mWiFiBroadcastReceiver;
    /**
     * Target SSID and password of the current attempt, read later by the connect paths and by
     * checkAlreadyConnected rather than passed along; cleanWifiConnect nulls them.
     */
    private String ssid;
    private String pwd;

    /**
     * Set per attempt and nulled right after its first onAvailable or onUnavailable, so later
     * events of the same attempt reach no one.
     */
    private INetWorkCallback callback;
    private Context mContext;

    private WifiManager mWifiManager;

    /**
     * Returns the same instance on every call, so all callers share the attempt state held in the
     * fields above.
     */
    public static WifiConnectHelper getInstance() {
        return SingleHolder.getInstance();
    }

    /**
     * Used when the caller says no password is set; it joins an open network by SSID alone,
     * without looking at the scan cache. parseSSID strips one enclosing pair of quotes, so
     * "\"Home\"" and "Home" both request SSID Home.
     */
    private void connectWIFIWithoutPassword(String ssid) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            WifiNetworkSpecifier.Builder builder = ConnectUtils.newWifiSpecifierBuilder().setSsid(parseSSID(ssid));
            NetworkRequest request = new NetworkRequest.Builder()
                    .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                    .setNetworkSpecifier(builder.build())
                    .build();
            if (request != null) {
                // The outcome arrives on the callback from getNetworkCallback: onAvailable leads
                // to onSuccess, onUnavailable to onFail.
                connectivityManager.requestNetwork(request, getNetworkCallback());
            }
        } else {
            // Registered before the network is enabled so the state broadcast for the new
            // connection is already watched; the SSID is then re-quoted as WifiConfiguration
            // expects, and key management NONE marks the network as open.
            registerWifiBroadcastReceiver(ssid);
            WifiConfiguration wifiConfig = new WifiConfiguration();
            wifiConfig.SSID = "\"" + parseSSID(ssid) + "\"";
            wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            int netId = this.mWifiManager.addNetwork(wifiConfig);
            this.mWifiManager.enableNetwork(netId, true);
        }
    }

    /**
     * Open-network variant driven by a cached scan result. On API 29+ it pins both the stored SSID
     * and the scan result's BSSID, so only that access point matches; below 29 it uses the scan
     * result's own SSID, and the receiver has already been registered by startConnectByConnector.
     */
    private void connectWIFIWithoutPassword(ScanResult scanResult) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            WifiNetworkSpecifier.Builder builder = ConnectUtils.newWifiSpecifierBuilder()
                    .setSsid(parseSSID(this.ssid))
                    .setBssid(MacAddress.fromString(scanResult.BSSID));
            NetworkRequest request = new NetworkRequest.Builder()
                    .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                    .setNetworkSpecifier(builder.build())
                    .build();
            if (request != null) {
                connectivityManager.requestNetwork(request, getNetworkCallback());
            }
        } else {
            WifiConfiguration wifiConfig = new WifiConfiguration();
            wifiConfig.SSID = "\"" + scanResult.SSID + "\"";
            wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            int netId = this.mWifiManager.addNetwork(wifiConfig);
            this.mWifiManager.enableNetwork(netId, true);
        }
    }

    /**
     * Keeps at most one receiver at a time; one left from an earlier attempt stays registered with
     * its old target SSID. When the receiver sees its target connected it calls onSuccess with the
     * active network.
     */
    private void registerWifiBroadcastReceiver(String ssid) {
        if (null == mWiFiBroadcastReceiver) {
            mWiFiBroadcastReceiver = new WiFiBroadcastReceiver(ssid,
                    network -> onSuccess(network));
            IntentFilter filter = new IntentFilter();
            filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            mContext.registerReceiver(mWiFiBroadcastReceiver, filter);
        }
    }

    /**
     * Returns the first cached scan result whose SSID equals the argument exactly, or null when
     * none does. The match is case-sensitive and quote-sensitive, so an argument of "\"Home\""
     * does not find a scan entry for Home.
     */
    private ScanResult getScanResultByCache(String ssid) {
        ScanResult scanResult = null;
        List<ScanResult> scanResults = WifiScanManager.getInstance().getScanCache();
        for (ScanResult s : scanResults) {
            if (ssid.equals(s.SSID)) {
                scanResult = s;
                break;
            }
        }
        if (scanResult == null ) {
            return null;
        }
        return scanResult;
    }

    /**
     * Strips one pair of enclosing quotes from a reported SSID; null or empty input gives "". The
     * length check leaves the two-character string made of just two quotes unchanged instead of
     * returning "".
     */
    private String removeQuotationMarks(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        if (str.startsWith("\"") && str.endsWith("\"") && str.length() > 2) {
            return str.substring(1, str.length() - 1);
        }
        return str;
    }

    /**
     * Runs 15 seconds after startConnectWifi unless onSuccess or onFail cancelled it first. On API
     * 29+ the request is counted as failed; below that the current Wi-Fi connection is checked
     * against the target SSID, which decides success or failure.
     */
    private void onConnectTimeout() {
        L.e(TAG, "[run] connect wifi timeout");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            onFail();
        } else {
            checkAlreadyConnected();
        }
    }

    /**
     * 密码配置
     */
    @RequiresApi(api = Build.VERSION_CODES.Q)
    private void connectWIFIWithWPAPassword(ScanResult scanResult) {
        // MacAddress.fromString throws IllegalArgumentException if the scan result's BSSID is not
        // a valid MAC address string.
        WifiNetworkSpecifier.Builder builder = ConnectUtils.newWifiSpecifierBuilder()
                .setSsid(parseSSID(this.ssid))
                .setBssid(MacAddress.fromString(scanResult.BSSID));

        // A lowercased capability string containing "wpa3", or "sae" without "psk", selects SAE;
        // every other WPA variant uses the WPA2 passphrase.
        String caps = scanResult.capabilities.toLowerCase();
        // For example "[WPA2-PSK-CCMP][RSN-PSK+SAE-CCMP][ESS]" lowercased contains sae and psk but
        // not wpa3, so it takes the WPA2 branch; "[RSN-SAE-CCMP][ESS]" contains sae without psk
        // and takes the WPA3 branch.
        if (caps.contains("wpa3") || (caps.contains("sae") && !caps.contains("psk"))) {
            ConnectUtils.applyWpa3Passphrase(builder, this.pwd);
        } else {
            ConnectUtils.applyWpa2Passphrase(builder, this.pwd);
        }

        NetworkRequest request = new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .setNetworkSpecifier(builder.build())
                .build();
        if (request != null) {
            connectivityManager.requestNetwork(request, getNetworkCallback());
        }
    }

    /**
     * 密码配置
     */
    private void connectWIFIWithWEPPassword(ScanResult scanResult) {
        //配置wifi
        WifiConfiguration wifiConfig = new WifiConfiguration();
        // Builds a WifiConfiguration entry: the key wrapped in quotes is read as an ASCII WEP key
        // rather than hex, and both open and shared-key authentication are allowed.
        wifiConfig.SSID = "\"" + scanResult.SSID + "\"";
        wifiConfig.wepKeys[0] = "\"" + this.pwd + "\"";
        wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
        wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);

        //连接wifi
        int netID = this.mWifiManager.addNetwork(wifiConfig);
        // The true argument asks the system to connect to the added network now.
        this.mWifiManager.enableNetwork(netID, true);
    }

    /**
     * API 29+ dispatcher. A null scan result fails at once. "[WPA2-PSK-CCMP][ESS]" contains wpa
     * and takes the WPA/SAE path; "[WEP][ESS]" takes the WEP path. "[RSN-EAP-CCMP][ESS]" needs a
     * password but contains none of wpa, sae or wep, so it ends in onFail. Open networks go to
     * connectWIFIWithoutPassword.
     */
    @RequiresApi(api = Build.VERSION_CODES.Q)
    private void startConnectBySpecial(ScanResult scanResult) {
        if (scanResult == null) {
            L.e(TAG, "[startConnectBySpecial] scanResult is NULL");
            onFail();
            return;
        }
        if (isWifiPasswordRequired(scanResult.capabilities)) {
            if (scanResult.capabilities.toLowerCase().contains("wpa")
                    || scanResult.capabilities.toLowerCase().contains("sae")) {
                L.i(TAG, "[startConnectBySpecial] connectWIFIWithWPAPassword");
                connectWIFIWithWPAPassword(scanResult);
            } else if (scanResult.capabilities.toLowerCase().contains("wep")) {
                L.i(TAG, "[startConnectBySpecial] connectWIFIWithWEPPassword");
                connectWIFIWithWEPPassword(scanResult);
            } else {
                BleMeshLogger.appendAndLogError(new StringBuilder("[startConnectBySpecial] no support Wi-Fi type: "), scanResult.capabilities, TAG);
                onFail();
            }
        } else {
            BleMeshLogger.appendAndLogInfo(new StringBuilder("[startConnectBySpecial] type:"), scanResult.capabilities, ", connectWIFIWithoutPassword", TAG);
            connectWIFIWithoutPassword(scanResult);
        }
    }

    /**
     * Pre-29 path: registers the receiver on the scan result's SSID, then configures every network
     * that isWifiPasswordRequired accepts as WPA-PSK with both WPA and RSN protocols and the
     * stored password.
     */
    private void startConnectByConnector(ScanResult scanResult) {
        registerWifiBroadcastReceiver(scanResult.SSID);
        if (isWifiPasswordRequired(scanResult.capabilities)) {
            L.i(TAG, "[startConnectByConnector] start connect WifiConfiguration");
            WifiConfiguration config = new WifiConfiguration();
            // this.ssid and scanResult.SSID are the same string here, since getScanResultByCache
            // found the scan result by exact match on it.
            config.SSID = "\"" + this.ssid + "\"";
            config.preSharedKey = "\"" + this.pwd + "\"";

            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            config.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
            config.allowedProtocols.set(WifiConfiguration.Protocol.RSN);

            int netID = this.mWifiManager.addNetwork(config);
            this.mWifiManager.enableNetwork(netID, true);
        } else {
            L.i(TAG, "[startConnectByConnector] connectWIFIWithoutPassword");
            connectWIFIWithoutPassword(scanResult);
        }
    }

    /**
     * Removes one enclosing pair of quotes: "\"Home\"" gives Home and "\"\"" gives "". It has no
     * length guard, so a lone quote makes substring(1, 0) throw StringIndexOutOfBoundsException;
     * null throws NullPointerException.
     */
    private String parseSSID(String ssid) {
        return ssid.startsWith("\"") && ssid.endsWith("\"") ? ssid.substring(1, ssid.length() - 1) : ssid;
    }

    /**
     * Case-sensitive check of the raw capability string; any one marker means a secured network.
     * "[ESS]" alone is open, while "[WPA2-PSK-CCMP][ESS]" matches both WPA and PSK.
     */
    private boolean isWifiPasswordRequired(String capabilities) {
        return capabilities.contains("WEP")
                || capabilities.contains("WPA")
                || capabilities.contains("PSK")
                || capabilities.contains("EAP")
                || capabilities.contains("SAE")
                || capabilities.contains("WAPI");
    }

    /**
     * Created anew for each request. One still registered from an earlier request is unregistered
     * first; releaseWifi also unregisters it and nulls it.
     */
    private ConnectivityManager.NetworkCallback getNetworkCallback() {
        // Unregistering before building the new callback keeps at most one request tied to this
        // helper.
        if (null != networkCallback && null != connectivityManager) {
            connectivityManager.unregisterNetworkCallback(networkCallback);
            networkCallback = null;
        }
        if (null == networkCallback) {
            networkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(@NonNull Network network) {
                    super.onAvailable(network);
                    // Binding makes this process's traffic go over the requested network by
                    // default; releaseWifi undoes this by binding null.
                    isConnecting = false;
                    if (connectivityManager != null) {
                        if (connectivityManager.getBoundNetworkForProcess() != network) {
                            connectivityManager.bindProcessToNetwork(network);
                        }
                        onSuccess(network);
                        L.d(TAG, "is connect success");
                    }
                }

                @Override
                public void onLost(@NonNull Network network) {
                    // Releases the request and binding but does not call onFail, so a caller
                    // already told onAvailable hears nothing further.
                    super.onLost(network);
                    L.e(TAG, "[onLost] wifi Specifier connect Lost");
                    releaseWifi();
                }

                @Override
                public void onUnavailable() {
                    super.onUnavailable();
                    L.e(TAG, "[onUnavailable] ");
                    // onFail reports the failure and unregisters this callback through
                    // releaseWifi.
                    onFail();
                }
            };
        }
        return networkCallback;
    }

    /**
     * Succeeds only if WifiManager reports a connection and an active network exists, and the
     * unquoted SSID equals the stored target: a reported "\"Home\"" becomes Home and matches
     * target Home. Any other case, a null active network included, fails.
     */
    private void checkAlreadyConnected() {
        final WifiManager wifiManager = (WifiManager) mContext
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        ConnectivityManager connManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = null;
        if (connManager != null) {
            network = connManager.getActiveNetwork();
        } else {
            L.e(TAG, "[checkAlreadyConnected] connManager is null!");
        }
        if (wifiInfo != null && network != null) {
            String actual = wifiInfo.getSSID();
            P2PLogMapper.logInfo(new StringBuilder("checkAlreadyConnected: wifi connected: ").append(actual).append(", targetSSID: "),this.ssid,TAG);
            String ssidData = removeQuotationMarks(actual);
            if (TextUtils.equals(ssidData, this.ssid)) {
                onSuccess(network);
            } else {
                BleMeshLogger.appendAndLogError(new StringBuilder("checkAlreadyConnected: wifi connected: ").append(ssidData).append(" not match targetSSID: "), this.ssid, TAG);
                onFail();
            }
        } else {
            onFail();
        }
    }

    /**
     * Shared success path: reports the network once, unregisters the receiver and cancels the
     * pending timeout. Unlike onFail it leaves the network request and process binding in place.
     */
    private void onSuccess(Network network) {
        L.d(TAG, "[onSuccess] ");
        isConnecting = false;
        if (null != callback) {
            this.callback.onAvailable(network);
            callback = null;
        }
        if (null != mWiFiBroadcastReceiver) {
            mContext.unregisterReceiver(mWiFiBroadcastReceiver);
            mWiFiBroadcastReceiver = null;
        }
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Reports onUnavailable once; releaseWifi then drops the network request and the process
     * binding before the receiver and timeout are cleared.
     */
    private void onFail() {
        L.d(TAG, "[onFail] ");
        isConnecting = false;
        if (null != callback) {
            callback.onUnavailable();
            callback = null;
        }
        releaseWifi();
        if (null != mWiFiBroadcastReceiver) {
            mContext.unregisterReceiver(mWiFiBroadcastReceiver);
            mWiFiBroadcastReceiver = null;
        }
        handler.removeCallbacksAndMessages(null);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public void releaseWifi() {
        isConnecting = false;
        if (null == connectivityManager) {
            connectivityManager = (ConnectivityManager) ThingSmartSdk.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        if (null != connectivityManager) {
            L.i(TAG, "release wifi connect");
            if (null != networkCallback) {
                connectivityManager.unregisterNetworkCallback(networkCallback);
                networkCallback = null;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                L.i(TAG, "release to bind null");
                connectivityManager.bindProcessToNetwork(null);
            }
        }
    }

    /**
     * Full reset: it releases the network and drops the callback without notifying it. It also
     * unregisters the receiver, cancels the timeout and forgets the context and managers, so the
     * next startConnectWifi looks them up again.
     */
    public void cleanWifiConnect() {
        releaseWifi();
        isConnecting = false;
        callback = null;
        handler.removeCallbacksAndMessages(null);
        if (null != mWiFiBroadcastReceiver) {
            mContext.unregisterReceiver(mWiFiBroadcastReceiver);
            mWiFiBroadcastReceiver = null;
        }
        mContext = null;
        ssid = null;
        pwd = null;
        mWifiManager = null;
        connectivityManager = null;
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public void startConnectWifi(Context context, String ssid, String pwd, INetWorkCallback callback) {
        startConnectWifi(context, ssid, pwd, true, callback);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public void startConnectWifi(Context context, final String ssid, final String pwd, boolean pwdSet, INetWorkCallback callback) {
        // A second call during an attempt gets onUnavailable on its own callback and leaves the
        // running attempt untouched.
        if (isConnecting) {
            L.e(TAG, "[startConnectWifi] isConnecting = true");
            if (null != callback) {
                callback.onUnavailable();
            }
            return;
        }
        isConnecting = true;
        // Stored before any connect path runs, since those paths and the later callbacks read
        // these fields.
        mContext = context;
        this.ssid = ssid;
        this.pwd = pwd;
        this.callback = callback;
        if (connectivityManager == null) {
            connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        if (connectivityManager == null) {
            L.e(TAG, "[startConnectWifi] connectivityManager cannot init");
            onFail();
        }
        if (mWifiManager == null) {
            mWifiManager = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        }
        if (mWifiManager == null) {
            L.e(TAG, "[startConnectWifi] mWifiManager cannot init");
            onFail();
        }
        if (!pwdSet){
            connectWIFIWithoutPassword(ssid);
        }  else {
            ScanResult scanResult;
            scanResult = getScanResultByCache(ssid);
            // No cached entry: onFail clears isConnecting, so the timeout below is not posted.
            if (scanResult == null) {
                L.e(TAG, "[startConnectBySpecial] scanResult is NULL after check");
                onFail();
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    startConnectBySpecial(scanResult);
                } else {
                    startConnectByConnector(scanResult);
                }
            }
        }
        // The timeout is posted only while the attempt is still running.
        // onSuccess and onFail remove it through removeCallbacksAndMessages(null).
        if (isConnecting) {
            handler.postDelayed(this::onConnectTimeout, 15_000);
        }
    }

    /**
     * S_INSTANCE is created when SingleHolder is first initialized, on the first getInstance call,
     * and class initialization guarantees it is created once.
     */
    public static class SingleHolder {

        private static final WifiConnectHelper S_INSTANCE = new WifiConnectHelper();

        private SingleHolder() {

        }

        public static WifiConnectHelper getInstance() {
            return S_INSTANCE;
        }
    }
}
