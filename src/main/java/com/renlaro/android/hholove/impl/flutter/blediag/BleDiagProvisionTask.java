/*
 * Runs one diagnostic session on a worker thread and posts its reply to the plugin's main handler.
 * Before work starts, the new client and the running thread are registered on the plugin under its
 * lock. Afterwards the client is always released, and the registration is cleared only if no newer
 * session has replaced it.
 */
package com.renlaro.android.hholove.impl.flutter.blediag;

import android.content.Context;

import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;

public final class BleDiagProvisionTask implements Runnable {
    public final BleDiagPlugin plugin;
    public final Context context;
    public final String mode;
    public final String devId;
    public final String mac;
    public final String homeId;
    public final int timeout;
    public final String failureStage;
    public final String failureDetail;
    public final MethodChannel.Result result;

    public BleDiagProvisionTask(BleDiagPlugin plugin, Context context, String mode, String devId, String mac,
                         String homeId, int timeout, String failureStage, String failureDetail,
                         MethodChannel.Result result) {
        this.plugin = plugin;
        this.context = context;
        this.mode = mode;
        this.devId = devId;
        this.mac = mac;
        this.homeId = homeId;
        this.timeout = timeout;
        this.failureStage = failureStage;
        this.failureDetail = failureDetail;
        this.result = result;
    }

    @Override
    public final void run() {
        BleDiagClient client = new BleDiagClient(context);
        client.progressListener = new BleDiagProgressListener(plugin);
        // 登记当前会话，便于插件在外部取消
        synchronized (plugin.lock) {
            plugin.client = client;
            plugin.worker = Thread.currentThread();
            // Only the exact mode provision_failure sets pulling and asks for the failure
            // diagnostic; any other value runs the offline one.
            plugin.pulling = "provision_failure".equals(mode);
        }
        try {
            String target = devId;
            // 未给出目标时，若 mac 形如地址则改用 mac
            if (target.length() <= 0) {
                if (mac.contains(":")) {
                    target = mac;
                } else {
                    target = "";
                }
            }
            HashMap reply = client.runDiagnostic(homeId, target, timeout,
                    "provision_failure".equals(mode)
                            ? new BleDiagClient.DiagRequest("provision_failure", failureStage, failureDetail)
                            : new BleDiagClient.DiagRequest("offline", null, null));
            // Kind 0 marks a normal reply and kind 1 an error reply built from the exception.
            plugin.mainHandler.post(new BleDiagResultReply(result, reply, 0));
        } catch (Exception e) {
            HashMap reply = client.buildErrorReply(e);
            plugin.mainHandler.post(new BleDiagResultReply(result, reply, 1));
            return;
        } finally {
            client.release();
            synchronized (plugin.lock) {
                // The identity check keeps a session that started later from being cleared by this
                // one.
                if (plugin.client == client) {
                    plugin.client = null;
                    plugin.worker = null;
                    plugin.pulling = false;
                }
            }
        }
    }
}
