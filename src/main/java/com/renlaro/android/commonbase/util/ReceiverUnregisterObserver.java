/*
 * A package-private lifecycle observer that, when its owner is destroyed, calls unregisterReceiver
 * on the LocalBroadcastManager obtained for the application from Utils.getApp.
 */
package com.renlaro.android.commonbase.util;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.blankj.utilcode.util.Utils;

class ReceiverUnregisterObserver implements DefaultLifecycleObserver {
    @Override
    public final void onDestroy(@NonNull LifecycleOwner owner) {
        LocalBroadcastManager.getInstance(Utils.getApp()).unregisterReceiver(null);
    }
}
