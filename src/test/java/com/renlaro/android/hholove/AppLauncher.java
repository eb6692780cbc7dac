package com.renlaro.android.hholove;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.SystemClock;

import com.renlaro.android.hholove.bridge.HHOOssApi;
import com.renlaro.android.hholove.douyinapi.DouYinOnPhone;
import com.renlaro.android.hholove.impl.HomeModule;
import com.renlaro.android.hholove.impl.flutter.blediag.BleDiagAir;
import com.renlaro.android.hholove.wxapi.WeChatOnPhone;

import com.calverex.cloud.standin.NearbyDevices;
import com.calverex.sdk.hardware.BleConfigLinks;

import aliyun.oss.OssStandIn;
import hho.backend.BackendStandIn;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.JSONMethodCodec;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodCodec;
import io.flutter.plugin.common.StandardMethodCodec;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The start command: `mvn -q test -Dtest=AppLauncher -Dcalls=FILE`. Robolectric creates the
 * application the manifest names, the backend and OSS stand-ins answer on loopback, EmbeddingActivity is
 * launched, and then each `CHANNEL METHOD JSON-ARGUMENTS` line of FILE is sent as the Dart side
 * would; replies and events are printed as they come. Videos are read as YUV4MPEG2 (Y4mDemuxer).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Y4mDemuxer.Extractor.class, Y4mDemuxer.Codec.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
    /** Channels whose handlers the app registers with the JSON codec; the rest use the standard one. */
    static final Map<String, MethodCodec> JSON_CHANNELS = new HashMap<>();
    /** Event channels the app registers; the launcher listens on those present. */
    static final Map<String, MethodCodec> EVENT_CHANNELS = new LinkedHashMap<>();

    static {
        // A channel's codec here must match the one its handler was registered with, or the
        // arguments cannot be decoded; unlisted channels use StandardMethodCodec.
        JSON_CHANNELS.put("com.flutter.hho.HHOFlutterLogin", JSONMethodCodec.INSTANCE);
        JSON_CHANNELS.put("com.flutter.videoCache.MethodChannel", JSONMethodCodec.INSTANCE);
        JSON_CHANNELS.put("com.flutter.tuya.ota.MethodChannel", JSONMethodCodec.INSTANCE);
        JSON_CHANNELS.put("com.flutter.hho.bridge", JSONMethodCodec.INSTANCE);
        JSON_CHANNELS.put("com.flutter.ble.offlineDiag.MethodChannel", JSONMethodCodec.INSTANCE);
        JSON_CHANNELS.put("com.flutter.tuya.MethodChannel", JSONMethodCodec.INSTANCE);
        JSON_CHANNELS.put("com.flutter.p2p.MethodChannel", JSONMethodCodec.INSTANCE);
        JSON_CHANNELS.put("com.flutter.device.activator.MethodChannel", JSONMethodCodec.INSTANCE);
        // Insertion order fixes the order in which the channels are listened to and their events
        // printed.
        EVENT_CHANNELS.put("HHOPageLifeFlutterStream", JSONMethodCodec.INSTANCE);
        EVENT_CHANNELS.put("com.flutter.device.scan.EventChannel", JSONMethodCodec.INSTANCE);
        EVENT_CHANNELS.put("HHOTuyaFlutterStream", JSONMethodCodec.INSTANCE);
        EVENT_CHANNELS.put("HHOP2PFlutterStream", JSONMethodCodec.INSTANCE);
        EVENT_CHANNELS.put("HHOP2PDetectFlutterStream", JSONMethodCodec.INSTANCE);
        EVENT_CHANNELS.put("HHOVideoCacheFlutterStream", JSONMethodCodec.INSTANCE);
        EVENT_CHANNELS.put("com.flutter.tuya.ota.EventChannel", JSONMethodCodec.INSTANCE);
    }

    public static BackendStandIn backend;
    public static OssStandIn oss;
    public static EmbeddingActivity activity;
    public static ActivityController<EmbeddingActivity> controller;
    /** What the Dart side receives on Flutter's navigation channel (the routes pushed to it). */
    public static List<MethodCall> routes;

    /** Starts the backend and OSS stand-ins (once) and the app's launcher activity; returns its engine's messenger. */
    public static DartExecutor start() throws Exception {
        if (backend == null) {
            backend = BackendStandIn.start();
            System.setProperty(HomeModule.BACKEND_URL_PROPERTY, backend.baseUrl());
            oss = OssStandIn.start();
            System.setProperty(HHOOssApi.OSS_ENDPOINT_PROPERTY, oss.endpoint());
        }
        // The host's battery, as a device reports it.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new android.content.Intent(android.content.Intent.ACTION_BATTERY_CHANGED)
                .putExtra(android.os.BatteryManager.EXTRA_LEVEL, 80).putExtra(android.os.BatteryManager.EXTRA_SCALE, 100)
                .putExtra(android.os.BatteryManager.EXTRA_STATUS, android.os.BatteryManager.BATTERY_STATUS_CHARGING));
        // The installs and the radio setup run before launch, so the app finds them from its first
        // screen.
        WeChatOnPhone.install(RuntimeEnvironment.getApplication());
        DouYinOnPhone.install(RuntimeEnvironment.getApplication());
        nearbyDevicesOnAir(RuntimeEnvironment.getApplication());
        activity = launch(null);
        System.out.println("started " + activity.getClass().getSimpleName() + " in " + activity.getApplication().getClass().getSimpleName());
        return activity.getFlutterEngine().getDartExecutor();
    }

    /** Launches EmbeddingActivity with the intent, the Dart side on Flutter's navigation channel from the engine's start. */
    static EmbeddingActivity launch(Intent intent) {
        controller = Robolectric.buildActivity(EmbeddingActivity.class, intent).create();
        // The receiver is set up after create but before start and resume, so routes pushed while
        // the activity starts are captured.
        routes = new DartSide(controller.get().getFlutterEngine().getDartExecutor()).receive("flutter/navigation", JSONMethodCodec.INSTANCE);
        return controller.start().postCreate(null).resume().visible().get();
    }

    /** The app closed, the user taps the link: a new process starts EmbeddingActivity from it (a cold start). */
    public static List<MethodCall> openLink(String link) {
        // The old activity is destroyed first, and clearing hasLaunched makes the new launch
        // behave as a first launch.
        controller.pause().stop().destroy();
        EmbeddingActivity.hasLaunched = false;
        activity = launch(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        DartSide.idle(0);
        return routes;
    }

    /**
     * The phone's radio side: Bluetooth and location on with their permissions granted, and the devices
     * near the phone (BleConfigLinks' NearbyDevices) advertising to its BLE scanner, their diag peripherals too.
     */
    static void nearbyDevicesOnAir(Application app) throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        // With any other link, no scan results or diag peripherals are added.
        if (BleConfigLinks.getLink() instanceof NearbyDevices) {
            NearbyDevices nearby = (NearbyDevices) BleConfigLinks.getLink();
            for (String address : nearby.advertisingAddresses()) {
                // Every device is reported at a fixed -50 dBm, timestamped now.
                shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(adapter.getRemoteDevice(address),
                        ScanRecord.parseFromBytes(nearby.advertisement(address)), -50, SystemClock.elapsedRealtimeNanos()));
            }
            nearby.diagPeripherals().forEach((address, peripheral) -> BleDiagAir.attach(peripheral, address));
        }
    }

    static MethodCodec codecOf(String channel) {
        MethodCodec codec = JSON_CHANNELS.get(channel);
        return codec != null ? codec : StandardMethodCodec.INSTANCE;
    }

    /** Turns JSON into what a codec carries: JSONObject/JSONArray for JSON channels, maps and lists otherwise. */
    static Object arguments(String json, MethodCodec codec) throws Exception {
        // Empty text gives null arguments; "{\"a\":1}" gives a JSONObject, and "[1]" a JSONArray.
        Object value = json.isEmpty() ? null : new JSONTokener(json).nextValue();
        return codec instanceof JSONMethodCodec ? value : plain(value);
    }

    private static Object plain(Object value) throws Exception {
        if (value instanceof JSONObject) {
            Map<String, Object> map = new HashMap<>();
            JSONObject object = (JSONObject) value;
            for (java.util.Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, plain(object.get(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            List<Object> list = new java.util.ArrayList<>();
            for (int i = 0; i < ((JSONArray) value).length(); i++) {
                list.add(plain(((JSONArray) value).get(i)));
            }
            return list;
        }
        // The standard codec cannot encode JSONObject.NULL, so it becomes null: {"a":[1,null]}
        // turns into a map with a → [1, null].
        return value == JSONObject.NULL ? null : value;
    }

    /**
     * Plays the calls, one `CHANNEL METHOD JSON-ARGUMENTS` a line (blank and # lines skipped); a line
     * `view TYPE JSON` embeds the platform view TYPE with those creation arguments, `wait MS` lets MS
     * milliseconds pass.
     */
    public static void play(DartExecutor messenger, List<String> lines, PrintStream out) throws Exception {
        DartSide dart = new DartSide(messenger);
        Map<String, List<Object>> events = new LinkedHashMap<>();
        for (Map.Entry<String, MethodCodec> channel : EVENT_CHANNELS.entrySet()) {
            // Only channels the app registered are listened to.
            if (messenger.getPlatformChannels().contains(channel.getKey())) {
                events.put(channel.getKey(), dart.listen(channel.getKey(), channel.getValue(), null));
            }
        }
        // Counts the events already printed for each channel, so each event is printed once.
        Map<String, Integer> printed = new HashMap<>();
        List<io.flutter.plugin.platform.PlatformView> views = new java.util.ArrayList<>();
        for (String line : lines) {
            if (line.trim().isEmpty() || line.trim().startsWith("#")) {
                continue;
            }
            // The limit of 3 keeps spaces inside the JSON: `ch m {"a": 1}` splits into "ch", "m"
            // and `{"a": 1}`.
            String[] parts = line.trim().split("\\s+", 3);
            // Every non-empty line needs a second token; "wait" reads it as milliseconds and other
            // lines as the method.
            if ("wait".equals(parts[0])) {
                long end = System.currentTimeMillis() + Long.parseLong(parts[1]);
                // Idles in 20 ms steps, so main-looper work and events go on during the wait.
                while (System.currentTimeMillis() < end) {
                    DartSide.idle(20);
                }
                out.println("WAITED " + parts[1] + " ms");
                printEvents(events, printed, out);
                continue;
            }
            if ("view".equals(parts[0])) {
                // The views are kept, as the Flutter screen keeps them while shown.
                views.add(activity.getFlutterEngine().getPlatformViewsController().createView(activity, parts[1], views.size(),
                        arguments(parts.length > 2 ? parts[2] : "", JSONMethodCodec.INSTANCE)));
                // The view id is its index in views, starting at 0.
                out.println("VIEW " + parts[1] + ": created " + (views.size() - 1));
                continue;
            }
            // This applies to a privacy.agreed call on any channel.
            if ("privacy.agreed".equals(parts[1])) {
                // The Flutter screen records the agreement (shared_preferences) before it tells the bridge.
                RuntimeEnvironment.getApplication().getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)
                        .edit().putBoolean("flutter.agreed_privacy", true).commit();
            }
            MethodCodec codec = codecOf(parts[0]);
            Object args = arguments(parts.length > 2 ? parts[2] : "", codec);
            // Each call waits at most 15 s for a reply.
            DartSide.Reply reply = dart.call(parts[0], codec, parts[1], args, 15000);
            out.println("REPLY " + parts[0] + " " + parts[1] + ": " + reply);
            printEvents(events, printed, out);
        }
    }

    private static void printEvents(Map<String, List<Object>> events, Map<String, Integer> printed, PrintStream out) {
        for (Map.Entry<String, List<Object>> channel : events.entrySet()) {
            List<Object> list = channel.getValue();
            for (int i = printed.getOrDefault(channel.getKey(), 0); i < list.size(); i++) {
                out.println("EVENT " + channel.getKey() + ": " + list.get(i));
            }
            printed.put(channel.getKey(), list.size());
        }
    }

    @Test
    public void run() throws Exception {
        // There is no default file; the run stops here without -Dcalls.
        String calls = System.getProperty("calls");
        if (calls == null) {
            throw new IllegalArgumentException("name the calls file: -Dcalls=path/to/calls.txt");
        }
        play(start(), Files.readAllLines(Paths.get(calls)), System.out);
        // An optional link is opened only after every call has played, as a cold start.
        if (System.getProperty("link") != null) {
            System.out.println("opened from " + System.getProperty("link"));
            for (MethodCall route : openLink(System.getProperty("link"))) {
                System.out.println("EVENT flutter/navigation: " + route.method + " " + route.argument("location"));
            }
        }
    }
}
