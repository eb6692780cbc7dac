/*
 * Declares a BroadcastReceiver subclass; neither of the other two classes here registers or refers
 * to it.
 */
package com.renlaro.android.hholove.remoteconfig

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * 网络状态变化广播接收者
 */
class NetworkChangeReceiver: BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        throw null!!
    }
}
