/*
 * Registers a Flutter method channel that uses the JSON codec and answers four groups of calls.
 * capabilities returns a fixed map, including the service and characteristic UUIDs. buildAuthProof
 * delegates to BleDiagAuth, choosing the provision or local-key proof by diagType. pull hands a
 * BleDiagProvisionTask to a single-thread executor, so pulls run off the main thread one after
 * another. cancelProvisionPull reads client, worker and pulling under lock and cancels the active
 * client if a pull is in progress.
 */
package com.renlaro.android.hholove.impl.flutter.blediag;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.JSONMethodCodec;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class BleDiagPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
  /// The MethodChannel that handles the communication between Flutter and native Android
  ///
  /// This local reference serves to register the plugin with the Flutter Engine and unregister it
  /// when the plugin is detached from the Flutter Engine
  public MethodChannel channel;
  /**
   * Set in onAttachedToEngine and cleared on detach; pull refuses to start while it is null.
   */
  public Context context;
  public final Handler mainHandler = new Handler(Looper.getMainLooper());
  /**
   * A single thread means a second pull request waits in the queue until the first task finishes.
   */
  public final ExecutorService executor = Executors.newSingleThreadExecutor();
  /**
   * Guards client, worker and pulling, which cancelProvisionPull reads together as one consistent
   * snapshot.
   */
  public final Object lock = new Object();
  public BleDiagClient client;
  public Thread worker;
  /**
   * cancelProvisionPull only acts on client while this is true.
   */
  public boolean pulling;

  @Override
  public final void onAttachedToEngine(@NonNull FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
    context = flutterPluginBinding.getApplicationContext();
    // With JSONMethodCodec, arguments arrive as org.json values, which asJsonObject accepts
    // directly.
    channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "com.flutter.ble.offlineDiag.MethodChannel", JSONMethodCodec.INSTANCE, null);
    channel.setMethodCallHandler(this);
  }

  @Override
  public final void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
    if ("capabilities".equals(call.method)) {
      HashMap<String, Object> capabilities = new HashMap<>();
      capabilities.put("authProof", true);
      capabilities.put("provisionFailureAuthProof", true);
      capabilities.put("transport", true);
      capabilities.put("scanByServiceUuid", true);
      capabilities.put("directConnect", true);
      capabilities.put("directConnectByPeripheralId", true);
      capabilities.put("serviceUuid", "0000FD50-0000-1000-8000-00805F9B34FB");
      capabilities.put("writeCharUuid", "00000001-0000-1001-8001-00805F9B07D0");
      capabilities.put("notifyCharUuid", "00000002-0000-1001-8001-00805F9B07D0");
      capabilities.put("readCharUuid", "00000003-0000-1001-8001-00805F9B07D0");
      result.success(capabilities);
      return;
    }
    if ("buildAuthProof".equals(call.method)) {
      JSONObject args = asJsonObject(call.arguments);
      if (args == null) {
        result.error("400", "arguments must be json", null);
        return;
      }
      // deviceId falls back to devId, then to an empty string, which the check below rejects.
      String deviceId = args.optString("deviceId", args.optString("devId", ""));
      String nonce = args.optString("nonce", "");
      String diagType = args.optString("diagType", "");
      String provisionSessionId = args.optString("provisionSessionId", "");
      String provisionDiagSecret = args.optString("provisionDiagSecret", "");
      // The default of -1 makes a missing seq fail the check, while a seq of 0 is accepted.
      long seq = args.optLong("seq", -1L);
      if (deviceId.length() == 0 || nonce.length() == 0 || seq < 0L) {
        result.error("400", "deviceId, seq and nonce are required", null);
        return;
      }
      try {
        // provision_failure builds the proof from the session id and secret, which are not checked
        // for emptiness here. Any other or missing diagType uses the local-key proof built from
        // deviceId.
        if ("provision_failure".equals(diagType)) {
          result.success(BleDiagAuth.buildProvisionAuth(provisionSessionId, provisionDiagSecret, seq, nonce));
        } else {
          result.success(BleDiagAuth.buildLocalKeyAuth(deviceId, seq, nonce));
        }
      } catch (BleDiagAuth.BleDiagAuthException e) {
        // The exception message becomes the Flutter error code; any other exception is reported
        // with code 500.
        result.error(e.getMessage(), "BLE offline diag auth proof unavailable", null);
      } catch (Exception e) {
        result.error("500", "BLE offline diag auth proof failed", null);
      }
      return;
    }
    if ("pull".equals(call.method) || "bleOfflineDiag.pull".equals(call.method)) {
      JSONObject args = asJsonObject(call.arguments);
      if (args == null) {
        result.error("400", "arguments must be json", null);
        return;
      }
      // The context is read once, so the task receives the same value that passed the null check.
      Context appContext = context;
      if (appContext == null) {
        result.error("500", "application context unavailable", null);
        return;
      }
      String deviceId = args.optString("deviceId", args.optString("devId", ""));
      String address = args.optString("address", "");
      String peripheralId = args.optString("peripheralId", "");
      String diagType = args.optString("diagType", "");
      String provisionSessionId = args.optString("provisionSessionId", "");
      String provisionDiagSecret = args.optString("provisionDiagSecret", "");
      // A missing timeoutMs defaults to 30000.
      int timeoutMs = args.optInt("timeoutMs", 30000);
      if (deviceId.length() == 0) {
        result.error("400", "deviceId is required", null);
        return;
      }
      // The result is handed to the task, and this method does not reply on this path itself.
      executor.execute(new BleDiagProvisionTask(this, appContext, diagType, address, peripheralId, deviceId, timeoutMs, provisionSessionId, provisionDiagSecret, result));
      return;
    }
    if ("cancelProvisionPull".equals(call.method)) {
      BleDiagClient activeClient;
      Thread activeWorker;
      synchronized (lock) {
        // client is taken only while pulling is true; worker is taken as is, but is only used when
        // a client was found.
        activeClient = pulling ? client : null;
        activeWorker = worker;
      }
      boolean cancelled = false;
      if (activeClient != null) {
        cancelled = true;
        // A reply of true means a cancel and interrupt were issued, not that the pull has already
        // stopped.
        activeClient.cancel();
        if (activeWorker != null) activeWorker.interrupt();
      }
      result.success(cancelled);
      return;
    }
    result.notImplemented();
  }

  /**
   * A Map is copied into a new JSONObject; any other argument type returns null, which callers
   * answer with error 400.
   */
  private static JSONObject asJsonObject(Object arguments) {
    if (arguments instanceof JSONObject) return (JSONObject) arguments;
    if (arguments instanceof Map) return new JSONObject((Map<?, ?>) arguments);
    return null;
  }

  @Override
  public final void onDetachedFromEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
    // Removing the handler stops further calls from reaching this instance before the channel
    // reference is dropped.
    if (channel != null) {
      channel.setMethodCallHandler(null);
      channel = null;
    }
    context = null;
  }
}
