/*
 * Handles the reply to a day's SD record fragment query for a camera. On success it stores the day
 * key, counts the entries, and either answers the delegate directly or first fetches cloud secrets
 * for encrypted fragments through RecordFragmentSecretsCallback. On failure it forwards the code
 * and clears the day key. Each response, successful or not, is reported to the state service log.
 */
package com.calverex.smart.camera.ipccamerasdk;

import com.calverex.smart.camera.callback.ThingBaseCallback;
import com.calverex.smart.camera.camerasdk.thingplayer.callback.OperationDelegateCallBack;
import com.calverex.smart.camera.chaos.middleware.StateServiceUtil;
import com.calverex.smart.camera.middleware.ErrorLog;
import com.calverex.smart.camera.utils.chaos.L;

import java.util.List;
import java.util.Map;

public final class RecordFragmentCallback implements ThingBaseCallback {
    public final IPCThingP2PCamera ipcCamera;
    public final String dayKey;
    public final OperationDelegateCallBack callback;

    public RecordFragmentCallback(IPCThingP2PCamera iPCThingP2PCamera, String dayKey, OperationDelegateCallBack operationDelegateCallBack) {
        this.ipcCamera = iPCThingP2PCamera;
        this.dayKey = dayKey;
        this.callback = operationDelegateCallBack;
    }

    @Override // com.calverex.smart.camera.callback.ThingBaseCallback
    public final void onResponse(String response, int code) {
        IPCThingP2PCamera camera = this.ipcCamera;
        String key = this.dayKey;
        OperationDelegateCallBack delegateCallBack = this.callback;
        if (code >= 0) {
            L.i("IPCThingP2PCamera", camera.mDevID + " getRecordFragmentsByDay onSuccess " + response);
            // The day key is stored before parsing, so it stays set even if parsing later fails.
            camera.mDayKey = key;
            // With no delegate the response is not parsed at all.
            if (delegateCallBack != null) {
                try {
                    int count = camera.parsePlaybackDataCount(response);
                    // A zero count succeeds with the raw response, and a negative count is passed
                    // on as the error code; only a positive count goes on to pre-parsing.
                    if (count == 0) {
                        delegateCallBack.onSuccess(camera.sessionId, 0, response);
                    } else if (count < 0) {
                        delegateCallBack.onFailure(camera.sessionId, 0, count);
                    } else {
                        Map<String, Object> playbackData = camera.preParsePlaybackData(response);
                        if (playbackData == null) {
                            delegateCallBack.onFailure(camera.sessionId, 0, -1450);
                        } else {
                            List list = (List) playbackData.get("uuids");
                            boolean allDataNoEncrypt = ((Boolean) playbackData.get("isAllDataNoEncrypt")).booleanValue();
                            // Listed uuids need secrets first, and the final answer then comes
                            // from RecordFragmentSecretsCallback. With no uuids, success is given
                            // only when all data is unencrypted, otherwise -1451.
                            if (list.size() != 0) {
                                camera.getCloudSecretsByUUID(list, new RecordFragmentSecretsCallback(this, response));
                            } else if (!allDataNoEncrypt) {
                                delegateCallBack.onFailure(camera.sessionId, 0, -1451);
                            } else {
                                delegateCallBack.onSuccess(camera.sessionId, 0, response);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    delegateCallBack.onFailure(camera.sessionId, 0, -1450);
                }
            }
        } else {
            ErrorLog.log(new StringBuilder(), camera.mDevID, " getRecordFragmentsByDay onFailure ===", code, "IPCThingP2PCamera");
            if (delegateCallBack != null) {
                delegateCallBack.onFailure(camera.sessionId, 0, code);
            }
            camera.mDayKey = null;
        }
        StateServiceUtil.uploadCameraLog(code, "SDRecordFragment");
    }
}
