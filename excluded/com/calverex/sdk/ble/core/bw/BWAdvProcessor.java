/*
 * A singleton that gathers beacon Wi-Fi advertisement data and fetches the matching flash data
 * (key and uuid) from a network business in batches. process() checks the advertisement, caches it
 * by lower-case address and queues it. It then starts a drive loop that runs on the main looper:
 * message 0 calls requestFlashDataBatch, which sends up to ten queued entries per request and
 * calls itself again after each response until the queue is empty. Results land in bwFlashDataMap,
 * and getBWDataCache reads both maps together. An rcs JSON object is fetched and cached on the
 * side, and sendWakeBeacon throttles wake broadcasts to one per 10 seconds.
 */
package com.calverex.sdk.ble.core.bw;

import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renlaro.android.hholove.impl.P2PLogMapper;
import com.calverex.sdk.ble.core.blemesh.BleMeshLogger;
import com.calverex.sdk.ble.core.prectrl.ThingBleBeaconPreCtrl;
import com.calverex.sdk.bluetooth.BeaconWifiBusiness;
import com.calverex.smart.android.common.utils.L;
import com.calverex.smart.android.common.utils.SafeHandler;
import com.calverex.smart.android.device.utils.ThingBleUtil;
import com.calverex.smart.android.network.Business;
import com.calverex.smart.android.network.http.BusinessResponse;
import com.calverex.smart.sdk.api.IThingDataCallback;
import com.calverex.smart.sdk.bean.BWAdvData;
import com.calverex.smart.sdk.bean.BWAuthData;
import com.calverex.smart.sdk.bean.BWFlashData;
import com.calverex.smart.sdk.bean.BWFlashPackage;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.atomic.AtomicBoolean;

public enum BWAdvProcessor {
    INSTANCE;

    private static final int LAUNCH_WHAT = 0;
    private static final String TAG = "BW_Act_AdvProcessor";
    /**
     * Used both as the minimum gap between wake beacons and as the wake duration passed to the
     * pre-control, in milliseconds.
     */
    private static final long WAKE_BEACON_ADV_TIME = 10000;
    private final BeaconWifiBusiness business = new BeaconWifiBusiness();
    /**
     * Latest advertisement per lower-case address; also serves as the duplicate filter in
     * isContainBWAdvData.
     */
    private final Map<String, BWAdvData> bwAdvDataMap = new ConcurrentHashMap();
    private final Map<String, BWFlashData> bwFlashDataMap = new ConcurrentHashMap();
    /**
     * True while a drive loop is active; compareAndSet in tryLaunchRequestDrive lets only one loop
     * start at a time.
     */
    private final AtomicBoolean launchFlag = new AtomicBoolean(false);
    /**
     * Starts at 0, so the first sendWakeBeacon call always passes the time check.
     */
    private long lastSendBeaconTimeMillis = 0;
    /**
     * Set when an rcs request starts and cleared in both listener callbacks, so background warm-up
     * calls do not stack requests.
     */
    private boolean isRequestRCS = false;
    private JSONObject rcs;
    /**
     * Bound to the main looper, so every batch step triggered by message 0 runs on the main
     * thread.
     */
    private final SafeHandler safeHandler = new SafeHandler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == 0) {
                BWAdvProcessor.this.requestFlashDataBatch();
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Macs that have already had one retry; tryRetry removes an entry on its second failure, and
     * nothing else removes entries.
     */
    private final Set<String> retryRecord = new HashSet();
    /**
     * Deque rather than queue so that tryRetry can push failed entries to the front, ahead of new
     * ones.
     */
    private final BlockingDeque<BWAdvData> waitAuthQueue = new LinkedBlockingDeque();

    /**
     * An advertisement is usable only if mac, random and sign are all non-empty, because all three
     * are sent in the auth request.
     */
    private static boolean checkBWDataValid(BWAdvData bwData) {
        if (bwData == null) {
            return false;
        }
        return !TextUtils.isEmpty(bwData.getMac()) && !TextUtils.isEmpty(bwData.getRandom()) && !TextUtils.isEmpty(bwData.getSign());
    }

    /**
     * Treats an advertisement as already known only when the same address is cached with the same
     * random. A new random from the same address counts as new data, so it replaces the cache and
     * is queued again.
     */
    private boolean isContainBWAdvData(BWAdvData bwData) {
        if (bwData == null) {
            return false;
        }
        String address = ThingBleUtil.toLowMac(bwData.getAddress());
        String random = bwData.getRandom();
        BWAdvData cache = this.bwAdvDataMap.get(address);
        if (cache == null) {
            return false;
        }
        return TextUtils.equals(cache.getRandom(), random);
    }

    private void putBWDataCache(BWAdvData bwData) {
        if (checkBWDataValid(bwData)) {
            // Passing null only starts a background rcs fetch when none is cached or running; no
            // result is delivered here.
            requestRCS((IThingDataCallback<JSONObject>) null);
            String address = bwData.getAddress();
            String mac = bwData.getMac();
            if (!isContainBWAdvData(bwData)) {
                this.bwAdvDataMap.put(ThingBleUtil.toLowMac(address), bwData);
                // Drops any flash data stored under this advertisement's mac, because a fresh
                // advertisement needs new flash data.
                removeBeaconFlashWifiData(bwData);
                P2PLogMapper.logInfo("put beacon wifi adv request task into queue:", address, ", mac:", mac, TAG);
                this.waitAuthQueue.add(bwData);
                tryLaunchRequestDrive();
            }
        }
    }

    private void removeBeaconFlashWifiData(BWAdvData bwAdvData) {
        if (bwAdvData != null) {
            String keyMac = bwAdvData.getMac();
            if (this.bwFlashDataMap.remove(keyMac) != null) {
                P2PLogMapper.logInfo("removeBeaconFlashWifiData:", keyMac, TAG);
            }
        }
    }

    /**
     * One step of the drive loop. Example: with 23 queued entries, successive calls send batches
     * of 10, 10 and 3. The next call finds the queue empty and clears launchFlag, so a later
     * tryLaunchRequestDrive can start a new loop.
     */
    private void requestFlashDataBatch() {
        if (!this.launchFlag.get()) {
            // When no loop is launched, message 0 is posted again after 1 ms.
            this.safeHandler.sendEmptyMessageDelayed(0, 1);
        } else if (this.waitAuthQueue.isEmpty()) {
            L.d(TAG, "requestFlashDataBatch , waitAuthQueue is empty, shut down the launch driver");
            this.launchFlag.set(false);
        } else {
            final List<BWAdvData> authDataList = new ArrayList<>();
            int i = 0;
            // take at most 10 queued entries per request
            while (i < 10) {
                BWAdvData bwAdvData = this.waitAuthQueue.poll();
                if (bwAdvData != null) {
                    authDataList.add(bwAdvData);
                    i++;
                } else {
                    break;
                }
            }
            if (!authDataList.isEmpty()) {
                L.d(TAG, "requestFlashDataBatch real request");
                // The auth list copies only random, sign and mac from each queued advertisement;
                // the original list is kept for matching the response by mac.
                this.business.requestFlashData(transferAuthDataList(authDataList), new Business.ResultListener<String>() {
                    @Override
                    public void onFailure(BusinessResponse bizResponse, String bizResult, String apiName) {
                        BleMeshLogger.appendAndLogError(new StringBuilder("requestFlashDataBatch onFailure , error:").append(bizResponse.errorCode).append(",msg:"), bizResponse.errorMsg, TAG);
                        // Each entry in the failed batch gets tryRetry, so an entry on its first
                        // failure is requeued at the front and the next step sends it again.
                        for (int i = 0; i < authDataList.size(); i++) {
                            BWAdvData valueData = (BWAdvData) authDataList.get(i);
                            if (valueData != null) {
                                BWAdvProcessor.this.tryRetry(valueData);
                            }
                        }
                        // Continuing the loop here keeps the driver alive after a network failure;
                        // without it launchFlag would stay true and no later advertisement could
                        // restart the loop.
                        BWAdvProcessor.this.requestFlashDataBatch();
                    }

                    @Override
                    public void onSuccess(BusinessResponse businessResponse, String result, String apiName) {
                        try {
                            // The response is read as a JSON object keyed by mac, with each value
                            // holding "key" and "uuid" strings.
                            JSONObject resultObject = JSON.parseObject(result);
                            if (resultObject != null) {
                                for (int i = 0; i < authDataList.size(); i++) {
                                    BWAdvData valueData = (BWAdvData) authDataList.get(i);
                                    if (valueData != null) {
                                        String mac = valueData.getMac();
                                        String address = valueData.getAddress();
                                        JSONObject dataObject = resultObject.getJSONObject(mac);
                                        // A mac missing from the response, or one with an empty
                                        // key, is handled as a failure through tryRetry.
                                        if (dataObject == null) {
                                            BWAdvProcessor.this.tryRetry(valueData);
                                        } else {
                                            String key = dataObject.getString("key");
                                            String uuid = dataObject.getString("uuid");
                                            if (TextUtils.isEmpty(key)) {
                                                BWAdvProcessor.this.tryRetry(valueData);
                                            } else {
                                                BWFlashData flashData = new BWFlashData();
                                                flashData.setMac(mac);
                                                flashData.setUuid(uuid);
                                                flashData.setKey(key);
                                                L.i(BWAdvProcessor.TAG, "requestFlashDataBatch onSuccess, put bwFlashData into map, mac:" + mac + ", address:" + address + ", uuid:" + uuid);
                                                // Stored under the lower-case address, the same key
                                                // that getBWDataCache uses to read it.
                                                BWAdvProcessor.this.bwFlashDataMap.put(ThingBleUtil.toLowMac(address), flashData);
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // In finally, so the loop moves to the next batch even when parsing
                            // throws.
                            BWAdvProcessor.this.requestFlashDataBatch();
                        }
                    }
                });
            }
        }
    }

    private void requestRCS(IThingDataCallback<JSONObject> callback) {
        // Only one background request is in flight. A call with a callback always proceeds, so
        // its callback is invoked even while another request is running.
        if (!this.isRequestRCS || callback != null) {
            JSONObject jSONObject = this.rcs;
            // An empty cached object is treated like a missing one and triggers a new fetch.
            if (jSONObject == null || jSONObject.isEmpty()) {
                L.i(TAG, "start request rcs");
                this.isRequestRCS = true;
                this.business.requestRcs(new Business.ResultListener<String>() {
                    @Override
                    public void onFailure(BusinessResponse response, String result, String tag) {
                        BWAdvProcessor.this.isRequestRCS = false;
                        if (callback != null) {
                            L.e(BWAdvProcessor.TAG, "request rcs failed");
                            callback.onError("-1", "request rcs failed");
                        }
                    }

                    @Override
                    public void onSuccess(BusinessResponse response, String result, String tag) {
                        BWAdvProcessor.this.isRequestRCS = false;
                        try {
                            L.i(BWAdvProcessor.TAG, "rcs request success");
                            BWAdvProcessor.this.rcs = JSON.parseObject(result);
                            if (callback != null) {
                                callback.onSuccess(BWAdvProcessor.this.rcs);
                            }
                        } catch (Exception exception) {
                            exception.printStackTrace();
                            L.e(BWAdvProcessor.TAG, "request rcs exception");
                            if (callback != null) {
                                callback.onError("-2", "request rcs exception!");
                            }
                        }
                    }
                });
            } else if (callback != null) {
                callback.onSuccess(this.rcs);
            }
        }
    }

    /**
     * Null entries are skipped, and a null or empty input yields a new empty list.
     */
    private static List<BWAuthData> transferAuthDataList(List<BWAdvData> list) {
        if (list == null || list.isEmpty()) {
            return new ArrayList();
        }
        ArrayList<BWAuthData> authDataList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            BWAdvData valueData = list.get(i);
            if (valueData != null) {
                BWAuthData authData = new BWAuthData();
                authData.setRandom(valueData.getRandom());
                authData.setSign(valueData.getSign());
                authData.setMac(valueData.getMac());
                authDataList.add(authData);
            }
        }
        return authDataList;
    }

    private void tryLaunchRequestDrive() {
        if (this.launchFlag.compareAndSet(false, true)) {
            // Removes any pending or delayed message 0 before posting a fresh one, so the new loop
            // starts at once.
            this.safeHandler.removeMessages(0);
            this.safeHandler.sendEmptyMessage(0);
        }
    }

    // retries a mac once; a second failure clears its record instead of requeueing
    private void tryRetry(BWAdvData bwAdvData) {
        if (bwAdvData != null) {
            String mac = bwAdvData.getMac();
            if (!TextUtils.isEmpty(mac)) {
                if (!this.retryRecord.contains(mac)) {
                    this.retryRecord.add(mac);
                    // addFirst puts the retry into the very next batch. A mac stays in retryRecord
                    // after a later success, so a future failure for that mac drops the entry
                    // without a retry.
                    this.waitAuthQueue.addFirst(bwAdvData);
                    return;
                }
                this.retryRecord.remove(mac);
            }
        }
    }

    /**
     * Expects an already lower-cased mac. It returns a package for any non-empty input, and either
     * part may be null if that map holds nothing for the key.
     */
    public BWFlashPackage getBWDataCache(String lowMac) {
        if (TextUtils.isEmpty(lowMac)) {
            return null;
        }
        BWFlashPackage bwDataPackage = new BWFlashPackage();
        bwDataPackage.setBWAdvData(this.bwAdvDataMap.get(lowMac));
        bwDataPackage.setBWFlashData(this.bwFlashDataMap.get(lowMac));
        return bwDataPackage;
    }

    /**
     * Any non-null cached rcs is returned as is, even if it is empty. Only a null cache leads to
     * requestRCS, and that call always proceeds because a callback is given.
     */
    public void getRcs(IThingDataCallback<JSONObject> callback) {
        if (callback != null) {
            JSONObject jSONObject = this.rcs;
            if (jSONObject != null) {
                callback.onSuccess(jSONObject);
            } else {
                requestRCS(callback);
            }
        }
    }

    public void process(BWAdvData bwData) {
        if (checkBWDataValid(bwData)) {
            putBWDataCache(bwData);
        }
    }

    public void sendWakeBeacon() {
        // Example: calls at 0 s, 4 s and 11 s after the first send. The 4 s call is skipped, and
        // the 11 s call passes because more than 10000 ms have gone by.
        if (System.currentTimeMillis() - this.lastSendBeaconTimeMillis > WAKE_BEACON_ADV_TIME) {
            this.lastSendBeaconTimeMillis = System.currentTimeMillis();
            L.i(TAG, "sendWakeBeacon");
            // Passes the fixed address string shown and a 10000 ms duration to the beacon
            // pre-control's wake call.
            ThingBleBeaconPreCtrl.INSTANCE.wake("FFFFFFFFFFFF", WAKE_BEACON_ADV_TIME);
        }
    }
}
