/*
 * runDiagnostic sets one deadline that bounds every later wait, then each attempt walks the stages
 * in a fixed order, setting stage first so a failure names where it happened. GATT callbacks,
 * built per attempt with a session id, report back through the volatile latches and status fields,
 * the frameQueue of reply frames and recordFailure, while the worker thread waits on them with
 * remaining(). The first failure recorded in an attempt wins, and buildErrorReply turns it and the
 * session map into the error reply. cancel and release can be called while the worker runs.
 */
package com.renlaro.android.hholove.impl.flutter.blediag;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;
import android.util.Base64;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.LongSupplier;
import java.util.function.Supplier;

/**
 * One offline-diagnostic session over GATT: finds the device (by address or by service UUID),
 * connects, discovers, raises the MTU, subscribes to notifications, then speaks HELLO, AUTH, LIST
 * and GET_CHUNK in BleDiagFrameCodec frames. Runs on a worker thread; GATT calls go to the main
 * thread. A reply frame carries the request's sequence and its status in the flags byte.
 */
public final class BleDiagClient {
    /**
     * Used as the scan filter when no address is given, and looked up after service discovery.
     */
    public static final UUID SERVICE_UUID = UUID.fromString("0000FD50-0000-1000-8000-00805F9B34FB");
    /**
     * Request frames are written here, split into pieces no larger than maxPayloadSize.
     */
    public static final UUID WRITE_CHAR_UUID = UUID.fromString("00000001-0000-1001-8001-00805F9B07D0");
    /**
     * Replies arrive as notifications on this characteristic once the subscribe stage has
     * finished.
     */
    public static final UUID NOTIFY_CHAR_UUID = UUID.fromString("00000002-0000-1001-8001-00805F9B07D0");
    /**
     * The standard Client Characteristic Configuration descriptor; writing
     * ENABLE_NOTIFICATION_VALUE to it turns notifications on at the device.
     */
    public static final UUID CCCD_UUID = UUID.fromString("00002902-0000-1000-8000-00805F9B34FB");

    public final Context context;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Session ids from here tag each GATT callback, so callbacks of an abandoned connection can be
     * ignored.
     */
    public final BleDiagCandidateCoordinator candidateCoordinator = new BleDiagCandidateCoordinator();
    /**
     * exchange polls this queue and skips frames whose command or sequence does not match; cancel
     * pushes a type-127 frame into it to wake that poll.
     */
    public final LinkedBlockingQueue<BleDiagFrameCodec.Frame> frameQueue = new LinkedBlockingQueue<>();
    /**
     * The time source for deadline and remaining().
     */
    public final LongSupplier clock = new ElapsedRealtimeSupplier();
    /**
     * closeGatt takes the connection to close from here.
     */
    public final Supplier gattSupplier = new GattSupplier(this);
    public ProvisionProgressListener progressListener;

    /**
     * Checked right after the connect task runs: still null there means the connect never started.
     */
    public volatile BluetoothGatt gatt;
    public volatile BluetoothDevice scannedDevice;
    public BluetoothGattCharacteristic writeCharacteristic;
    public BluetoothGattCharacteristic notifyCharacteristic;
    /**
     * Emptied at each attempt so that bytes left over from an earlier device are not joined to new
     * ones.
     */
    public byte[] notifyBuffer = new byte[0];

    /**
     * Each latch is created again just before its request, and the matching callback counts it
     * down through signal.
     */
    public volatile CountDownLatch connectLatch;
    public volatile CountDownLatch servicesDiscoveredLatch;
    public volatile CountDownLatch mtuLatch;
    public volatile CountDownLatch descriptorWriteLatch;
    public volatile CountDownLatch characteristicWriteLatch;
    /**
     * -1 means no result yet; each check after an await treats 0 as success and any other value as
     * a failure status.
     */
    public volatile int gattStatus = -1;
    public volatile int servicesDiscoveredStatus = -1;
    public volatile int descriptorWriteStatus = -1;
    public volatile int characteristicWriteStatus = -1;
    /**
     * These start at the default ATT MTU of 23 and its 20-byte payload, and stay there unless the
     * MTU stage changes them.
     */
    public volatile int mtu = 23;
    public volatile int maxPayloadSize = 20;

    /**
     * Set before each step, so fail, checkFailure and buildErrorReply can name where the pull
     * stopped.
     */
    public String stage = "init";
    public String failureStage;
    public String failureReason;
    public int failureStatus;
    public volatile boolean cancelled;
    /**
     * Raised once per exchange, so request sequences run 1, 2, 3… within the client.
     */
    public long sequence;
    /**
     * An absolute time on clock; every wait is limited to what is left before it.
     */
    public long deadline;
    /**
     * Diagnostic metadata such as type, address and MTU, copied into the success reply in full and
     * into the error reply by key.
     */
    public final HashMap session = new HashMap();

    public BleDiagClient(Context context) {
        this.context = context;
    }

    /**
     * The null check lets a callback fire before its latch exists, or after its stage has passed,
     * without throwing.
     */
    public static void signal(CountDownLatch latch) {
        if (latch != null) {
            latch.countDown();
        }
    }

    /**
     * Pulls the device's diagnostics. An empty address means: scan by service UUID and try the
     * devices found in turn, moving on while a failure is retryable.
     */
    public HashMap runDiagnostic(String deviceId, String address, int timeoutMs, DiagRequest request) throws Exception {
        // One budget for the whole run: with the clock at 1000 and timeoutMs 30000, the deadline
        // is 31000, and a wait starting at 25000 may last at most 6000 ms.
        deadline = clock.getAsLong() + timeoutMs;
        session.put("diag_type", request.type);
        if ("provision_failure".equals(request.type)) {
            session.put("provision_session_id", request.sessionId);
        }
        // Clears queued candidates, seen addresses and any earlier scan error before a new scan
        // starts.
        long sessionId = candidateCoordinator.beginSession();
        BluetoothLeScanner scanner = adapter().getBluetoothLeScanner();
        if (scanner == null) {
            fail("scan", 0, "bluetooth_unavailable");
        }
        // address must not be null. A non-empty address gives a single attempt, and its failure is
        // never retried.
        if (address.length() > 0) {
            return attempt(findByAddress(scanner, address), deviceId, request, sessionId);
        }
        ScanCallback callback = new BleDiagCandidateScanCallback(this);
        ScanFilter filter = new ScanFilter.Builder().setServiceUuid(new ParcelUuid(SERVICE_UUID)).build();
        // The scan session is closed when the block exits by return or by exception, and the
        // stop-scan task is handed to it for that close.
        try (BleDiagScanSession scan = new BleDiagScanSession(() -> runOnMain(new StopScanTask(this, scanner, callback, 0)))) {
            runOnMain(() -> scanner.startScan(Collections.singletonList(filter), scanSettings(), callback));
            while (true) {
                // Once the deadline has passed remaining() is 0, so the poll returns at once and
                // the loop ends with device_not_found.
                BleDiagCandidateCoordinator.Event event = candidateCoordinator.nextEvent(remaining());
                checkCancelled();
                // After retried candidates, the failure recorded by the last attempt is still set,
                // so the error reply keeps that reason while its stage comes from this exception.
                if (event == null) {
                    fail("scan", 0, "device_not_found");
                }
                if (event.errorCode != null) {
                    fail("scan", event.errorCode, "scan_failed");
                }
                try {
                    return attempt(event.device, deviceId, request, sessionId);
                } catch (DiagException e) {
                    // Only failures the policy accepts move on to the next candidate; any other
                    // failure ends the run at once.
                    if (!BleDiagCandidatePolicy.isRetryableFailure(e.stage, e.getMessage())) {
                        throw e;
                    }
                    // The next candidate gets a fresh session, so callbacks of this gatt are dropped.
                    closeGatt();
                    sessionId = candidateCoordinator.renewSession();
                }
            }
        }
    }

    /**
     * Scans for the upper-cased address for at most 5 s, or for the time left if that is shorter.
     * The wait's result is ignored, because a device missed by the scan is still connected to by
     * its address.
     */
    private BluetoothDevice findByAddress(BluetoothLeScanner scanner, String address) throws Exception {
        CountDownLatch doneLatch = new CountDownLatch(1);
        ScanCallback callback = new BleDiagAddressScanCallback(this, doneLatch);
        ScanFilter filter = new ScanFilter.Builder().setDeviceAddress(address.toUpperCase()).build();
        try (BleDiagScanSession scan = new BleDiagScanSession(() -> runOnMain(new StopScanTask(this, scanner, callback, 1)))) {
            runOnMain(() -> scanner.startScan(Collections.singletonList(filter), scanSettings(), callback));
            doneLatch.await(Math.min(remaining(), 5000L), TimeUnit.MILLISECONDS);
        }
        // Runs after the scan has stopped, so a failure recorded by the address callback ends the
        // run here.
        checkFailure();
        // Not seen in the scan: connect to the address directly.
        return scannedDevice != null ? scannedDevice : adapter().getRemoteDevice(address.toUpperCase());
    }

    /**
     * Runs every stage against one device and builds the success reply from the session map, the
     * list status and the pulled items.
     */
    private HashMap attempt(BluetoothDevice device, String deviceId, DiagRequest request, long sessionId) throws Exception {
        // The failure fields are reset under the same lock that recordFailure takes, so an attempt
        // starts with no failure set even if a callback is writing.
        synchronized (this) {
            failureStage = null;
            failureReason = null;
            failureStatus = 0;
            notifyBuffer = new byte[0];
        }
        // Frames left from an earlier device or attempt would otherwise be read as replies.
        frameQueue.clear();
        session.put("address", device.getAddress());

        stage = "connect";
        connectLatch = new CountDownLatch(1);
        // The callback carries this attempt's session id, so after a retry its events are ignored.
        runOnMain(new GattTask(this, 2, device, new BleDiagGattCallback(this, sessionId)));
        if (gatt == null) {
            fail(stage, 0, "connect_start_failed");
        }
        await(connectLatch, "connect_timeout");
        if (gattStatus != 0) {
            fail(stage, gattStatus, "connect_failed");
        }

        stage = "discover";
        // The main-thread task sets started[0]; runOnMain waits for that task to finish, so the
        // read below sees its result.
        boolean[] started = new boolean[1];
        servicesDiscoveredLatch = new CountDownLatch(1);
        // With 0, GattRequestTask starts service discovery here; with 1 it starts the MTU request
        // below.
        runOnMain(new GattRequestTask(started, gatt, 0));
        if (!started[0]) {
            fail(stage, 0, "discover_start_failed");
        }
        await(servicesDiscoveredLatch, "discover_timeout");
        if (servicesDiscoveredStatus != 0) {
            fail(stage, servicesDiscoveredStatus, "discover_failed");
        }
        BluetoothGattService service = gatt.getService(SERVICE_UUID);
        if (service == null) {
            fail(stage, 0, "service_not_found");
        }
        writeCharacteristic = service.getCharacteristic(WRITE_CHAR_UUID);
        notifyCharacteristic = service.getCharacteristic(NOTIFY_CHAR_UUID);
        if (writeCharacteristic == null || notifyCharacteristic == null) {
            fail(stage, 0, "characteristic_not_found");
        }

        // A refused or failed MTU request keeps the default 20-byte payload.
        stage = "mtu";
        mtuLatch = new CountDownLatch(1);
        runOnMain(new GattRequestTask(started, gatt, 1));
        // When the request cannot start, the stage passes without waiting and the default sizes
        // stay.
        if (started[0]) {
            await(mtuLatch, "mtu_timeout");
        }
        session.put("negotiated_mtu", mtu);
        session.put("att_payload_limit", maxPayloadSize);

        stage = "subscribe";
        // started is reused; each task sets it again before it is read.
        runOnMain(new GattTask(started, 0, gatt, notifyCharacteristic));
        if (!started[0]) {
            fail(stage, 0, "notify_enable_failed");
        }
        BluetoothGattDescriptor descriptor = notifyCharacteristic.getDescriptor(CCCD_UUID);
        if (descriptor == null) {
            fail(stage, 0, "notify_descriptor_missing");
        }
        // The descriptor value must be set before the write task runs, since the write sends this
        // value.
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        descriptorWriteLatch = new CountDownLatch(1);
        runOnMain(new GattTask(started, 1, gatt, descriptor));
        if (!started[0]) {
            fail(stage, 0, "notify_descriptor_write_failed");
        }
        await(descriptorWriteLatch, "notify_subscribe_timeout");
        if (descriptorWriteStatus != 0) {
            fail(stage, descriptorWriteStatus, "notify_subscribe_failed");
        }

        stage = "hello";
        JSONObject hello = new JSONObject().put("device_id", deviceId).put("diag_type", request.type);
        // Command 1 is HELLO, and its reply must parse as a hello object.
        JsonObject helloReply = parse(exchange(1, hello.toString().getBytes(StandardCharsets.UTF_8)), 1);
        JsonElement helloDevice = helloReply.get("device_id");
        // The identity check runs only when the reply carries device_id as a primitive; a reply
        // without it is accepted.
        if (helloDevice != null && helloDevice.isJsonPrimitive() && !deviceId.equals(helloDevice.getAsString())) {
            fail(stage, 0, "device_identity_mismatch");
        }
        // The chunk size the device offers is capped, so 100000 becomes 65536.
        int maxChunk = (int) Math.min(helloReply.get("max_chunk").getAsLong(), 65536L);

        stage = "auth_challenge";
        JsonObject challenge = parse(exchange(2, new byte[0]), 2);
        // A missing nonce becomes "", which fails the same way as an empty one.
        String nonce = challenge.has("nonce") ? challenge.get("nonce").getAsString() : "";
        if (nonce.length() == 0) {
            fail(stage, 0, "auth_challenge_invalid");
        }

        stage = "auth_verify";
        // The next exchange raises sequence by one, so the auth proof is bound to the sequence its
        // own frame will carry: after HELLO (1) and the challenge (2), this is 3.
        long seq = sequence + 1;
        // The provision proof uses the request's session id and secret, and the other types use a
        // proof built from deviceId.
        HashMap auth = "provision_failure".equals(request.type)
                ? BleDiagAuth.buildProvisionAuth(request.sessionId, request.secret, seq, nonce)
                : BleDiagAuth.buildLocalKeyAuth(deviceId, seq, nonce);
        // The reply body is not read; a status other than 0 fails the stage inside exchange.
        exchange(3, new JSONObject(auth).toString().getBytes(StandardCharsets.UTF_8));
        if ("provision_failure".equals(request.type)) {
            reportCapabilityConfirmed(request.sessionId);
        }

        stage = "list";
        JSONObject listRequest = new JSONObject().put("offset", 0).put("limit", 16);
        // Status 9 does not fail the list stage. Items are read only when the status is 0, so any
        // other accepted status gives an empty export.
        BleDiagFrameCodec.Frame listFrame = exchange(4, listRequest.toString().getBytes(StandardCharsets.UTF_8), 9);
        ArrayList export = new ArrayList();
        if (listFrame.flags == 0) {
            JsonObject list = BleDiagControlPayloadParser.parseList(new String(listFrame.payload, StandardCharsets.UTF_8));
            stage = "export";
            for (JsonElement element : list.getAsJsonArray("items")) {
                export.add(pullItem(element.getAsJsonObject(), maxChunk));
            }
        }

        stage = "end";
        // The end exchange also accepts statuses 9 and 12.
        exchange(8, new byte[0], 9, 12);
        HashMap reply = new HashMap(session);
        reply.put("ok", true);
        reply.put("deviceId", deviceId);
        // The reported status is the list reply's status, not that of the end exchange.
        reply.put("status", BleDiagFrameCodec.statusName(listFrame.flags));
        reply.put("export", export);
        return reply;
    }

    /**
     * Pulls one item in chunks of at most maxChunk bytes. With total 100000 and maxChunk 65536, it
     * asks for 65536 bytes at offset 0, then 34464 bytes at offset 65536.
     */
    private HashMap pullItem(JsonObject item, int maxChunk) throws Exception {
        long diagId = item.get("diag_id").getAsLong();
        int total = item.get("serialized_len").getAsInt();
        byte[] data = new byte[0];
        while (data.length < total) {
            JSONObject get = new JSONObject().put("diag_id", diagId).put("offset", data.length)
                    .put("length", Math.min(maxChunk, total - data.length));
            BleDiagFrameCodec.Frame chunk = exchange(6, get.toString().getBytes(StandardCharsets.UTF_8), 12);
            // Status 12 or an empty chunk stops the loop early, and the length check below then
            // fails the export.
            if (chunk.flags == 12 || chunk.payload.length == 0) {
                break;
            }
            int start = data.length;
            data = Arrays.copyOf(data, start + chunk.payload.length);
            System.arraycopy(chunk.payload, 0, data, start, chunk.payload.length);
        }
        // This also fails when the device sends more bytes than serialized_len, since the loop
        // stops only once total is reached or passed.
        if (data.length != total) {
            fail(stage, 0, "export_incomplete");
        }
        HashMap entry = new HashMap();
        entry.put("diag_id", diagId);
        entry.put("created_s", item.get("created_s").getAsLong());
        entry.put("schema", item.get("schema").getAsInt());
        entry.put("firmware_version", item.get("firmware_version").getAsString());
        entry.put("serialized_len", total);
        // NO_WRAP keeps the Base64 string on one line, with no line breaks added.
        entry.put("data", Base64.encodeToString(data, Base64.NO_WRAP));
        return entry;
    }

    /**
     * Command 1 is parsed as a hello; any other command as the auth_challenge object. A parser
     * error becomes the stage's failure reason, and the return after fail is never reached because
     * fail always throws.
     */
    private JsonObject parse(BleDiagFrameCodec.Frame frame, int command) throws Exception {
        String json = new String(frame.payload, StandardCharsets.UTF_8);
        try {
            return command == 1 ? BleDiagControlPayloadParser.parseHello(json)
                    : BleDiagControlPayloadParser.parseObject(json, "auth_challenge");
        } catch (BleDiagControlPayloadParser.PayloadException e) {
            fail(stage, 0, e.getMessage());
            return null;
        }
    }

    /**
     * Writes one request frame (in pieces of the ATT payload size) and waits for the reply with the
     * same command and sequence. A status other than 0 and the accepted ones fails the stage.
     */
    private BleDiagFrameCodec.Frame exchange(int command, byte[] payload, int... acceptedStatus) throws Exception {
        // Pre-increment, so the first request of a client carries sequence 1.
        long seq = ++sequence;
        byte[] wire = BleDiagFrameCodec.encodeFrame(seq, payload, command);
        boolean[] written = new boolean[1];
        // Each piece waits for its write callback before the next is written: a 50-byte frame with
        // a 20-byte payload limit goes as 20, 20 and 10 bytes.
        for (int offset = 0; offset < wire.length; offset += maxPayloadSize) {
            writeCharacteristic.setValue(Arrays.copyOfRange(wire, offset, Math.min(wire.length, offset + maxPayloadSize)));
            characteristicWriteLatch = new CountDownLatch(1);
            runOnMain(new GattTask(this, written, gatt));
            if (!written[0]) {
                fail(stage, 0, "write_failed");
            }
            await(characteristicWriteLatch, "write_timeout");
            if (characteristicWriteStatus != 0) {
                fail(stage, characteristicWriteStatus, "write_failed");
            }
        }
        // Keeps polling until a frame for this command and sequence arrives; stale or unrelated
        // frames are skipped until the deadline.
        while (true) {
            BleDiagFrameCodec.Frame frame = frameQueue.poll(remaining(), TimeUnit.MILLISECONDS);
            checkCancelled();
            if (frame == null) {
                fail(stage, 0, stage + "_timeout");
            }
            // Type 127 is a device error, or the frame pushed by cancel, which checkCancelled
            // above has already turned into InterruptedException. checkFailure runs first, so a
            // reason recorded by a callback wins.
            if (frame.type == 127) {
                checkFailure();
                fail(stage, frame.flags, stage + "_device_error");
            }
            if (frame.type != command || frame.sequence != seq) {
                continue;
            }
            // A status outside 0 and the accepted list fails with a reason built from it; status 5
            // in the list stage gives "list_status_5".
            if (frame.flags != 0 && Arrays.stream(acceptedStatus).noneMatch(s -> s == frame.flags)) {
                recordFailure(stage, command, frame.flags, seq, frame.payload.length, stage + "_status_" + frame.flags);
                throw new DiagException(stage, stage + "_status_" + frame.flags);
            }
            return frame;
        }
    }

    private void reportCapabilityConfirmed(String provisionSessionId) {
        // Only a BleDiagProgressListener is told, and it is told by posting a dispatch task on its
        // plugin's main handler.
        if (progressListener instanceof BleDiagProgressListener) {
            BleDiagPlugin plugin = ((BleDiagProgressListener) progressListener).plugin;
            plugin.mainHandler.post(new BleDiagDispatchTask(1, plugin, provisionSessionId));
        }
    }

    /** Keeps the first failure of the attempt; later ones do not overwrite it. */
    public synchronized void recordFailure(String stage, int command, int status, long sequence, int length, String reason) {
        if (failureReason == null) {
            failureStage = stage;
            failureStatus = status;
            failureReason = reason;
        }
    }

    /**
     * Always throws, so code after a fail call can rely on the checked value, for example a
     * service that is not null.
     */
    private void fail(String stage, int status, String reason) throws DiagException {
        recordFailure(stage, 0, status, sequence, 0, reason);
        throw new DiagException(stage, reason);
    }

    /** A failure a callback recorded (a disconnect, a bad notify frame) ends the current stage. */
    private void checkFailure() throws DiagException {
        String reason;
        synchronized (this) {
            reason = failureReason;
            // A callback may record a failure while no stage is known; it is then blamed on the
            // stage that was waiting.
            if (reason != null && failureStage == null) {
                failureStage = stage;
            }
        }
        if (reason != null) {
            throw new DiagException(failureStage, reason);
        }
    }

    private void checkCancelled() throws InterruptedException {
        // Both the cancel flag and a thread interrupt end the run as cancelled.
        if (cancelled || Thread.currentThread().isInterrupted()) {
            throw new InterruptedException("cancelled");
        }
    }

    /**
     * After a wait, cancellation is checked first, then a recorded failure, then the timeout, so a
     * disconnect during the wait is reported in place of the timeout.
     */
    private void await(CountDownLatch latch, String timeoutReason) throws Exception {
        boolean done = latch.await(remaining(), TimeUnit.MILLISECONDS);
        checkCancelled();
        checkFailure();
        if (!done) {
            fail(stage, 0, timeoutReason);
        }
    }

    private long remaining() {
        return Math.max(0L, deadline - clock.getAsLong());
    }

    /** Runs a GATT call on the main thread and waits for it. */
    private void runOnMain(Runnable task) {
        // On the main thread the task runs inline; posting it and waiting there would block on
        // itself.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
            return;
        }
        CountDownLatch done = new CountDownLatch(1);
        RuntimeException[] error = new RuntimeException[1];
        mainHandler.post(() -> {
            try {
                task.run();
            } catch (RuntimeException e) {
                error[0] = e;
            } finally {
                done.countDown();
            }
        });
        try {
            // The wait is at least 1 s even after the deadline, so steps such as stopping a scan
            // can still run once time is up.
            if (!done.await(Math.max(remaining(), 1000L), TimeUnit.MILLISECONDS)) {
                throw new IllegalStateException("main_thread_timeout");
            }
        } catch (InterruptedException e) {
            // The interrupt flag is set again so that later checkCancelled calls see it.
            Thread.currentThread().interrupt();
            throw new IllegalStateException("cancelled");
        }
        // An exception thrown on the main thread is rethrown on the calling thread.
        if (error[0] != null) {
            throw error[0];
        }
    }

    private BluetoothAdapter adapter() throws DiagException {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager != null ? manager.getAdapter() : null;
        // A disabled adapter fails the same way as a missing one.
        if (adapter == null || !adapter.isEnabled()) {
            fail("scan", 0, "bluetooth_unavailable");
        }
        return adapter;
    }

    private static ScanSettings scanSettings() {
        return new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
    }

    /**
     * Builds the error reply from the session keys listed in BleDiagFailureEnvelope.keys. The
     * stage comes from the exception, else from the recorded failure, else from the current stage.
     * The reason is "cancelled" after a cancel, else the first recorded reason, else the exception
     * message.
     */
    public HashMap buildErrorReply(Exception e) {
        HashMap reply = new HashMap();
        for (String key : BleDiagFailureEnvelope.keys) {
            if (session.containsKey(key)) {
                reply.put(key, session.get(key));
            }
        }
        reply.put("ok", false);
        synchronized (this) {
            boolean stopped = cancelled || e instanceof InterruptedException;
            reply.put("stage", e instanceof DiagException ? ((DiagException) e).stage : failureStage != null ? failureStage : stage);
            reply.put("reason", stopped ? "cancelled" : failureReason != null ? failureReason : String.valueOf(e.getMessage()));
            // This stays 0 unless a recorded failure carried a status.
            reply.put("status", failureStatus);
        }
        return reply;
    }

    /** Stops the pull: the worker's waits end at once. */
    public void cancel() {
        // Only the frame poll in exchange is woken by this frame; latch and scan waits see the
        // flag when they return.
        cancelled = true;
        frameQueue.offer(new BleDiagFrameCodec.Frame(127, -1, 0L, new byte[0]));
    }

    /**
     * The field is cleared at once so the worker stops using the connection; disconnect and close
     * are posted to the main thread, and nothing waits for them.
     */
    private void closeGatt() {
        BluetoothGatt current = (BluetoothGatt) gattSupplier.get();
        gatt = null;
        if (current != null) {
            mainHandler.post(() -> {
                current.disconnect();
                current.close();
            });
        }
    }

    public void release() {
        // The session is renewed before closing, so callbacks from the closing connection are
        // ignored.
        candidateCoordinator.renewSession();
        closeGatt();
    }

    public interface ProvisionProgressListener {
    }

    /**
     * sessionId and secret are read only for the provision_failure type.
     */
    public static final class DiagRequest {
        public final String type;
        public final String sessionId;
        public final String secret;

        public DiagRequest(String type, String sessionId, String secret) {
            this.type = type;
            this.sessionId = sessionId;
            this.secret = secret;
        }
    }

    /**
     * Carries the stage where the pull failed; the message is the failure reason.
     */
    public static final class DiagException extends Exception {
        public final String stage;

        public DiagException(String stage, String reason) {
            super(reason);
            this.stage = stage;
        }
    }
}
