/*
 * Tests the offline-diagnostics BLE plugin through its JSON method channel. setUp starts the app,
 * looks up the plugin instance on the top activity's engine, and installs a Dart-side handler that
 * records each call the plugin sends to Dart. The tests read capabilities and compare the auth
 * proof with an HMAC-SHA256 computed here. They pull a log from a peripheral attached through
 * BleDiagAir, check that a wrong secret stops at auth_verify, and cancel a pull that is under way.
 * They also check that the frame codec names each kind of corrupt frame. Each pull test attaches
 * its device at its own address.
 */
package com.renlaro.android.hholove.impl.flutter.blediag;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.util.Base64;

import com.blankj.utilcode.util.ActivityUtils;
import com.renlaro.android.hholove.AppLauncher;
import com.renlaro.android.hholove.DartSide;
import com.renlaro.android.hholove.EmbeddingActivity;

import devices.blediag.BleDiagPeripheral;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.JSONMethodCodec;
import io.flutter.plugin.common.MethodCall;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BleDiagPluginTest {
    private static final String CHANNEL = "com.flutter.ble.offlineDiag.MethodChannel";
    private static final JSONMethodCodec CODEC = JSONMethodCodec.INSTANCE;

    private DartExecutor messenger;
    private DartSide dart;
    private BleDiagPlugin plugin;
    /**
     * A copy-on-write list lets the test turn it into a string while the handler may still be
     * adding to it.
     */
    private final List<Object> progress = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        messenger = AppLauncher.start();
        // The plugin instance is kept so the cancel test can watch its client and stage directly.
        plugin = (BleDiagPlugin) ((EmbeddingActivity) ActivityUtils.getTopActivity())
                .getFlutterEngine().getPlugins().get(BleDiagPlugin.class);
        dart = new DartSide(messenger);
        // Each call the plugin sends to Dart on this channel is stored as its method name and
        // arguments; the handler never replies.
        messenger.setDartMessageHandler(CHANNEL, (bytes, reply) -> {
            MethodCall call = CODEC.decodeMethodCall(bytes);
            progress.add(call.method + " " + call.arguments);
        });
    }

    @Test
    public void capabilitiesNameTheService() throws Exception {
        JSONObject caps = (JSONObject) dart.call(CHANNEL, CODEC, "capabilities", null, 1000).value;
        assertEquals("0000FD50-0000-1000-8000-00805F9B34FB", caps.getString("serviceUuid"));
        assertTrue(caps.getBoolean("provisionFailureAuthProof"));
    }

    @Test
    public void buildAuthProofIsTheHmacOfTheSessionSecret() throws Exception {
        Map<String, Object> args = new HashMap<>();
        args.put("deviceId", "dev1");
        args.put("seq", 7);
        args.put("nonce", "n0");
        args.put("diagType", "provision_failure");
        args.put("provisionSessionId", "ps-1");
        args.put("provisionDiagSecret", "s3cret");
        JSONObject auth = (JSONObject) dart.call(CHANNEL, CODEC, "buildAuthProof", new JSONObject(args), 1000).value;
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec("s3cret".getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        // The signed text joins fixed fields with the session, sequence and nonce from the
        // arguments, and the secret is the HMAC key.
        byte[] raw = mac.doFinal(("HHDG|v=1|method=provision_diag_hmac_sha256|scope=provision_failure_pull"
                + "|session=ps-1|seq=7|nonce=n0").getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : raw) {
            // Masking with 0xFF gives each byte as two lowercase hex digits; for example, byte -1
            // becomes "ff".
            hex.append(String.format("%02x", b & 0xFF));
        }
        assertEquals(hex.toString(), auth.getString("proof"));
        assertEquals("ps-1", auth.getString("provision_session_id"));
    }

    @Test
    public void pullReadsTheDiagnosticLogFromTheDevice() throws Exception {
        // The 1500-byte log repeats a to z and is long enough to need many notification chunks, so
        // reassembly is exercised.
        byte[] log = new byte[1500];
        for (int i = 0; i < log.length; i++) {
            log[i] = (byte) ('a' + i % 26);
        }
        BleDiagAir.attach(new BleDiagPeripheral("dev1", "2.4.1", "s3cret", log, 512), "AA:BB:CC:DD:EE:01");
        JSONObject reply = (JSONObject) dart.call(CHANNEL, CODEC, "pull", pullArgs("s3cret"), 10000).value;
        assertTrue(reply.toString(), reply.getBoolean("ok"));
        JSONArray export = reply.getJSONArray("export");
        assertEquals(1, export.length());
        // The single export entry must hold the whole log, Base64 encoded without line breaks.
        assertArrayEquals(log, Base64.decode(export.getJSONObject(0).getString("data"), Base64.NO_WRAP));
        assertEquals("2.4.1", export.getJSONObject(0).getString("firmware_version"));
        // The reply is expected to report 244 as the payload limit for this peripheral.
        assertEquals(244, reply.getInt("att_payload_limit"));
        // At least one progress call sent back to Dart must mention capability_confirmed.
        assertTrue(progress.toString(), progress.toString().contains("capability_confirmed"));
    }

    @Test
    public void pullWithAWrongSecretFailsAtAuth() throws Exception {
        BleDiagAir.attach(new BleDiagPeripheral("dev1", "2.4.1", "s3cret", new byte[64], 512), "AA:BB:CC:DD:EE:02");
        JSONObject reply = (JSONObject) dart.call(CHANNEL, CODEC, "pull", pullArgs("wrong"), 10000).value;
        assertEquals(false, reply.getBoolean("ok"));
        assertEquals("auth_verify", reply.getString("stage"));
        assertEquals("auth_verify_status_5", reply.getString("reason"));
        // No progress call may reach Dart when authentication fails.
        assertTrue(progress.isEmpty());
    }

    @Test
    public void cancelProvisionPullStopsAPullUnderWay() throws Exception {
        BleDiagPeripheral device = new BleDiagPeripheral("dev1", "2.4.1", "s3cret", new byte[64], 512);
        // The device is made silent so that the pull is still running when the cancel arrives.
        device.silent = true;
        BleDiagAir.attach(device, "AA:BB:CC:DD:EE:03");
        Object[] pull = new Object[1];
        // The pull is sent without waiting for its answer, and the reply envelope is stored when
        // it comes, so the test can issue the cancel meanwhile.
        messenger.sendFromDart(CHANNEL, CODEC.encodeMethodCall(new MethodCall("pull", pullArgs("s3cret"))),
                bytes -> pull[0] = CODEC.decodeEnvelope(bytes));
        long end = System.currentTimeMillis() + 5000;
        // The test waits until the plugin has a client whose stage has moved past init, and fails
        // after 5 seconds.
        while (plugin.client == null || plugin.client.stage.equals("init")) {
            DartSide.idle(20);
            if (System.currentTimeMillis() > end) {
                fail("pull did not start");
            }
        }
        assertEquals(true, dart.call(CHANNEL, CODEC, "cancelProvisionPull", null, 1000).value);
        // The cancelled pull's reply is awaited for up to 5 seconds past the first deadline.
        while (pull[0] == null && System.currentTimeMillis() < end + 5000) {
            DartSide.idle(20);
        }
        JSONObject reply = (JSONObject) pull[0];
        assertEquals("cancelled", reply.getString("reason"));
    }

    @Test
    public void codecChecksMagicCrcAndLength() throws Exception {
        // Sequence 5, payload "hi" and type 4 give a 26-byte frame, so the header takes 26 - 2 =
        // 24 bytes.
        byte[] wire = BleDiagFrameCodec.encodeFrame(5, "hi".getBytes(StandardCharsets.UTF_8), 4);
        BleDiagFrameCodec.Frame frame = BleDiagFrameCodec.decodeFrame(wire);
        assertEquals(4, frame.type);
        assertEquals(5L, frame.sequence);
        assertEquals(26, BleDiagFrameCodec.frameTotalLength(wire));
        // A 23-byte buffer, shorter than a header, gives -1.
        assertEquals(-1, BleDiagFrameCodec.frameTotalLength(new byte[23]));
        // Each corrupt copy changes one thing. Cutting off the last byte gives bad_length, byte 0
        // gives bad_magic, and byte 8 in the header gives bad_header_crc. Byte 25, the payload's
        // last byte, gives bad_payload_crc.
        assertDecodeFails(java.util.Arrays.copyOf(wire, 25), "bad_length");
        byte[] magic = wire.clone();
        magic[0] = 'X';
        assertDecodeFails(magic, "bad_magic");
        byte[] header = wire.clone();
        header[8] = 6;
        assertDecodeFails(header, "bad_header_crc");
        byte[] payload = wire.clone();
        payload[25] = 'o';
        assertDecodeFails(payload, "bad_payload_crc");
    }

    private static void assertDecodeFails(byte[] wire, String reason) {
        try {
            BleDiagFrameCodec.decodeFrame(wire);
            fail("decoded " + reason);
        } catch (BleDiagFrameCodec.ProtocolException e) {
            assertEquals(reason, e.getMessage());
        }
    }

    private static JSONObject pullArgs(String secret) throws Exception {
        // The pull's own timeout of 8000 is below the 10000 the tests wait for a reply.
        return new JSONObject().put("deviceId", "dev1").put("diagType", "provision_failure")
                .put("provisionSessionId", "ps-1").put("provisionDiagSecret", secret).put("timeoutMs", 8000);
    }
}
