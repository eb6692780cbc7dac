// Stand-in for the devices near the phone (devices; not rebuilt), on their radio side. They are
// the cloud stand-in's declared devices that have a "mac" (their BLE address), read from the same
// settings file ("thing.cloud.settings"). While in pairing mode a device advertises its product
// and uuid under service UUID 0xA201 (the layout ThingBleOperator reads); whoever plays the air
// hands these advertisements to the phone's scanner. Over the pairing link (IBleConfigLink) a
// device takes a Wi-Fi network and a token: it joins the network if the settings' "routers" have
// it with that password (any network when none are declared), then joins the cloud with the token
// as a device does, and leaves pairing mode.
// A declared device with "diag": {"address": BLE address, "key": the key its diag proofs are checked
// with (the provisioning secret), "log": its diagnostic log as text} also has its offline-diagnostic
// peripheral (devices.blediag.BleDiagPeripheral) at that address; whoever plays the air carries it.
package com.calverex.cloud.standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calverex.sdk.hardware.ConfigBusiness;
import com.calverex.sdk.hardware.IBleConfigLink;
import com.calverex.smart.android.network.ICloudTransport;
import com.calverex.smart.android.network.ThingSmartNetWork;

import devices.blediag.BleDiagPeripheral;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NearbyDevices implements IBleConfigLink {
    private final List<JSONObject> devices = new ArrayList<>();
    private final JSONArray routers;
    private final List<String> paired = new ArrayList<>();
    private final Map<String, BleDiagPeripheral> diagPeripherals = new LinkedHashMap<>();
    private final ExecutorService deviceThread = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "nearby-devices");
        thread.setDaemon(true);
        return thread;
    });

    public NearbyDevices() throws IOException {
        this(System.getProperty(CloudStandIn.SETTINGS_PROPERTY) == null ? null : new File(System.getProperty(CloudStandIn.SETTINGS_PROPERTY)));
    }

    public NearbyDevices(File settingsFile) throws IOException {
        JSONObject settings = settingsFile == null ? new JSONObject()
                : JSON.parseObject(new String(Files.readAllBytes(settingsFile.toPath()), StandardCharsets.UTF_8));
        JSONArray list = settings.getJSONArray("devices");
        for (int i = 0; list != null && i < list.size(); i++) {
            if (list.getJSONObject(i).getString("mac") != null) {
                devices.add(list.getJSONObject(i));
            }
            JSONObject diag = list.getJSONObject(i).getJSONObject("diag");
            if (diag != null) {
                diagPeripherals.put(diag.getString("address"), new BleDiagPeripheral(list.getJSONObject(i).getString("devId"),
                        list.getJSONObject(i).getString("firmwareVersion"), diag.getString("key"), diag.getString("log").getBytes(StandardCharsets.UTF_8), 512));
            }
        }
        routers = settings.getJSONArray("routers");
    }

    /**
     * The BLE address of each device in pairing mode.
     */
    public synchronized List<String> advertisingAddresses() {
        List<String> addresses = new ArrayList<>();
        for (JSONObject device : devices) {
            if (!paired.contains(device.getString("mac"))) {
                addresses.add(device.getString("mac"));
            }
        }
        return addresses;
    }

    /**
     * The diag peripheral of each device that has one, by its BLE address.
     */
    public Map<String, BleDiagPeripheral> diagPeripherals() {
        return diagPeripherals;
    }

    /**
     * The advertisement bytes (AD structures: flags, local name, service data 0xA201) of the
     * device at this address.
     */
    public synchronized byte[] advertisement(String address) {
        JSONObject device = find(address);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Nothing here caps the payload at the 31 bytes a real legacy BLE advertisement can carry,
        // so a long name, productId or uuid gives bytes no real radio could send in one
        // advertisement.
        out.write(2);
        out.write(0x01);
        out.write(0x06);
        byte[] name = device.getString("name").getBytes(StandardCharsets.UTF_8);
        out.write(name.length + 1);
        out.write(0x09);
        out.write(name, 0, name.length);
        byte[] pid = device.getString("productId").getBytes(StandardCharsets.UTF_8);
        byte[] uuid = device.getString("uuid").getBytes(StandardCharsets.UTF_8);
        out.write(1 + 2 + 3 + pid.length + uuid.length);
        out.write(0x16);
        out.write(0x01);
        out.write(0xA2);
        out.write(1);
        out.write(1);
        out.write(pid.length);
        out.write(pid, 0, pid.length);
        out.write(uuid, 0, uuid.length);
        return out.toByteArray();
    }

    @Override
    public synchronized int[] sendConfig(String address, String ssid, String pwd, String token) throws IOException {
        JSONObject device = find(address);
        if (device == null || paired.contains(device.getString("mac"))) {
            throw new IOException("no device in pairing mode at " + address);
        }
        if (routers != null) {
            JSONObject router = null;
            for (int i = 0; i < routers.size(); i++) {
                if (routers.getJSONObject(i).getString("ssid").equals(ssid)) {
                    router = routers.getJSONObject(i);
                }
            }
            if (router == null) {
                return new int[]{2, 2};
            }
            if (!router.getString("password").equals(pwd)) {
                return new int[]{2, 3};
            }
        }
        paired.add(device.getString("mac"));
        JSONObject join = new JSONObject();
        join.put("token", token);
        join.put("uuid", device.getString("uuid"));
        deviceThread.execute(() -> {
            try {
                ICloudTransport cloud = ThingSmartNetWork.getTransport();
                cloud.request(ConfigBusiness.API_DEVICE_ACTIVE, "1.0", join.toJSONString(), null);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        });
        return new int[]{2, 0};
    }

    private JSONObject find(String address) {
        for (JSONObject device : devices) {
            if (device.getString("mac").equalsIgnoreCase(address)) {
                return device;
            }
        }
        return null;
    }
}
