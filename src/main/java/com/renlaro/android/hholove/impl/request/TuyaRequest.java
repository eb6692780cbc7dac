/*
 * Body for the Tuya uid update call, with getters and setters.
 */
package com.renlaro.android.hholove.impl.request;

import androidx.annotation.Keep;

@Keep
public class TuyaRequest {
    private String tuyaUid;
    /**
     * Boxed Long, so userId stays null when never set, unlike a primitive long.
     */
    private Long userId;

    public String getTuyaUid() {
        return tuyaUid;
    }

    public Long getUserId() {
        return userId;
    }

    public void setTuyaUid(String tuyaUid) {
        this.tuyaUid = tuyaUid;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }
}
