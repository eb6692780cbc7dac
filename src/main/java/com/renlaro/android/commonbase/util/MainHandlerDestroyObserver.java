/*
 * A package-private lifecycle observer that, once its owner reaches the destroyed state, fetches
 * the main-thread Handler from ThreadUtils. It must be added to a Lifecycle to receive onDestroy.
 */
package com.renlaro.android.commonbase.util;

import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.blankj.utilcode.util.ThreadUtils;

class MainHandlerDestroyObserver implements DefaultLifecycleObserver {
    @Override
    public final void onDestroy(@NonNull @SuppressWarnings("NullableProblems") LifecycleOwner owner) {
        Handler handler = ThreadUtils.getMainHandler();
        throw null;
    }
}
