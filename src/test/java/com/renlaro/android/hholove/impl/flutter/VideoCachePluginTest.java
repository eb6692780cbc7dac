/*
 * Tests the video-cache method channel, which uses the JSON codec, with a fresh app and Dart side
 * for each test. One test serves a 100,000-byte clip from a loopback HTTP origin and has the
 * plugin convert its URL. It then reads the returned local URL twice and expects the same bytes
 * both times while the origin counts a single request. The other test posts a sticky battery
 * broadcast and checks the level and charging flag the plugin reports.
 */
package com.renlaro.android.hholove.impl.flutter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;

import com.renlaro.android.hholove.AppLauncher;
import com.renlaro.android.hholove.DartSide;
import com.sun.net.httpserver.HttpServer;

import io.flutter.plugin.common.JSONMethodCodec;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VideoCachePluginTest {
    private static final String CHANNEL = "com.flutter.videoCache.MethodChannel";

    private Application app;
    private DartSide dart;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        dart = new DartSide(AppLauncher.start());
    }

    @Test
    public void convertUrlServesAndCachesTheOriginal() throws Exception {
        byte[] video = new byte[100_000];
        // The pattern i * 31 is truncated to a byte so that shifted or reordered data fails the
        // comparison; for example, i = 9 gives 279, which is stored as 23.
        for (int i = 0; i < video.length; i++) {
            video[i] = (byte) (i * 31);
        }
        // The counter shows whether the second read went back to the origin.
        AtomicInteger hits = new AtomicInteger();
        // Port 0 lets the system pick a free loopback port, which is read back when the URL is
        // built.
        HttpServer origin = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        origin.createContext("/clip.mp4", exchange -> {
            hits.incrementAndGet();
            // A positive length sends a fixed Content-Length of 100,000 rather than a chunked
            // body.
            exchange.sendResponseHeaders(200, video.length);
            exchange.getResponseBody().write(video);
            exchange.close();
        });
        origin.start();
        String url = "http://127.0.0.1:" + origin.getAddress().getPort() + "/clip.mp4?token=1";
        try {
            DartSide.Reply reply = dart.call(CHANNEL, JSONMethodCodec.INSTANCE, "videoCache.convertURL",
                    new JSONObject().put("url", url), 5000);
            String proxyUrl = (String) reply.value;
            // The reply's text is the assertion message, so a failure shows what the plugin
            // answered.
            assertTrue(reply.toString(), proxyUrl.startsWith("http://127.0.0.1:"));

            // Both reads must return the whole clip unchanged.
            assertArrayEquals(video, read(proxyUrl));
            assertArrayEquals(video, read(proxyUrl));
            // Exactly one origin hit means the second read was served from the cache.
            assertEquals(1, hits.get());
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            origin.stop(0);
        }
    }

    @Test
    public void batteryInfoComesFromTheStickyBatteryState() throws Exception {
        // Level 45 out of a scale of 50 is expected to be reported as a percentage, 45 * 100 / 50
        // = 90, and the status FULL is expected to count as charging.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 45)
                .putExtra(BatteryManager.EXTRA_SCALE, 50)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_FULL));

        DartSide.Reply reply = dart.call(CHANNEL, JSONMethodCodec.INSTANCE, "getBatteryInfo", null, 1000);

        JSONObject info = (JSONObject) reply.value;
        assertEquals(reply.toString(), 90, info.getInt("level"));
        assertTrue(info.getBoolean("isCharging"));
    }

    /**
     * Reads the stream in 8 KiB pieces until read returns -1; try-with-resources closes the
     * connection stream.
     */
    private static byte[] read(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
