/*
 * Download events go to a callback reached only weakly, while addRef on the holder keeps the
 * callback reachable for as long as the holder keeps it. onResponse, both progress events and
 * onDownloadFileFinished pass straight through; only onFinished also releases the reference.
 */
package com.calverex.smart.camera.middleware;

import com.calverex.smart.camera.callback.ThingFileDownloadCallback;
import com.calverex.smart.camera.middleware.weakref.WeakRefHolder;

import java.lang.ref.WeakReference;

/**
 * The weak wrapper of an album download: the holder keeps the real callback until onFinished.
 */
public class WeakFileDownloadCallback implements ThingFileDownloadCallback {
    private final WeakReference<WeakRefHolder> holder;
    private final WeakReference<ThingFileDownloadCallback> callback;

    public WeakFileDownloadCallback(WeakRefHolder holder, ThingFileDownloadCallback callback) {
        this.holder = new WeakReference<>(holder);
        this.callback = new WeakReference<>(callback);
        // addRef is called on the holder argument itself, so a null holder throws
        // NullPointerException here.
        holder.addRef(callback);
    }

    @Override
    public void onResponse(String data, int errCode) {
        // Once the callback has been collected, responses are dropped silently.
        ThingFileDownloadCallback target = callback.get();
        if (target != null) {
            target.onResponse(data, errCode);
        }
    }

    @Override
    public void onProgress(int pos, int total) {
        ThingFileDownloadCallback target = callback.get();
        if (target != null) {
            target.onProgress(pos, total);
        }
    }

    @Override
    public void onDownloadFileProgress(String relativeFilePath, int pos, int total) {
        ThingFileDownloadCallback target = callback.get();
        if (target != null) {
            target.onDownloadFileProgress(relativeFilePath, pos, total);
        }
    }

    @Override
    public void onDownloadFileFinished(String relativeFilePath, int index, int errCode) {
        ThingFileDownloadCallback target = callback.get();
        if (target != null) {
            target.onDownloadFileFinished(relativeFilePath, index, errCode);
        }
    }

    @Override
    public void onFinished(String absoluteDirPath, int errCode) {
        ThingFileDownloadCallback target = callback.get();
        if (target != null) {
            target.onFinished(absoluteDirPath, errCode);
            // removeRef runs only after the target's onFinished returns; if that call throws, or
            // if the holder is already collected, the reference is not removed.
            WeakRefHolder refHolder = holder.get();
            if (refHolder != null) {
                refHolder.removeRef(target);
            }
        }
    }
}
