/*
 * Drives the remote-config method channel from a simulated Dart side, with a temporary JSON file
 * acting as the remote server; the file is named through a system property. The test writes the
 * file, points remote config at it, clears the manager's fetch flag and only then starts the app,
 * because the started app reads both. It then fetches repeatedly until a known string appears,
 * checks each typed getter and the caller-supplied defaults, rewrites the file, and checks that
 * the old value holds until another fetch activates the new one.
 */
package com.renlaro.android.hholove.impl.flutter;

import static org.junit.Assert.assertEquals;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.renlaro.android.hholove.AppLauncher;
import com.renlaro.android.hholove.DartSide;
import com.renlaro.android.hholove.remoteconfig.HHORemoteConfigManager;

import io.flutter.plugin.common.StandardMethodCodec;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigPluginTest {
    /**
     * Every call in this test goes to this channel with the standard codec, so it must match the
     * name the plugin registers.
     */
    private static final String CHANNEL = "com.renlaro.hholove/remote_config";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private DartSide dart;

    /**
     * Every getter takes the same two arguments, the key and a default, and the test reads only
     * the reply's value, not its error.
     */
    private Object get(String method, String key, Object defaultValue) {
        Map<String, Object> args = new HashMap<>();
        args.put("key", key);
        args.put("defaultValue", defaultValue);
        return dart.call(CHANNEL, StandardMethodCodec.INSTANCE, method, args, 2000).value;
    }

    /** Asks for a fetch and activation (skipped while one runs) until the key shows the value. */
    private Object fetchUntil(String key, String expected) {
        Object value = null;
        // The loop allows at most 100 rounds and stops as soon as the value matches; since
        // expected.equals(null) is false, at least one fetch is always sent, and the last value
        // read is returned even without a match so the caller's assertion shows it.
        for (int i = 0; i < 100 && !expected.equals(value); i++) {
            // Each fetch request must be answered with true.
            assertEquals(true, dart.call(CHANNEL, StandardMethodCodec.INSTANCE, "fetchAndActive", null, 2000).value);
            // The pause gives the fetch time to complete before the key is read again.
            DartSide.idle(20);
            value = get("getStringConfig", key, "none");
        }
        return value;
    }

    @Test
    public void gettersAnswerByTypeWithDefaultsAndFetchActivatesNewValues() throws Exception {
        File server = tmp.newFile("remote.json");
        Files.write(server.toPath(), ("{\"text\":\"hello\",\"count\":4,\"ratio\":0.5,\"on\":\"yes\","
                + "\"tabs\":[\"a\",\"b\"],\"theme\":{\"color\":\"red\"}}").getBytes(StandardCharsets.UTF_8));
        // The property stays set for the rest of the test; it is cleared at the end so later tests
        // in the process do not read this file.
        System.setProperty(FirebaseRemoteConfig.SETTINGS_FILE_PROPERTY, server.getPath());
        // The manager is process-wide: an earlier test's app may have left its flag on a fetch whose
        // completion was queued on that test's looper.
        HHORemoteConfigManager.INSTANCE.setFetching(false);
        // The app starts only after the property and the flag are set.
        dart = new DartSide(AppLauncher.start());

        assertEquals("hello", fetchUntil("text", "hello"));
        // Each getter converts the stored JSON to its own type: the number 4 comes back as an int,
        // and the string "yes" comes back as boolean true.
        assertEquals(4, get("getIntConfig", "count", 0));
        assertEquals(0.5, get("getDoubleConfig", "ratio", 0.0));
        assertEquals(true, get("getBoolConfig", "on", false));
        // Arrays come back as a List and objects as a Map.
        assertEquals(Arrays.asList("a", "b"), get("getArrayConfig", "tabs", null));
        assertEquals(Collections.singletonMap("color", "red"), get("getDictionaryConfig", "theme", null));
        // For a key the server lacks, the caller's default comes back, here 9.
        assertEquals(9, get("getIntConfig", "missing", 9));
        assertEquals("dflt", get("getStringConfig", "missing", "dflt"));

        Files.write(server.toPath(), "{\"text\":\"bye\"}".getBytes(StandardCharsets.UTF_8));
        // Rewriting the file changes nothing until the next fetch and activation, so the value
        // activated earlier is still served.
        assertEquals("hello", get("getStringConfig", "text", "none"));
        assertEquals("bye", fetchUntil("text", "bye"));
        System.clearProperty(FirebaseRemoteConfig.SETTINGS_FILE_PROPERTY);
    }
}
