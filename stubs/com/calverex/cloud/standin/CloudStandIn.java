// Stand-in for the device cloud (a server that commands machines; not rebuilt) and for the devices
// near the phone. It sits on the far side of the SDK's one transport (ICloudTransport) and keeps in
// memory what the calls create: users and sessions, homes, devices with their DP values, timers,
// shares and push settings. It answers each API name the SDK sends from that state and plays the
// devices: a published DP comes back as a DP report, a Wi-Fi signal request as a signal message,
// a firmware upgrade as status reports (progress in steps of "upgradeStepMs", default 100, then the
// new version; a firmware with a "warning" waits for the user's confirmation first).
// Its settings (the devices near the phone and the firmware the cloud offers) are read from the
// JSON file named by the system property "thing.cloud.settings":
//   {"products":[{"id","name","category","schema":[{"id","code","mode","type","schemaType"}],
//                 "firmware":[{"type","version","desc","url","fileSize","md5","warning"}]}],
//    "devices":[{"devId","productId","name","uuid","online","wifiSignal","timezoneId",
//                "firmwareVersion","autoUpgrade":0|1,"skills":{},"dps":{},
//                "bindTo":"<app uid whose first home holds it>",
//                "diag":{"address","key","log"} (its BLE diag peripheral, see NearbyDevices)}],
//    "upgradeStepMs":100}
// Pairing: a device declared with a "mac" is near the phone (see NearbyDevices); "routers":
// [{"ssid","password"}] are the Wi-Fi networks it can join. The app asks for a token for a home;
// a device that joins with the token is registered in that home and announced to it. A device that
// is reset drops off the cloud (offline) until it joins again.
package com.calverex.cloud.standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calverex.sdk.hardware.ConfigBusiness;
import com.calverex.smart.android.network.ICloudTransport;
import com.calverex.smart.home.sdk.core.ThingApis;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class CloudStandIn implements ICloudTransport {
    public static final String SETTINGS_PROPERTY = "thing.cloud.settings";

    private final Map<String, JSONObject> products = new HashMap<>();
    private final Map<String, Device> devices = new LinkedHashMap<>();
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, User> sessions = new HashMap<>();
    private final Map<Long, Home> homes = new LinkedHashMap<>();
    private final Map<Long, Share> shares = new LinkedHashMap<>();
    private final Map<String, Pairing> pairings = new HashMap<>();
    private final ExecutorService deviceThread = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "cloud-stand-in-devices");
        thread.setDaemon(true);
        return thread;
    });
    private final ScheduledExecutorService upgradeTimer = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "cloud-stand-in-upgrades");
        thread.setDaemon(true);
        return thread;
    });
    private volatile PushListener pushListener;
    private long nextId = 1000;
    private long upgradeStepMs = 100;

    public CloudStandIn() throws IOException {
        this(System.getProperty(SETTINGS_PROPERTY) == null ? null : new File(System.getProperty(SETTINGS_PROPERTY)));
    }

    public CloudStandIn(File settingsFile) throws IOException {
        if (settingsFile == null) {
            return;
        }
        JSONObject settings = JSON.parseObject(new String(Files.readAllBytes(settingsFile.toPath()), StandardCharsets.UTF_8));
        if (settings.containsKey("upgradeStepMs")) {
            upgradeStepMs = settings.getLongValue("upgradeStepMs");
        }
        JSONArray productList = settings.getJSONArray("products");
        for (int i = 0; productList != null && i < productList.size(); i++) {
            JSONObject product = productList.getJSONObject(i);
            products.put(product.getString("id"), product);
        }
        JSONArray deviceList = settings.getJSONArray("devices");
        for (int i = 0; deviceList != null && i < deviceList.size(); i++) {
            Device device = new Device(deviceList.getJSONObject(i));
            devices.put(device.devId, device);
        }
    }

    /**
     * What a declared device knows of itself (for the devices' side, such as the camera engine's
     * stand-in): its settings entry, with "online" as it is now; null for a device not declared.
     */
    public synchronized JSONObject deviceEntry(String devId) {
        Device device = devId == null ? null : devices.get(devId);
        if (device == null) {
            return null;
        }
        JSONObject entry = new JSONObject(new LinkedHashMap<>(device.declared));
        entry.put("online", device.online);
        return entry;
    }

    @Override
    public void setPushListener(PushListener listener) {
        this.pushListener = listener;
    }

    @Override
    public synchronized String request(String apiName, String version, String postData, String sid) {
        JSONObject params = postData == null ? new JSONObject() : JSON.parseObject(postData);
        try {
            Object result;
            if (ThingApis.USER_LOGIN_UID.equals(apiName)) {
                result = login(params);
            } else if (ConfigBusiness.API_DEVICE_ACTIVE.equals(apiName)) {
                result = deviceJoins(params);
            } else {
                User user = sid == null ? null : sessions.get(sid);
                if (user == null) {
                    throw new CloudError("USER_SESSION_INVALID", "session invalid, please log in");
                }
                result = answer(apiName, params, user, sid);
            }
            JSONObject envelope = new JSONObject();
            envelope.put("success", true);
            envelope.put("result", result);
            envelope.put("t", System.currentTimeMillis());
            return envelope.toJSONString();
        } catch (CloudError e) {
            JSONObject envelope = new JSONObject();
            envelope.put("success", false);
            envelope.put("errorCode", e.code);
            envelope.put("errorMsg", e.getMessage());
            envelope.put("t", System.currentTimeMillis());
            return envelope.toJSONString();
        }
    }

    private Object answer(String apiName, JSONObject p, User user, String sid) {
        switch (apiName) {
            case ThingApis.USER_LOGOUT:
                sessions.remove(sid);
                return true;
            case ConfigBusiness.API_TOKEN:
            case ConfigBusiness.API_PRODUCT_INFO:
            case ConfigBusiness.API_DEVICES_BY_TOKEN:
                return pairing(apiName, p, user);
            case ThingApis.HOME_LIST: {
                bindNearDevices(user);
                JSONArray list = new JSONArray();
                for (Home home : homes.values()) {
                    if (home.ownerId == user.memberId) {
                        list.add(home.toJson());
                    }
                }
                return list;
            }
            case ThingApis.HOME_ADD: {
                Home home = new Home(nextId++, user.memberId, p);
                homes.put(home.homeId, home);
                bindNearDevices(user);
                return home.toJson();
            }
            case ThingApis.HOME_GET:
                return ownHome(user, p).toJson();
            case ThingApis.HOME_DEVICE_LIST: {
                Home home = ownHome(user, p);
                JSONArray list = new JSONArray();
                for (String devId : home.deviceOrder) {
                    list.add(devices.get(devId).toJson());
                }
                return list;
            }
            case ThingApis.SHARED_DEVICE_LIST: {
                JSONArray list = new JSONArray();
                for (Share share : shares.values()) {
                    if (share.memberId == user.memberId && share.accepted) {
                        list.add(devices.get(share.devId).toJson());
                    }
                }
                return list;
            }
            case ThingApis.PRODUCT_LIST: {
                Home home = ownHome(user, p);
                Map<String, JSONObject> used = new LinkedHashMap<>();
                List<String> ids = new ArrayList<>(home.deviceOrder);
                for (Share share : shares.values()) {
                    if (share.memberId == user.memberId && share.accepted) {
                        ids.add(share.devId);
                    }
                }
                for (String devId : ids) {
                    String productId = devices.get(devId).productId;
                    JSONObject product = products.get(productId);
                    if (product != null) {
                        JSONObject bean = new JSONObject();
                        bean.put("id", productId);
                        bean.put("name", product.getString("name"));
                        bean.put("category", product.getString("category"));
                        JSONObject schemaInfo = new JSONObject();
                        schemaInfo.put("schema", JSON.toJSONString(product.getJSONArray("schema")));
                        bean.put("schemaInfo", schemaInfo);
                        used.put(productId, bean);
                    }
                }
                return new JSONArray(new ArrayList<>(used.values()));
            }
            case ThingApis.HOME_DEVICE_SORT: {
                Home home = ownHome(user, p);
                List<String> order = new ArrayList<>();
                for (JSONObject biz : JSON.parseArray(p.getString("bizs"), JSONObject.class)) {
                    String bizId = biz.getString("bizId");
                    if (!home.deviceOrder.contains(bizId)) {
                        throw new CloudError("DEVICE_NOT_EXIST", "device " + bizId + " is not in home " + home.homeId);
                    }
                    order.add(bizId);
                }
                for (String devId : home.deviceOrder) {
                    if (!order.contains(devId)) {
                        order.add(devId);
                    }
                }
                home.deviceOrder = order;
                return true;
            }
            case ThingApis.DEVICE_DP_PUBLISH:
                return publish(reachable(user, p), JSON.parseObject(p.getString("dps")));
            case ThingApis.DEVICE_RENAME: {
                Device device = owned(user, p);
                device.name = p.getString("name");
                JSONObject message = message("devInfo", device.devId);
                message.put("name", device.name);
                push(message);
                return true;
            }
            case ThingApis.DEVICE_RESET: {
                Device device = owned(user, p);
                Home home = homes.get(device.homeId);
                home.deviceOrder.remove(device.devId);
                shares.values().removeIf(share -> share.devId.equals(device.devId));
                JSONObject message = message("removed", device.devId);
                message.put("homeId", device.homeId);
                device.reset();
                device.online = false;
                JSONObject offline = message("online", device.devId);
                offline.put("online", false);
                push(offline);
                push(message);
                return true;
            }
            case ThingApis.DEVICE_WIFI_SIGNAL: {
                Device device = online(reachable(user, p));
                JSONObject message = message("wifiSignal", device.devId);
                message.put("signal", String.valueOf(device.wifiSignal));
                push(message);
                return true;
            }
            case ThingApis.TIMER_ADD: {
                Device device = reachable(user, p.getString("bizId"));
                JSONObject timer = new JSONObject();
                timer.put("timerId", String.valueOf(nextId++));
                fillTimer(timer, p);
                device.timers.add(timer);
                return timer.getString("timerId");
            }
            case ThingApis.TIMER_LIST: {
                Device device = reachable(user, p.getString("bizId"));
                String category = p.getString("category");
                JSONArray list = new JSONArray();
                for (JSONObject timer : device.timers) {
                    if (category == null || category.equals(timer.getString("category"))) {
                        JSONObject copy = new JSONObject(new LinkedHashMap<>(timer));
                        copy.remove("category");
                        list.add(copy);
                    }
                }
                JSONObject task = new JSONObject();
                task.put("category", category);
                task.put("timerList", list);
                return task;
            }
            case ThingApis.TIMER_UPDATE: {
                Device device = reachable(user, p.getString("bizId"));
                fillTimer(timer(device, p.getString("timerId")), p);
                return true;
            }
            case ThingApis.TIMER_STATUS_UPDATE: {
                Device device = reachable(user, p.getString("bizId"));
                if (!"DELETE".equals(p.getString("type"))) {
                    throw new CloudError("PARAM_ILLEGAL", "unknown timer update " + p.getString("type"));
                }
                for (String timerId : JSON.parseArray(p.getString("ids"), String.class)) {
                    device.timers.remove(timer(device, timerId));
                }
                return true;
            }
            case ThingApis.SHARE_USER_LIST: {
                Device device = owned(user, p);
                JSONArray list = new JSONArray();
                for (Share share : shares.values()) {
                    if (share.devId.equals(device.devId)) {
                        User member = memberOf(share.memberId);
                        JSONObject item = new JSONObject();
                        item.put("memberId", share.memberId);
                        item.put("userName", member.appUid);
                        item.put("countryCode", member.countryCode);
                        item.put("shareId", share.shareId);
                        item.put("accepted", share.accepted);
                        list.add(item);
                    }
                }
                return list;
            }
            case ThingApis.SHARE_INVITE: {
                Device device = owned(user, p);
                User member = users.get(p.getString("countryCode") + "/" + p.getString("userAccount"));
                if (member == null) {
                    throw new CloudError("USER_NOT_EXIST", "no account " + p.getString("userAccount"));
                }
                if (member == user) {
                    throw new CloudError("SHARE_SELF", "a device cannot be shared with its owner");
                }
                for (Share share : shares.values()) {
                    if (share.devId.equals(device.devId) && share.memberId == member.memberId) {
                        return share.shareId;
                    }
                }
                Share share = new Share(nextId++, device.devId, member.memberId);
                shares.put(share.shareId, share);
                return share.shareId;
            }
            case ThingApis.SHARE_INVITE_CONFIRM: {
                Share share = shares.get(p.getLong("shareId"));
                if (share == null || share.memberId != user.memberId) {
                    throw new CloudError("SHARE_NOT_EXIST", "no share " + p.getLong("shareId") + " for this user");
                }
                share.accepted = true;
                return true;
            }
            case ThingApis.SHARE_RECEIVED_REMOVE: {
                String devId = p.getString("devId");
                if (!shares.values().removeIf(share -> share.devId.equals(devId) && share.memberId == user.memberId)) {
                    throw new CloudError("SHARE_NOT_EXIST", "device " + devId + " is not shared with this user");
                }
                return true;
            }
            case ThingApis.SHARE_DISABLE: {
                Device device = owned(user, p);
                long memberId = p.getLongValue("memberId");
                if (!shares.values().removeIf(share -> share.devId.equals(device.devId) && share.memberId == memberId)) {
                    throw new CloudError("SHARE_NOT_EXIST", "device " + device.devId + " is not shared with " + memberId);
                }
                return true;
            }
            case ThingApis.OTA_UPGRADE_INFO: {
                Device device = reachable(user, p);
                JSONObject product = products.get(device.productId);
                JSONArray firmware = product == null ? null : product.getJSONArray("firmware");
                JSONArray list = new JSONArray();
                for (int i = 0; firmware != null && i < firmware.size(); i++) {
                    JSONObject info = new JSONObject(new LinkedHashMap<>(firmware.getJSONObject(i)));
                    info.put("currentVersion", device.firmwareVersion);
                    info.put("upgradeStatus", compareVersions(info.getString("version"), device.firmwareVersion) > 0 ? 1 : 0);
                    list.add(info);
                }
                return list;
            }
            case ThingApis.OTA_UPGRADE_START:
                return startUpgrade(online(reachable(user, p)), JSON.parseArray(p.getString("firmwares"), JSONObject.class));
            case ThingApis.OTA_UPGRADE_STATUS: {
                Device device = reachable(user, p);
                if (device.upgradeStatus != null) {
                    return device.upgradeStatus;
                }
                JSONObject status = new JSONObject();
                status.put("status", offered(device, null) != null ? 1 : 0);
                return status;
            }
            case ThingApis.OTA_UPGRADE_CANCEL:
                stopUpgrade(upgrading(reachable(user, p)), "UPGRADE_CANCELLED", "upgrade cancelled");
                return true;
            case ThingApis.OTA_WARNING_CONFIRM: {
                Device device = upgrading(reachable(user, p));
                if (!device.upgrade.held) {
                    throw new CloudError("UPGRADE_NOT_HELD", "the upgrade of " + device.devId + " waits for no confirmation");
                }
                if (p.getBooleanValue("confirm")) {
                    device.upgrade.held = false;
                    scheduleStep(device, device.upgrade);
                } else {
                    stopUpgrade(device, "UPGRADE_REFUSED", "upgrade refused on the warning");
                }
                return true;
            }
            case ThingApis.OTA_AUTO_SWITCH_GET:
                return reachable(user, p).autoUpgrade;
            case ThingApis.OTA_AUTO_SWITCH_SET: {
                Device device = owned(user, p);
                int state = p.getIntValue("state");
                if (state != 0 && state != 1) {
                    throw new CloudError("PARAM_ILLEGAL", "auto upgrade state is 0 or 1");
                }
                device.autoUpgrade = state;
                return true;
            }
            case ThingApis.PUSH_STATUS:
                user.pushOpen = p.getBooleanValue("open");
                return true;
            case ThingApis.PUSH_REGISTER:
                user.pushToken = p.getString("deviceToken");
                user.pushProvider = p.getString("provider");
                return true;
            default:
                throw new CloudError("API_OR_API_VERSION_WRONG", "unknown api " + apiName);
        }
    }

    private Object login(JSONObject p) {
        String countryCode = p.getString("countryCode");
        String appUid = p.getString("uid");
        String passwd = p.getString("passwd");
        if (isEmpty(countryCode) || isEmpty(appUid) || isEmpty(passwd)) {
            throw new CloudError("PARAM_ILLEGAL", "countryCode, uid and passwd are required");
        }
        String key = countryCode + "/" + appUid;
        User user = users.get(key);
        if (user == null) {
            user = new User(nextId++, appUid, countryCode, passwd);
            users.put(key, user);
        } else if (!user.passwd.equals(passwd)) {
            throw new CloudError("USER_PASSWD_WRONG", "wrong password");
        }
        String sid = UUID.randomUUID().toString();
        sessions.put(sid, user);
        JSONObject result = new JSONObject();
        result.put("uid", "sdk" + user.memberId);
        result.put("sid", sid);
        result.put("phoneCode", countryCode);
        return result;
    }

    /**
     * Devices near the phone declared for this app user join the user's first home once it exists.
     */
    private void bindNearDevices(User user) {
        Home first = null;
        for (Home home : homes.values()) {
            if (home.ownerId == user.memberId) {
                first = home;
                break;
            }
        }
        if (first == null) {
            return;
        }
        for (Device device : devices.values()) {
            if (device.homeId == null && user.appUid.equals(device.bindTo)) {
                device.homeId = first.homeId;
                device.activeTime = System.currentTimeMillis() / 1000;
                first.deviceOrder.add(device.devId);
            }
        }
    }

    /**
     * The device applies each writable DP of its schema and reports what it applied.
     */
    private Object publish(Device device, JSONObject dps) {
        online(device);
        JSONObject product = products.get(device.productId);
        Map<String, JSONObject> schema = new HashMap<>();
        JSONArray schemaList = product == null ? null : product.getJSONArray("schema");
        for (int i = 0; schemaList != null && i < schemaList.size(); i++) {
            schema.put(schemaList.getJSONObject(i).getString("id"), schemaList.getJSONObject(i));
        }
        for (Map.Entry<String, Object> entry : dps.entrySet()) {
            JSONObject point = schema.get(entry.getKey());
            if (point == null) {
                throw new CloudError("DP_NOT_EXIST", "device " + device.devId + " has no dp " + entry.getKey());
            }
            if ("ro".equals(point.getString("mode"))) {
                throw new CloudError("DP_READ_ONLY", "dp " + entry.getKey() + " is read-only");
            }
            String type = point.getString("schemaType");
            if (("bool".equals(type) && !(entry.getValue() instanceof Boolean))
                    || ("value".equals(type) && !(entry.getValue() instanceof Number))) {
                throw new CloudError("DP_TYPE_ERROR", "dp " + entry.getKey() + " takes a " + type);
            }
        }
        device.dps.putAll(dps);
        JSONObject message = message("dp", device.devId);
        message.put("dps", dps);
        push(message);
        return true;
    }

    /**
     * The device takes the newest of the requested firmwares; each must be one the cloud offers
     * above the device's version.
     */
    private Object startUpgrade(Device device, List<JSONObject> firmwares) {
        if (device.upgrade != null) {
            throw new CloudError("UPGRADE_RUNNING", "device " + device.devId + " is upgrading already");
        }
        JSONObject target = null;
        for (JSONObject requested : firmwares == null ? new ArrayList<JSONObject>() : firmwares) {
            JSONObject firmware = offered(device, requested);
            if (firmware == null) {
                throw new CloudError("FIRMWARE_NOT_OFFERED", "no newer firmware " + requested.getString("version")
                        + " of type " + requested.getIntValue("type") + " for " + device.devId);
            }
            if (target == null || compareVersions(firmware.getString("version"), target.getString("version")) > 0) {
                target = firmware;
            }
        }
        if (target == null) {
            throw new CloudError("PARAM_ILLEGAL", "no firmware to upgrade to");
        }
        Upgrade upgrade = new Upgrade(target);
        device.upgrade = upgrade;
        upgrade.held = target.getString("warning") != null;
        reportUpgrade(device, 2, null, null);
        if (!upgrade.held) {
            scheduleStep(device, upgrade);
        }
        return true;
    }

    /**
     * The offered firmware matching the request's type and version (any, when request is null)
     * that is newer than the device's, or null.
     */
    private JSONObject offered(Device device, JSONObject request) {
        JSONObject product = products.get(device.productId);
        JSONArray firmware = product == null ? null : product.getJSONArray("firmware");
        for (int i = 0; firmware != null && i < firmware.size(); i++) {
            JSONObject info = firmware.getJSONObject(i);
            if (compareVersions(info.getString("version"), device.firmwareVersion) > 0 && (request == null
                    || (info.getIntValue("type") == request.getIntValue("type")
                    && info.getString("version").equals(request.getString("version"))))) {
                return info;
            }
        }
        return null;
    }

    private void scheduleStep(Device device, Upgrade upgrade) {
        upgradeTimer.schedule(() -> {
            synchronized (CloudStandIn.this) {
                if (device.upgrade != upgrade) {
                    return;
                }
                upgrade.progress = Math.min(100, upgrade.progress + 25);
                if (upgrade.progress < 100) {
                    reportUpgrade(device, 2, null, null);
                    scheduleStep(device, upgrade);
                } else {
                    device.firmwareVersion = upgrade.firmware.getString("version");
                    reportUpgrade(device, 3, null, null);
                    device.upgrade = null;
                }
            }
        }, upgradeStepMs, TimeUnit.MILLISECONDS);
    }

    private Device upgrading(Device device) {
        if (device.upgrade == null) {
            throw new CloudError("UPGRADE_NOT_RUNNING", "device " + device.devId + " is not upgrading");
        }
        return device;
    }

    private void stopUpgrade(Device device, String errorCode, String errorMsg) {
        reportUpgrade(device, 4, errorCode, errorMsg);
        device.upgrade = null;
    }

    /**
     * Keeps the status the cloud answers with and sends it as the device's report.
     */
    private void reportUpgrade(Device device, int status, String errorCode, String errorMsg) {
        Upgrade upgrade = device.upgrade;
        JSONObject report = message("upgrade", device.devId);
        report.put("status", status);
        report.put("progress", upgrade.progress);
        report.put("firmwareType", upgrade.firmware.getIntValue("type"));
        report.put("upgradeMode", 0);
        report.put("remainTime", (100 - upgrade.progress) / 25 * upgradeStepMs / 1000);
        report.put("statusTitle", upgrade.firmware.getString("version"));
        report.put("statusText", upgrade.held ? upgrade.firmware.getString("warning") : upgrade.firmware.getString("desc"));
        report.put("errorCode", errorCode);
        report.put("errorMsg", errorMsg);
        device.upgradeStatus = report;
        push(report);
    }

    private Object pairing(String apiName, JSONObject p, User user) {
        switch (apiName) {
            case ConfigBusiness.API_TOKEN: {
                Home home = ownHome(user, p);
                String token = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
                pairings.put(token, new Pairing(home.homeId, user.memberId));
                return token;
            }
            case ConfigBusiness.API_PRODUCT_INFO: {
                String productId = p.getString("productId");
                for (Device device : devices.values()) {
                    if (isEmpty(productId) && device.declared.getString("uuid") != null
                            && device.declared.getString("uuid").equals(p.getString("uuid"))) {
                        productId = device.productId;
                    }
                }
                JSONObject product = productId == null ? null : products.get(productId);
                if (product == null) {
                    throw new CloudError("PRODUCT_NOT_EXIST", "no product " + productId);
                }
                JSONObject info = new JSONObject();
                info.put("productId", productId);
                info.put("name", product.getString("name"));
                info.put("icon", product.getString("icon"));
                return info;
            }
            default: {
                Pairing pairing = pairings.get(p.getString("token"));
                if (pairing == null || pairing.memberId != user.memberId) {
                    throw new CloudError("TOKEN_INVALID", "no pairing token " + p.getString("token"));
                }
                JSONArray list = new JSONArray();
                for (String devId : pairing.joined) {
                    list.add(devices.get(devId).toJson());
                }
                return list;
            }
        }
    }

    /**
     * A device near the phone joins the cloud with the token it was given and is registered in
     * the token's home (leaving the home it was in).
     */
    private Object deviceJoins(JSONObject p) {
        Pairing pairing = pairings.get(p.getString("token"));
        if (pairing == null) {
            throw new CloudError("TOKEN_INVALID", "no pairing token " + p.getString("token"));
        }
        for (Device device : devices.values()) {
            if (device.declared.getString("uuid") != null && device.declared.getString("uuid").equals(p.getString("uuid"))) {
                if (device.homeId != null) {
                    homes.get(device.homeId).deviceOrder.remove(device.devId);
                    device.reset();
                }
                Home home = homes.get(pairing.homeId);
                device.homeId = home.homeId;
                device.bindTo = memberOf(pairing.memberId).appUid;
                device.online = true;
                device.activeTime = System.currentTimeMillis() / 1000;
                home.deviceOrder.add(device.devId);
                pairing.joined.add(device.devId);
                JSONObject message = message("added", device.devId);
                message.put("homeId", home.homeId);
                message.put("device", device.toJson());
                push(message);
                return device.devId;
            }
        }
        throw new CloudError("DEVICE_NOT_EXIST", "no device with uuid " + p.getString("uuid"));
    }

    private void fillTimer(JSONObject timer, JSONObject p) {
        timer.put("category", p.getString("category"));
        timer.put("loops", p.getString("loops"));
        timer.put("status", p.getIntValue("status"));
        timer.put("actions", p.getString("actions"));
        timer.put("appPush", p.getBooleanValue("isAppPush"));
    }

    private JSONObject timer(Device device, String timerId) {
        for (JSONObject timer : device.timers) {
            if (timer.getString("timerId").equals(timerId)) {
                return timer;
            }
        }
        throw new CloudError("TIMER_NOT_EXIST", "no timer " + timerId + " on " + device.devId);
    }

    private Home ownHome(User user, JSONObject p) {
        Home home = homes.get(p.getLong("gid"));
        if (home == null || home.ownerId != user.memberId) {
            throw new CloudError("HOME_NOT_EXIST", "no home " + p.get("gid") + " for this user");
        }
        return home;
    }

    private Device owned(User user, JSONObject p) {
        Device device = devices.get(p.getString("devId"));
        if (device == null || device.homeId == null || homes.get(device.homeId).ownerId != user.memberId) {
            throw new CloudError("DEVICE_NOT_EXIST", "no device " + p.getString("devId") + " for this user");
        }
        return device;
    }

    private Device reachable(User user, JSONObject p) {
        return reachable(user, p.getString("devId"));
    }

    /**
     * The user's own devices and those shared with the user and accepted.
     */
    private Device reachable(User user, String devId) {
        Device device = devices.get(devId);
        if (device != null && device.homeId != null) {
            if (homes.get(device.homeId).ownerId == user.memberId) {
                return device;
            }
            for (Share share : shares.values()) {
                if (share.devId.equals(devId) && share.memberId == user.memberId && share.accepted) {
                    return device;
                }
            }
        }
        throw new CloudError("DEVICE_NOT_EXIST", "no device " + devId + " for this user");
    }

    private Device online(Device device) {
        if (!device.online) {
            throw new CloudError("DEVICE_OFFLINE", "device " + device.devId + " is offline");
        }
        return device;
    }

    private User memberOf(long memberId) {
        for (User user : users.values()) {
            if (user.memberId == memberId) {
                return user;
            }
        }
        throw new CloudError("USER_NOT_EXIST", "no member " + memberId);
    }

    private static JSONObject message(String type, String devId) {
        JSONObject message = new JSONObject();
        message.put("type", type);
        message.put("devId", devId);
        return message;
    }

    /**
     * Device messages leave after the answer to the call that caused them.
     */
    private void push(JSONObject message) {
        String text = message.toJSONString();
        deviceThread.execute(() -> {
            PushListener listener = pushListener;
            if (listener != null) {
                listener.onPush(text);
            }
        });
    }

    private static int compareVersions(String a, String b) {
        String[] left = (a == null ? "" : a).split("\\.");
        String[] right = (b == null ? "" : b).split("\\.");
        for (int i = 0; i < Math.max(left.length, right.length); i++) {
            int l = i < left.length && !left[i].isEmpty() ? Integer.parseInt(left[i]) : 0;
            int r = i < right.length && !right[i].isEmpty() ? Integer.parseInt(right[i]) : 0;
            if (l != r) {
                return Integer.compare(l, r);
            }
        }
        return 0;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static final class CloudError extends RuntimeException {
        final String code;

        CloudError(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    private static final class User {
        final long memberId;
        final String appUid;
        final String countryCode;
        final String passwd;
        boolean pushOpen;
        String pushToken;
        String pushProvider;

        User(long memberId, String appUid, String countryCode, String passwd) {
            this.memberId = memberId;
            this.appUid = appUid;
            this.countryCode = countryCode;
            this.passwd = passwd;
        }
    }

    private static final class Home {
        final long homeId;
        final long ownerId;
        final JSONObject fields;
        List<String> deviceOrder = new ArrayList<>();

        Home(long homeId, long ownerId, JSONObject p) {
            this.homeId = homeId;
            this.ownerId = ownerId;
            this.fields = new JSONObject();
            fields.put("name", p.getString("name"));
            fields.put("geoName", p.getString("geoName"));
            fields.put("lon", p.getDoubleValue("lon"));
            fields.put("lat", p.getDoubleValue("lat"));
        }

        JSONObject toJson() {
            JSONObject json = new JSONObject(new LinkedHashMap<>(fields));
            json.put("homeId", homeId);
            return json;
        }
    }

    private static final class Pairing {
        final long homeId;
        final long memberId;
        final List<String> joined = new ArrayList<>();

        Pairing(long homeId, long memberId) {
            this.homeId = homeId;
            this.memberId = memberId;
        }
    }

    private static final class Share {
        final long shareId;
        final String devId;
        final long memberId;
        boolean accepted;

        Share(long shareId, String devId, long memberId) {
            this.shareId = shareId;
            this.devId = devId;
            this.memberId = memberId;
        }
    }

    private static final class Upgrade {
        final JSONObject firmware;
        int progress;
        boolean held;

        Upgrade(JSONObject firmware) {
            this.firmware = firmware;
        }
    }

    private final class Device {
        final JSONObject declared;
        final String devId;
        final String productId;
        String name;
        String bindTo;
        boolean online;
        int wifiSignal;
        String firmwareVersion;
        int autoUpgrade;
        Upgrade upgrade;
        JSONObject upgradeStatus;
        Map<String, Object> dps;
        Long homeId;
        long activeTime;
        final List<JSONObject> timers = new ArrayList<>();

        Device(JSONObject declared) {
            this.declared = declared;
            this.devId = declared.getString("devId");
            this.productId = declared.getString("productId");
            this.online = declared.getBooleanValue("online");
            this.wifiSignal = declared.getIntValue("wifiSignal");
            this.firmwareVersion = declared.getString("firmwareVersion");
            this.autoUpgrade = declared.getIntValue("autoUpgrade");
            reset();
            this.bindTo = declared.getString("bindTo");
        }

        /**
         * Back to what the settings declare, bound to no home and claimed by no one.
         */
        void reset() {
            name = declared.getString("name");
            JSONObject declaredDps = declared.getJSONObject("dps");
            dps = declaredDps == null ? new LinkedHashMap<>() : new LinkedHashMap<>(declaredDps);
            homeId = null;
            bindTo = null;
            timers.clear();
        }

        JSONObject toJson() {
            JSONObject json = new JSONObject();
            json.put("devId", devId);
            json.put("name", name);
            json.put("productId", productId);
            json.put("uuid", declared.getString("uuid"));
            JSONObject product = products.get(productId);
            json.put("categoryCode", product == null ? null : product.getString("category"));
            json.put("ownerId", String.valueOf(homeId));
            json.put("timezoneId", declared.getString("timezoneId"));
            json.put("isOnline", online);
            json.put("time", activeTime);
            json.put("dps", new JSONObject(new LinkedHashMap<>(dps)));
            json.put("skills", declared.getJSONObject("skills"));
            return json;
        }
    }
}
