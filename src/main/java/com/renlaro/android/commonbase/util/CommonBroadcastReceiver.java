package com.renlaro.android.commonbase.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A package-private broadcast receiver whose onReceive returns at once for a null intent and
 * otherwise reads the intent's action.
 */
class CommonBroadcastReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent == null) return;
        intent.getAction();
        throw null;
    }
}
