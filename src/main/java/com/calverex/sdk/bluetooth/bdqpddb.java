package com.calverex.sdk.bluetooth;

import com.calverex.smart.android.common.utils.L;

/**
 * The BLE transport's log of the frames it sends and receives.
 */
public final class bdqpddb {
    private bdqpddb() {
    }

    public static void qddqppb(String tag, String msg) {
        // Frames are logged at debug level under the caller's tag.
        L.d(tag, msg);
    }
}
