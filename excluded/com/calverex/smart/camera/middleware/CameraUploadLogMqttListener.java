/*
 * Reacts to protocol-45 MQTT messages for a camera log-upload session by reading the device's
 * result from the message's "data" object. When the device reports success, the log location is
 * first saved through the session's business object, and the session is finished from that save's
 * callback. Finishing means cancelling and clearing the session's timer, then passing the device
 * id and success flag to the session's listener. The session's isTimeout flag is checked after
 * parsing and again in both save callbacks, so a reply or save that completes after timeout is
 * only logged.
 */
package com.calverex.smart.camera.middleware;

import android.os.CountDownTimer;

import com.alibaba.fastjson.JSONObject;
import com.calverex.smart.android.camera.sdk.callback.CameraUploadLogListener;
import com.calverex.smart.android.common.utils.L;
import com.calverex.smart.android.mqtt.IThingMqttRetainChannelListener;
import com.calverex.smart.android.mqtt.MqttMessageBean;
import com.calverex.smart.android.network.Business;
import com.calverex.smart.android.network.http.BusinessResponse;

public final class CameraUploadLogMqttListener implements IThingMqttRetainChannelListener {
    /**
     * Shared session state: its listener, timer, timeout flag and business object are read or
     * changed here.
     */
    public final CameraUploadLogSession uploadSession;

    public CameraUploadLogMqttListener(CameraUploadLogSession cameraUploadLogSession) {
        this.uploadSession = cameraUploadLogSession;
    }

    @Override
    public final void onMessageReceived(MqttMessageBean mqttMessageBean) {
        String str;
        // Messages with other protocols, and messages arriving while no listener is set, are
        // ignored.
        if (mqttMessageBean.getProtocol() == 45 && this.uploadSession.uploadLogListener != null) {
            boolean z = false;
            JSONObject data = mqttMessageBean.getData();
            // Defaults used by the final report if parsing throws early: an empty device id and a
            // failed result.
            str = "";
            try {
                z = data.getJSONObject("data").getBooleanValue("success");
                final String string = data.getJSONObject("data").getString("devId");
                str = string;
                String string2 = data.getJSONObject("data").getString("logUrl");
                String string3 = data.getJSONObject("data").getString("bucket");
                String string4 = data.getJSONObject("data").getString("logSuf");
                // A late reply returns here without cancelling the timer or calling the listener.
                if (this.uploadSession.isTimeout) {
                    L.i("CameraUploadLog", "onMessageReceived,timeout");
                    return;
                }
                if (z) {
                    // Device-reported success is confirmed only after the server stores the log
                    // URL, bucket and suffix; the return below skips the fallback report, so the
                    // listener hears only from this callback.
                    this.uploadSession.uploadLogBusiness.saveLogUrl(string, string2, string3, string4, new Business.ResultListener<Boolean>() {
                        @Override
                        public final void onFailure(BusinessResponse businessResponse, Boolean bool, String str) {
                            // Re-checked because the save completes asynchronously and the session
                            // may have timed out in the meantime.
                            if (CameraUploadLogMqttListener.this.uploadSession.isTimeout) {
                                L.i("CameraUploadLog", "onMessageReceived report fail,timeout");
                                return;
                            }
                            L.i("CameraUploadLog", "onMessageReceived report fail,error msg=" + businessResponse.getErrorMsg() + ",code=" + businessResponse.getErrorCode());
                            CameraUploadLogSession session = CameraUploadLogMqttListener.this.uploadSession;
                            // The timer is cancelled and cleared before the listener runs, so it
                            // cannot fire after the result is delivered.
                            CountDownTimer timer = session.timer;
                            if (timer != null) {
                                timer.cancel();
                                session.timer = null;
                            }
                            CameraUploadLogListener listener = session.uploadLogListener;
                            if (listener != null) {
                                listener.onCameraUploadLogResult(string, false, null);
                            }
                        }

                        @Override
                        public final void onSuccess(BusinessResponse businessResponse, Boolean bool, String str) {
                            if (CameraUploadLogMqttListener.this.uploadSession.isTimeout) {
                                L.i("CameraUploadLog", "onMessageReceived report success,timeout, result= + bizResult");
                                return;
                            }
                            L.i("CameraUploadLog", "onMessageReceived report success");
                            CameraUploadLogSession session = CameraUploadLogMqttListener.this.uploadSession;
                            CountDownTimer timer = session.timer;
                            if (timer != null) {
                                timer.cancel();
                                session.timer = null;
                            }
                            CameraUploadLogListener listener = session.uploadLogListener;
                            if (listener != null) {
                                listener.onCameraUploadLogResult(string, true, null);
                            }
                        }
                    });
                    return;
                }
            } catch (Exception e) {
                // A parsing error falls through to the report below with whatever values were read
                // before it.
                L.e("CameraUploadLog", "onMessageReceived error," + e.toString());
            }
            // Reached when the device reported failure or parsing threw; reports z, false unless
            // set before an error, with the device id if it was read.
            CameraUploadLogSession session = this.uploadSession;
            CountDownTimer timer = session.timer;
            if (timer != null) {
                timer.cancel();
                session.timer = null;
            }
            CameraUploadLogListener listener = session.uploadLogListener;
            if (listener != null) {
                listener.onCameraUploadLogResult(str, z, null);
            }
        }
    }
}
