/*
 * Handles the server reply to the alarm message list request. A failure is passed to the result
 * callback held by the AlarmListCallback, as the server's error code and message or as local
 * defaults. A success parses the "datas" field into CameraMessageBean objects. For each message
 * flagged as needing an encryption key, the storage secret is appended after an "@" to its
 * picture, video and audio attachment strings. The list then goes to the same callback.
 * CameraMessageManager.AlarmListCallback creates this listener once the secret is known.
 */
package com.calverex.smart.camera.middleware;

import androidx.camera.camera2.internal.StringConcat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calverex.smart.android.network.Business;
import com.calverex.smart.android.network.http.BusinessResponse;
import com.calverex.smart.ipc.messagecenter.bean.CameraMessageBean;

import java.util.Iterator;
import java.util.List;

public final class AlarmListResultListener implements Business.ResultListener {
    /**
     * The AlarmListCallback that created this listener; both results are sent to its inner
     * callback field, not to the AlarmListCallback itself.
     */
    public final CameraMessageManager.AlarmListCallback listener;
    /**
     * Storage secret that the AlarmListCallback received, appended to attachment strings that need
     * it.
     */
    public final String secretKey;

    public AlarmListResultListener(CameraMessageManager.AlarmListCallback alarmListCallback, String str) {
        this.listener = alarmListCallback;
        this.secretKey = str;
    }

    @Override
    public final void onFailure(BusinessResponse businessResponse, Object obj, String str) {
        // Used only when no response object arrives: code -1301 with a fixed message.
        String errorCode = String.valueOf(-1301);
        String error = "getAlarmDetectionMessageList error";
        if (businessResponse != null) {
            error = businessResponse.getErrorMsg();
            errorCode = businessResponse.getErrorCode();
        }
        CameraMessageManager.AlarmListCallback alarmListCallback = this.listener;
        alarmListCallback.callback.onError(errorCode, error);
    }

    @Override
    public final void onSuccess(BusinessResponse businessResponse, Object obj, String str) {
        JSONObject jSONObject = (JSONObject) obj;
        List list = null;
        try {
            // A missing or malformed "datas" field is swallowed here, so list stays null and the
            // caller's onSuccess receives null instead of an onError.
            list = JSON.parseArray(jSONObject.getString("datas"), CameraMessageBean.class);
        } catch (Exception ignored) {
        }
        if (list != null) {
            if (list.size() > 0) {
                Iterator it = list.iterator();
                while (it.hasNext()) {
                    CameraMessageBean cameraMessageBean = (CameraMessageBean) it.next();
                    // encrypted attachments carry the storage secret after an '@'
                    if (cameraMessageBean.isNeedPullEncKey()) {
                        String secret = this.secretKey;
                        String attachPics = cameraMessageBean.getAttachPics();
                        // Skipping strings that already contain "@" keeps the secret from being
                        // appended twice: with secret "s", "a.jpg" becomes "a.jpg@s", while
                        // "a.jpg@s" is left unchanged.
                        if (!attachPics.contains("@")) {
                            cameraMessageBean.setAttachPics(attachPics + "@" + secret);
                        }
                        String[] attachVideos = cameraMessageBean.getAttachVideos();
                        if (attachVideos != null) {
                            int i = 0;
                            while (i < attachVideos.length) {
                                if (!attachVideos[i].contains("@")) {
                                    // Each entry is replaced inside the array the getter returned;
                                    // no setter is called for videos or audios.
                                    attachVideos[i] = StringConcat.appendToString(new StringBuilder(), attachVideos[i], "@", secret);
                                }
                                i++;
                            }
                        }
                        String[] attachAudios = cameraMessageBean.getAttachAudios();
                        if (attachAudios != null) {
                            int i2 = 0;
                            while (i2 < attachAudios.length) {
                                if (!attachAudios[i2].contains("@")) {
                                    attachAudios[i2] = StringConcat.appendToString(new StringBuilder(), attachAudios[i2], "@", secret);
                                }
                                i2++;
                            }
                        }
                    }
                }
            }
        }
        // Reached for every parse outcome, so the callback may get null, an empty list, or the
        // list with its attachment strings rewritten.
        this.listener.callback.onSuccess(list);
    }
}
