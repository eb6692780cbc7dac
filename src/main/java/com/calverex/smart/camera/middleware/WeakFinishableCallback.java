/*
 * Same pattern as the download wrapper, applied to a callback with a response, intermediate events
 * and a finish. Each event is forwarded while the callback is reachable, and onFinished drops the
 * holder's reference.
 */
package com.calverex.smart.camera.middleware;

import com.calverex.smart.camera.callback.ThingFinishableCallback;
import com.calverex.smart.camera.middleware.weakref.WeakRefHolder;

import java.lang.ref.WeakReference;

/**
 * The weak wrapper of a finishable call: the holder keeps the real callback until onFinished.
 */
public class WeakFinishableCallback implements ThingFinishableCallback {
    private final WeakReference<WeakRefHolder> holder;
    private final WeakReference<ThingFinishableCallback> callback;

    public WeakFinishableCallback(WeakRefHolder holder, ThingFinishableCallback callback) {
        this.holder = new WeakReference<>(holder);
        this.callback = new WeakReference<>(callback);
        // addRef is called on the argument, so holder must not be null.
        holder.addRef(callback);
    }

    @Override
    public void onResponse(String data, int errCode) {
        ThingFinishableCallback target = callback.get();
        if (target != null) {
            target.onResponse(data, errCode);
        }
    }

    @Override
    public void onEvent(int eventID, int info, int fragmentId, String errInfo) {
        ThingFinishableCallback target = callback.get();
        if (target != null) {
            target.onEvent(eventID, info, fragmentId, errInfo);
        }
    }

    @Override
    public void onFinished(String callbackId, int code) {
        ThingFinishableCallback target = callback.get();
        if (target != null) {
            target.onFinished(callbackId, code);
            WeakRefHolder refHolder = holder.get();
            // If the holder was collected first, the finish is still delivered but no removeRef
            // happens.
            if (refHolder != null) {
                refHolder.removeRef(target);
            }
        }
    }
}
