// Stand-in for a device: the pet feeder's BLE offline-diagnostic peripheral (GATT service FD50).
// It speaks the diag frame protocol from the device's side: 24-byte little-endian header (magic
// "HHDG", version 1, header length 24, command, status, sequence, payload length, header CRC32,
// payload CRC32) with a JSON or raw payload. It answers HELLO, AUTH_CHALLENGE (a fresh nonce),
// AUTH_VERIFY (rebuilds the HMAC-SHA256 proof with its own key and checks it), LIST (its one record:
// its firmware version, created when it was given its log), GET_CHUNK (the log in chunks) and END. A reply echoes the request's command and sequence and carries
// its status in the flags byte. The link that carries its frames over GATT is the caller's.
package devices.blediag;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.CRC32;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import org.json.JSONArray;
import org.json.JSONObject;

public final class BleDiagPeripheral {
    public static final int STATUS_OK = 0;
    public static final int STATUS_BAD_REQUEST = 1;
    public static final int STATUS_NOT_AUTHENTICATED = 4;
    public static final int STATUS_AUTH_FAILED = 5;
    public static final int STATUS_CACHE_EMPTY = 9;
    public static final int STATUS_NO_PAYLOAD = 12;
    private static final int MAGIC = 0x47444848; // "HHDG" read little-endian

    private final String deviceId;
    private final String firmwareVersion;
    private final String authKey;
    private final byte[] log;
    private final int maxChunk;
    private final long createdSeconds;
    private byte[] inbound = new byte[0];
    private String nonce;
    private boolean authenticated;
    /** While true the device takes writes and answers nothing, as a device that hangs. */
    public volatile boolean silent;

    /**
     * @param authKey the key its proofs are checked with: the provisioning secret, or the local key
     * @param log its diagnostic record, created now
     */
    public BleDiagPeripheral(String deviceId, String firmwareVersion, String authKey, byte[] log, int maxChunk) {
        this.deviceId = deviceId;
        this.firmwareVersion = firmwareVersion;
        this.authKey = authKey;
        this.log = log;
        this.maxChunk = maxChunk;
        this.createdSeconds = System.currentTimeMillis() / 1000;
    }

    /** Takes the bytes of one ATT write and returns the whole frames it answers with. */
    public synchronized List<byte[]> onWrite(byte[] value) {
        List<byte[]> out = new ArrayList<>();
        inbound = concat(inbound, value);
        while (inbound.length >= 24) {
            ByteBuffer header = ByteBuffer.wrap(inbound).order(ByteOrder.LITTLE_ENDIAN);
            int total = 24 + header.getInt(12);
            if (header.getInt(0) != MAGIC || total < 24) {
                inbound = new byte[0];
                out.add(encode(127, STATUS_BAD_REQUEST, 0, new byte[0]));
                break;
            }
            if (inbound.length < total) {
                break;
            }
            byte[] frame = Arrays.copyOf(inbound, total);
            inbound = Arrays.copyOfRange(inbound, total, inbound.length);
            int type = frame[6] & 0xFF;
            long seq = header.getInt(8) & 0xFFFFFFFFL;
            byte[] payload = Arrays.copyOfRange(frame, 24, total);
            if (header.getInt(16) != crc(frame, 0, 16) || header.getInt(20) != crc(payload, 0, payload.length)) {
                out.add(encode(127, STATUS_BAD_REQUEST, seq, new byte[0]));
                continue;
            }
            if (!silent) {
                out.add(answer(type, seq, payload));
            }
        }
        return out;
    }

    private byte[] answer(int type, long seq, byte[] payload) {
        try {
            JSONObject request = payload.length > 0
                    ? new JSONObject(new String(payload, StandardCharsets.UTF_8)) : new JSONObject();
            switch (type) {
                case 1: // HELLO
                    return json(type, STATUS_OK, seq, new JSONObject().put("version", 1).put("max_chunk", maxChunk)
                            .put("auth_required", true).put("cache_count", log.length > 0 ? 1 : 0)
                            .put("device_id", deviceId));
                case 2: // AUTH_CHALLENGE
                    byte[] random = new byte[16];
                    new SecureRandom().nextBytes(random);
                    nonce = hex(random);
                    authenticated = false;
                    return json(type, STATUS_OK, seq, new JSONObject().put("nonce", nonce));
                case 3: // AUTH_VERIFY
                    authenticated = verify(request, seq);
                    return encode(type, authenticated ? STATUS_OK : STATUS_AUTH_FAILED, seq, new byte[0]);
                case 4: // LIST
                    if (!authenticated) {
                        return encode(type, STATUS_NOT_AUTHENTICATED, seq, new byte[0]);
                    }
                    if (log.length == 0) {
                        return encode(type, STATUS_CACHE_EMPTY, seq, new byte[0]);
                    }
                    JSONObject item = new JSONObject().put("diag_id", 1).put("serialized_len", log.length)
                            .put("created_s", createdSeconds).put("schema", 2).put("canonical_fields", true)
                            .put("firmware_version", firmwareVersion);
                    return json(type, STATUS_OK, seq, new JSONObject().put("total", 1).put("count", 1)
                            .put("next_offset", 1).put("truncated", 0).put("items", new JSONArray().put(item)));
                case 6: // GET_CHUNK
                    if (!authenticated) {
                        return encode(type, STATUS_NOT_AUTHENTICATED, seq, new byte[0]);
                    }
                    int offset = request.getInt("offset");
                    if (request.getLong("diag_id") != 1 || offset >= log.length) {
                        return encode(type, STATUS_NO_PAYLOAD, seq, new byte[0]);
                    }
                    int end = Math.min(log.length, offset + Math.min(maxChunk, request.getInt("length")));
                    return encode(type, STATUS_OK, seq, Arrays.copyOfRange(log, offset, end));
                case 8: // END
                    authenticated = false;
                    return encode(type, STATUS_OK, seq, new byte[0]);
                default:
                    return encode(type, STATUS_BAD_REQUEST, seq, new byte[0]);
            }
        } catch (Exception e) {
            return encode(type, STATUS_BAD_REQUEST, seq, new byte[0]);
        }
    }

    /** The proof must be for this frame's sequence and the nonce last issued, signed with the key. */
    private boolean verify(JSONObject auth, long seq) throws Exception {
        String method = auth.optString("method");
        String subject;
        if ("provision_diag_hmac_sha256".equals(method)) {
            subject = "|session=" + auth.optString("provision_session_id");
        } else if ("tuya_local_key_hmac_sha256".equals(method) && deviceId.equals(auth.optString("device"))) {
            subject = "|device=" + deviceId;
        } else {
            return false;
        }
        if (nonce == null || !nonce.equals(auth.optString("nonce")) || auth.optLong("seq", -1L) != seq) {
            return false;
        }
        String message = "HHDG|v=1|method=" + method + "|scope=" + auth.optString("scope") + subject
                + "|seq=" + seq + "|nonce=" + nonce;
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(authKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        byte[] expected = hex(mac.doFinal(message.getBytes(StandardCharsets.UTF_8))).getBytes(StandardCharsets.UTF_8);
        nonce = null;
        return MessageDigest.isEqual(expected, auth.optString("proof").getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] json(int type, int status, long seq, JSONObject body) {
        return encode(type, status, seq, body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] encode(int type, int status, long seq, byte[] payload) {
        ByteBuffer frame = ByteBuffer.allocate(24 + payload.length).order(ByteOrder.LITTLE_ENDIAN);
        frame.putInt(MAGIC).put((byte) 1).put((byte) 24).put((byte) type).put((byte) status);
        frame.putInt((int) seq).putInt(payload.length).putInt(0).putInt(crc(payload, 0, payload.length));
        frame.put(payload);
        frame.putInt(16, crc(frame.array(), 0, 16));
        return frame.array();
    }

    private static int crc(byte[] data, int offset, int length) {
        CRC32 crc = new CRC32();
        crc.update(data, offset, length);
        return (int) crc.getValue();
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] out = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }

    private static String hex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            builder.append(String.format("%02x", b & 0xFF));
        }
        return builder.toString();
    }
}
