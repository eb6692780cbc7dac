/*
 * Implements Handler.Callback by forwarding each message to
 * BleMeshControllerManager$heartBeatHandler$2.handleMessage and returning its result.
 */
package com.calverex.sdk.ble.core.blemesh;

import android.os.Handler;
import android.os.Message;

public final class HeartBeatHandlerCallback implements Handler.Callback {
    @Override
    public final boolean handleMessage(Message msg) {
        return BleMeshControllerManager$heartBeatHandler$2.handleMessage(msg);
    }
}
