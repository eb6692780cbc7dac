package com.calverex.smart.camera.ipccamerasdk;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.calverex.smart.android.network.Business;
import com.calverex.smart.android.network.http.BusinessResponse;

/**
 * Finishes a day's record fragments reply once the cloud answered for the secrets of its encrypted
 * fragments: the delegate gets the fragments that can be played, the unencrypted ones and the
 * encrypted ones whose key matches. When the secrets can't be had, only the unencrypted ones are
 * left.
 */
public final class RecordFragmentSecretsCallback implements Business.ResultListener<JSONArray> {
    /**
     * Carries the camera and the delegate callback that finish needs.
     */
    public final RecordFragmentCallback request;
    /**
     * The device's raw fragments reply, filtered only once the secrets arrive.
     */
    public final String response;

    public RecordFragmentSecretsCallback(RecordFragmentCallback request, String response) {
        this.request = request;
        this.response = response;
    }

    @Override
    public void onSuccess(BusinessResponse businessResponse, JSONArray result, String apiName) {
        finish(result);
    }

    @Override
    public void onFailure(BusinessResponse businessResponse, JSONArray result, String apiName) {
        // A failed secrets call still finishes the reply, with null secrets, so the unencrypted
        // fragments still reach the delegate.
        finish(null);
    }

    private void finish(JSONArray secrets) {
        IPCThingP2PCamera camera = request.ipcCamera;
        String usable = camera.filterUsablePlaybackData(response, secrets);
        // filterUsablePlaybackData gives "" when the fragments can't be parsed.
        if (TextUtils.isEmpty(usable)) {
            // The request id is always 0 here, and an empty result always gives the delegate
            // -1450.
            request.callback.onFailure(camera.sessionId, 0, -1450);
        } else {
            request.callback.onSuccess(camera.sessionId, 0, usable);
        }
    }
}
