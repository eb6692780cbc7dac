/*
 * Runs a Wi-Fi scan, sorts the results into 2.4 GHz, 5 GHz and mixed groups, and returns those
 * chosen by the scan type to a callback on the main thread. startScan arms a 15-second timeout and
 * starts a WifiScanRequest whose results reach storeScanResults; dealWithResult then cancels
 * pending handler work and hands filtering to ThingExecutor, and the filtered list is posted back
 * to the main looper. A 2.4 GHz cache keyed by SSID is loaded once from MMKV, merged with each
 * scan and saved, so 5 GHz networks can pair with 2.4 GHz ones from earlier scans. One singleton
 * holds all this state.
 */
package com.calverex.smart.android.common.scanhelper;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.calverex.sdk.core.PluginManager;
import com.calverex.sdk.home.RequestTask;
import com.calverex.smart.android.base.mmkv.manager.MMKVManager;
import com.calverex.smart.android.common.scanhelper.bean.WifiScanBean;
import com.calverex.smart.android.common.task.ThingExecutor;
import com.calverex.smart.android.common.utils.L;
import com.calverex.smart.android.common.utils.SafeHandler;
import com.calverex.smart.interior.log.IThingLogPlugin;
import com.calverex.smart.sdk.ThingBaseSdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WifiScanManager {

    private static final String THING_LOG_EVENT_WIFI_SCAN_INFO = "thing_zr7g5575444u073vkidxae4qg6r8s1bi";

    /**
     * Bound to the main looper, so the timeout and the final result callback run on the main
     * thread; stopScan clears every callback and message on it, not only the timeout.
     */
    private final SafeHandler mHandler = new SafeHandler(Looper.getMainLooper());

    private static final String TAG = "####ScanManager";
    private static final WifiScanManager S_INSTANCE = new WifiScanManager();

    private IThingLogPlugin mIThingLogPlugin;

    /**
     * Maps SSID to 2.4 GHz bean and stays null until readWifiListFromCache first runs; it holds
     * networks from this and earlier scans and is what gets persisted under MMKV_WIFI_LIST_KEY.
     */
    private Map<String, WifiScanBean> wifi24GCache;

    private WifiScanManager() {
    }

    /**
     * Last raw result list, with SSIDs already unquoted by storeScanResults; stays null until a
     * scan returns.
     */
    private List<ScanResult> scanCache;

    /**
     * Chooses which groups filterResult returns: 1 is 2.4 GHz only, 2 is 5 GHz only, 3 is mixed
     * only, 4 is 2.4 GHz plus mixed, and 5 is all three; any other value makes it return null.
     */
    private int mScanType = 1;

    private WifiScanRequest mScanRequest;

    /**
     * Set by startScan and used by calculateSignalLevel to reach WifiManager on API 30 and above.
     */
    private Context context;
    private IWifiScanResult<List<WifiScanBean>> mResultCallback;
    private static final String MMKV_WIFI_LIST_KEY = "mmkv_wifi_list_key";

    private final MMKVManager mmkvManager = new MMKVManager(ThingBaseSdk.getApplication(), "preferences_global_key");

    /**
     * One reused instance; mode 1 makes ScanTaskRunnable call persistWifiCache.
     */
    private final Runnable saveWifiDataCacheRunnable = new ScanTaskRunnable(this, 1);

    public static WifiScanManager getInstance() {
        return S_INSTANCE;
    }

    // 供任务类调用的入口
    public static void runTimeout(WifiScanManager manager) {
        manager.timeout();
    }

    public static void notifyTimeoutResult(WifiScanManager manager, ArrayList list) {
        manager.deliverTimeoutResult(list);
    }

    public static void dispatchFilteredResult(WifiScanManager manager, List list) {
        manager.filterAndDispatch(list);
    }

    public static void notifyResult(WifiScanManager manager, List list) {
        manager.deliverResult(list);
    }

    public static void persistWifiCache(WifiScanManager manager) {
        manager.savePersistedCache();
    }

    /**
     * @param scanType    扫描指定Wi-Fi类型 {@link WifiScanBean}
     * @param scanStarted 回调的通知在主线程中运行。{@link IWifiScanResult#onResult(List)}
     * @return 是否成功发起扫描
     */
    public boolean startScan(Context context, int scanType, IWifiScanResult<List<WifiScanBean>> scanStarted) {

        //15s后强制回调
        mHandler.postDelayed(new ScanTaskRunnable(this, 0), 15 * 1000L);

        // Each call overwrites the request, callback, scan type and context shared with the result
        // path; the callback is read only at delivery time, so the latest caller's callback
        // receives the result.
        mScanRequest = new WifiScanRequest();
        mResultCallback = scanStarted;
        mScanType = scanType;
        this.context = context;

        // storeScanResults receives the scan list; a false return is reported as a failed start
        // with all counts zero, while the timeout posted above stays scheduled.
        boolean resultEnable = mScanRequest.startScanRequest(context, this::storeScanResults);
        if (!resultEnable) {
            logReport(0, false, false, 0, false);
        }

        return resultEnable;
    }

    public void stopScan() {
        // Passing null removes every pending callback and message, which cancels the 15-second
        // timeout and any result post that has not yet run.
        mHandler.removeCallbacksAndMessages(null);
        if (mScanRequest != null) {
            mScanRequest.stopScan();
            mScanRequest = null;
        }
    }

    /**
     * 拿到扫描结果后，进行5G，2.4G分类
     */
    public void dealWithResult(List<ScanResult> list) {
        // Stopping first cancels the timeout, so it cannot also deliver its empty list after this
        // result.
        stopScan();
        // Mode 1 routes to filterAndDispatch through ThingExecutor instead of filtering inline
        // here.
        ThingExecutor.getInstance().excutorCallerRunsPolicy(new ResultDispatchRunnable(this, list, 1));
    }

    private void filterAndDispatch(List<ScanResult> list) {
        // Must come before filterResult, which reads and merges into wifi24GCache and would
        // otherwise find a null map on the first scan.
        readWifiListFromCache();
        List<WifiScanBean> resultList = filterResult(list);
        // Mode 0 routes to deliverResult, so the callback receives the list on the main looper.
        mHandler.post(new ResultDispatchRunnable(this, resultList, 0));
    }

    private boolean checkWifiMixHide(List<ScanResult> resultList) {
        if (resultList == null || resultList.isEmpty()) {
            return false;
        }

        String MixAHStr;
        String MixBHStr;

        // Checks pairs with i before j, testing only the first j whose BSSID shares i's prefix.
        // Example: BSSIDs aa:bb:cc:01:.. with SSID Home and aa:bb:cc:02:.. with an empty SSID give
        // true; if both have SSIDs, the inner loop breaks and the scan moves to the next i.
        for (int i = 0; i < resultList.size() - 1; i++) {
            MixAHStr = resultList.get(i).BSSID;

            for (int j = i + 1; j < resultList.size(); j++) {
                MixBHStr = resultList.get(j).BSSID;
                if (isBSSIDPrefixSimilar(MixAHStr, MixBHStr)) {
                    if (TextUtils.isEmpty(resultList.get(i).SSID) || TextUtils.isEmpty(resultList.get(j).SSID)) {
                        return true;
                    }
                    break;
                }
            }
        }
        return false;

    }

    private List<WifiScanBean> filterResult(List<ScanResult> scanResults) {
        // Becomes true if any result is WPA3-only; it is only reported and plays no part in
        // filtering.
        boolean onlyWpa3 = false;

        Map<String, WifiScanBean> result24GMap = new HashMap<>();
        Map<String, WifiScanBean> result5GMap = new HashMap<>();
        Map<String, WifiScanBean> mMixMap = new HashMap<>();//输出结果

        // Maps are keyed by SSID, so two results with the same SSID in one band keep only the last
        // one; frequencies outside both bands, such as 6 GHz, are dropped.
        for (ScanResult scanResult : scanResults) {

            if (isWpa3Supported(scanResult)) {
                onlyWpa3 = true;
            }

            String bssid = scanResult.BSSID;
            String ssid = scanResult.SSID;
            if (is24GHz(scanResult)) {
                //存储2.4G wifi
                WifiScanBean scanBean = scanResultToWifiScanBean(1, 1, scanResult);
                result24GMap.put(ssid, scanBean);

                L.d(TAG, "add wifi24G, ssid:" + ssid + ",bssid:" + bssid);
            } else if (is5G(scanResult)) {
                //存储5G wifi
                WifiScanBean scanBean = scanResultToWifiScanBean(2, 2, scanResult);
                result5GMap.put(ssid, scanBean);

                L.d(TAG, "add wifi5G, ssid:" + ssid + ", bssid:" + bssid);
            }
        }
        // The cache stores references to the same beans, so marking a bean as mixed below also
        // changes the cached copy that is later persisted.
        wifi24GCache.putAll(result24GMap);

        //5G
        if (!result5GMap.isEmpty()) {
            for (Map.Entry<String, WifiScanBean> w5 : result5GMap.entrySet()) {
                // Lookup is by SSID first, then by BSSID prefix among cached entries with an empty
                // SSID; because this scan's 2.4 GHz beans were just merged in, a same-SSID pair
                // from the current scan is found here too.
                WifiScanBean wifi24Scan = get24GCache(w5.getValue());

                //在2.4G缓存中查找与该5G对应的Wi-Fi，找到则作为混频结果
                if (wifi24Scan != null) {
                    L.d(TAG, "iterator wifi24GCache 24G: bssid:" +
                            wifi24Scan.getBssid() + ", 24G ssid:" + wifi24Scan.getSsid() +
                            ", 5G bssid:" + w5.getValue().getBssid() + ", 5G ssid:" + w5.getValue().getSsid());
                    L.i(TAG, "find 2.4G Wi-Fi cache");
                    wifi24Scan.setWifiFrequencyType(3);
                    // Keyed by the 2.4 GHz SSID; the mixed bean carries the 2.4 GHz BSSID and
                    // level, not the 5 GHz ones.
                    mMixMap.put(wifi24Scan.getSsid(), wifi24Scan);
                } else {
                    // Used when the cache has no match: looks up this scan's 2.4 GHz map under the
                    // same SSID key.
                    WifiScanBean scanBean = result24GMap.get(w5.getKey());
                    if (scanBean != null) {
                        scanBean.setWifiFrequencyType(3);
                        mMixMap.put(scanBean.getSsid(), scanBean);
                    }
                }
            }
        }
        // Schedules persisting of the merged cache; the save itself is skipped when the cache is
        // empty.
        ThingExecutor.getInstance().excutorCallerRunsPolicy(saveWifiDataCacheRunnable);

        int wifiSize = mMixMap.size();
        //检测混频隐藏逻辑
        boolean wifiMixHide = checkWifiMixHide(scanResults);
        //上报结果，包括是否存在仅支持WPA3的wifi
        logReport(wifiSize, wifiMixHide, true, scanResults.size(), onlyWpa3);

        //移除处理过的混频
        result24GMap.keySet().removeAll(mMixMap.keySet());
        result5GMap.keySet().removeAll(mMixMap.keySet());

        //是否需要返回单独的2.4G、5G、混频
        switch (mScanType) {
            case 1:
                return generateResultList(result24GMap);
            case 2:
                return generateResultList(result5GMap);
            case 3:
                return generateResultList(mMixMap);
            case 4:
                List<WifiScanBean> sub24GList = new ArrayList<>();
                sub24GList.addAll(generateResultList(result24GMap));
                sub24GList.addAll(generateResultList(mMixMap));
                return sub24GList;
            case 5:
                List<WifiScanBean> sub5GList = new ArrayList<>();
                sub5GList.addAll(generateResultList(result24GMap));
                sub5GList.addAll(generateResultList(result5GMap));
                sub5GList.addAll(generateResultList(mMixMap));
                return sub5GList;
            default:
                break;
        }
        return null;
    }

    private List<WifiScanBean> generateResultList(Map<String, WifiScanBean> resultMap) {
        // Beans with an empty SSID are left out, so hidden networks never reach the caller; each
        // kept bean gets its signal level computed here.
        List<WifiScanBean> tempList = new ArrayList<>(resultMap.size());
        if (resultMap.isEmpty()) {
            return tempList;
        }
        for (Map.Entry<String, WifiScanBean> entry : resultMap.entrySet()) {
            WifiScanBean scanBean = entry.getValue();
            if (!TextUtils.isEmpty(scanBean.getSsid())) {
                scanBean.setSignalStrengthLevel(calculateSignalLevel(scanBean.getLevel()));
                tempList.add(scanBean);
            }
        }
        // Clearing empties the caller's map after copying, so each map can be turned into a list
        // only once per pass.
        resultMap.clear();
        return tempList;
    }

    /**
     * 动态获取信号强度级别，api30以上为calculateSignalLevel，api30以下为calculateSignalLevel
     *
     * @param rssi 待计算信号强度
     * @return 信号强度级别
     */
    private int calculateSignalLevel(int rssi) {
        // On API 30 and above the level scale comes from the device's WifiManager; below it, the
        // fixed five-level scale gives 0 to 4. Returns 0 if the service is unavailable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WifiManager mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (mWifiManager != null) {
                return mWifiManager.calculateSignalLevel(rssi);
            }
        } else {
            return WifiManager.calculateSignalLevel(rssi, 5);
        }
        return 0;
    }

    private boolean is24GHz(ScanResult scanResult) {
        int frequency = scanResult.frequency;
        // Bounds are exclusive: 2412 and 2484 MHz count as 2.4 GHz, while 2400 does not.
        return frequency > 2400 && frequency < 2900;
    }

    private boolean is5G(ScanResult scanResult) {
        int frequency = scanResult.frequency;
        // 5180 and 5825 MHz count as 5 GHz; 5955 MHz and up (6 GHz channels) do not.
        return frequency > 4900 && frequency < 5900;
    }

    /**
     * mac地址前6位是由厂商分配的
     */
    public static boolean isBSSIDPrefixSimilar(String bssid1, String bssid2) {
        // Compares the first 8 characters, which in aa:bb:cc:dd:ee:ff form is the first three
        // octets, ignoring case, so AA:BB:CC:01:02:03 matches aa:bb:cc:ff:00:11. Shorter strings
        // make substring throw.
        String prefix1 = bssid1.substring(0, 8);
        String prefix2 = bssid2.substring(0, 8);
        return prefix1.equalsIgnoreCase(prefix2);
    }


    public void clearCache() {
        // Resets only the stored JSON; an already loaded wifi24GCache keeps its entries and would
        // be written back by the next non-empty save.
        mmkvManager.putString(MMKV_WIFI_LIST_KEY, "{}");
    }

    private void readWifiListFromCache() {
        // Loads only once per process; later calls keep using the in-memory map.
        if (wifi24GCache != null) {
            return;
        }
        wifi24GCache = new ConcurrentHashMap<>();
        String wifi24GCacheJson = mmkvManager.getString(MMKV_WIFI_LIST_KEY, "{}");
        try {
            // The stored form is a JSON object mapping SSID to bean; each value is turned back
            // into text and parsed as WifiScanBean. A parse error stops the loop but keeps the
            // entries already added.
            Map<String, Object> map = JSON.parseObject(wifi24GCacheJson, Map.class);
            if (map != null && !map.isEmpty()) {
                for (Map.Entry<String, Object> entry : map.entrySet()) {
                    String key = entry.getKey();
                    WifiScanBean value = JSON.parseObject(entry.getValue().toString(), WifiScanBean.class);
                    wifi24GCache.put(key, value);
                    L.d(TAG, "read wifi24GCache, ssid:" + value.getSsid() + ", bssid:" + value.getBssid());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    private void savePersistedCache() {
        // An empty cache is never written, so it cannot overwrite stored data with an empty
        // object.
        if (wifi24GCache.isEmpty()) {
            return;
        }
        try {
            String wifi24GCacheJson = JSON.toJSONString(wifi24GCache);
            mmkvManager.putString(MMKV_WIFI_LIST_KEY, wifi24GCacheJson);
            L.d(TAG, "save wifi24GCacheJson:" + wifi24GCacheJson);
        } catch (Exception e) {
            L.d(TAG, "save wifi24GCacheJson exception");
            e.printStackTrace();
        }

    }

    private boolean isWpa3Supported(ScanResult scanResult) {
        // True only for WPA3 with neither WPA2 nor WEP in the capability string; a network
        // advertising both WPA3 and WPA2 returns false.
        return scanResult.capabilities.contains("WPA3") &&
                !scanResult.capabilities.contains("WPA2") &&
                !scanResult.capabilities.contains("WEP");
    }

    public List<ScanResult> getScanCache() {
        // Returns the stored list itself; before any scan, each call returns a new empty list.
        return scanCache == null ? new ArrayList<>() : scanCache;
    }

    private WifiScanBean get24GCache(WifiScanBean wifiScanBean) {
        if (wifiScanBean == null) {
            return null;
        }
        if (wifi24GCache.isEmpty()) {
            return null;
        }
        WifiScanBean cache24G = null;
        String ssid = wifiScanBean.getSsid();
        if (!TextUtils.isEmpty(ssid)) {
            cache24G = wifi24GCache.get(ssid);
        }
        if (cache24G != null) {
            return cache24G;
        }
        // Reached when the SSID is empty or unmatched: returns the first cached bean with an empty
        // SSID and the same BSSID prefix, in the map's iteration order, which ConcurrentHashMap
        // does not fix.
        for (Map.Entry<String, WifiScanBean> entry : wifi24GCache.entrySet()) {
            WifiScanBean value = entry.getValue();
            if (value == null) {
                continue;
            }
            if (isBSSIDPrefixSimilar(value.getBssid(), wifiScanBean.getBssid())
                    && TextUtils.isEmpty(value.getSsid())) {
                return value;
            }
        }
        return null;
    }

    /**
     * filterResult passes the same value for both type arguments: 1 for 2.4 GHz and 2 for 5 GHz.
     */
    private static WifiScanBean scanResultToWifiScanBean(int wifiFrequencyType, int wifiType, ScanResult scanResult) {
        if (scanResult == null) return null;
        return new WifiScanBean(
                wifiFrequencyType,
                wifiType,
                scanResult.SSID,
                scanResult.BSSID,
                scanResult.level,
                scanResult.capabilities
        );
    }

    /**
     * Runs on the main looper through ResultDispatchRunnable mode 0; with no callback set, the
     * list is dropped.
     */
    private void deliverResult(List<WifiScanBean> listResult) {
        if (mResultCallback != null) {
            mResultCallback.onResult(listResult);
        }
    }

    private void deliverTimeoutResult(List<WifiScanBean> listResult) {
        if (mResultCallback != null) {
            mResultCallback.onResult(listResult);
        }
    }

    private void timeout() {
        L.e(TAG, "[timeout] scan Wi-Fi timeout");
        ArrayList<WifiScanBean> listResult = new ArrayList<>();
        // The scan is stopped and already queued callbacks are removed first, so the empty list
        // posted next reaches the caller through RequestTask.
        stopScan();
        mHandler.post(new RequestTask(4, this, listResult));
    }

    private String parseSSID(String ssid) {
        // Removes one pair of surrounding double quotes, so a name stored as "Home" becomes Home;
        // unquoted names pass through unchanged.
        return ssid.startsWith("\"") && ssid.endsWith("\"")
                ? ssid.substring(1, ssid.length() - 1) : ssid;
    }

    private void storeScanResults(List<ScanResult> list) {
        for (ScanResult scanResult : list) {
            // SSIDs are rewritten in the ScanResult objects themselves, so scanCache and
            // getScanCache callers also see the unquoted names.
            scanResult.SSID = parseSSID(scanResult.SSID);
        }
        scanCache = list;
        dealWithResult(list);
    }

    private void logReport(int mixSize, boolean checkWifiMixHide, boolean startScanWifiSuccess, int scanNum, boolean haveOnlyWpa3) {
        // The plugin is looked up lazily and cached only once found; if none is registered, the
        // report is dropped and the lookup is retried on the next call.
        if (mIThingLogPlugin == null) {
            mIThingLogPlugin = PluginManager.service(IThingLogPlugin.class);
            if (mIThingLogPlugin == null) {
                L.e(TAG, "[logReport] mIThingLogPlugin is NULL");
                return;
            }
        }

        HashMap<String, Object> map = new HashMap<>();
        // On a failed start, fixed zero and false values are sent whatever the arguments say;
        // wifiMixHide and startScanWifiSuccess go out as strings, while the counts and
        // haveOnlyWPA3 keep their own types.
        if (startScanWifiSuccess) {
            map.put("wifiMixNum", mixSize);
            map.put("wifiMixHide", String.valueOf(checkWifiMixHide));
            map.put("startScanWifiSuccess", "true");
            map.put("scanNum", scanNum);
            map.put("haveOnlyWPA3", haveOnlyWpa3);
        } else {
            map.put("wifiMixNum", 0);
            map.put("wifiMixHide", "false");
            map.put("startScanWifiSuccess", "false");
            map.put("scanNum", 0);
            map.put("haveOnlyWPA3", false);
        }

        if (mIThingLogPlugin != null) {
            L.d(TAG, "[logReport] THING_LOG_EVENT_WIFI_SCAN_INFO:" + map);
            mIThingLogPlugin.event(THING_LOG_EVENT_WIFI_SCAN_INFO, map);
        }
    }
}
