package com.calverex.smart.camera.middleware.weakref;

import com.calverex.smart.camera.callback.ThingBaseCallback;

import java.lang.ref.WeakReference;

/**
 * Hands the engine a callback that doesn't keep the camera alive: the holder keeps the real
 * callback until its response, this wrapper reaches it only weakly.
 */
public class WeakThingBaseCallback implements ThingBaseCallback {
    private final WeakReference<WeakRefHolder> holder;
    private final WeakReference<ThingBaseCallback> callback;

    public WeakThingBaseCallback(WeakRefHolder holder, ThingBaseCallback callback) {
        this.holder = new WeakReference<>(holder);
        this.callback = new WeakReference<>(callback);
        // The holder keeps the only strong reference to the callback until its response. Without
        // this, the callback could be collected before the engine answers.
        holder.addRef(callback);
    }

    @Override
    public void onResponse(String data, int errCode) {
        // If the callback was already collected, the response is dropped and nothing is released.
        ThingBaseCallback target = callback.get();
        if (target != null) {
            target.onResponse(data, errCode);
            // Only a response frees the callback; onEvent leaves it held.
            release(target);
        }
    }

    @Override
    public void onEvent(int eventID, int info, int fragmentId, String errInfo) {
        ThingBaseCallback target = callback.get();
        if (target != null) {
            target.onEvent(eventID, info, fragmentId, errInfo);
        }
    }

    void release(Object target) {
        WeakRefHolder refHolder = holder.get();
        if (refHolder != null) {
            refHolder.removeRef(target);
        }
    }
}
