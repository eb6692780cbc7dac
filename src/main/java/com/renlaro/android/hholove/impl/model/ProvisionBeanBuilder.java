/*
 * RxJava Function that turns an activation token into a MultiModeActivatorBean for the scanned
 * device. The bean carries the device's type, uuid, address and mac, the Wi-Fi ssid and password,
 * the home id, and a fixed timeout of 110000. When both sessionId and diagSecret are non-empty, it
 * tries to attach a diagnostics map to the bean through reflection and records the outcome in XLog
 * and SlsApi. The bean is returned whether or not the attach worked.
 */
package com.renlaro.android.hholove.impl.model;

import androidx.media3.common.t;

import com.elvishew.xlog.XLog;
import com.renlaro.android.sls.module.api.SlsApi;
import com.calverex.smart.android.ble.api.ScanDeviceBean;
import com.calverex.smart.home.sdk.bean.HomeBean;
import com.calverex.smart.sdk.bean.MultiModeActivatorBean;

import io.reactivex.rxjava3.functions.Function;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;

import org.json.JSONObject;

public final class ProvisionBeanBuilder implements Function {
    public final AddDeviceModel addDeviceModel;
    public final ScanDeviceBean scanDeviceBean;
    public final String ssid;
    public final String pwd;
    public final HomeBean homeBean;
    public final String sessionId;
    public final String diagSecret;

    public ProvisionBeanBuilder(AddDeviceModel addDeviceModel, ScanDeviceBean scanDeviceBean, String ssid, String pwd, HomeBean homeBean, String sessionId, String diagSecret) {
        this.addDeviceModel = addDeviceModel;
        this.scanDeviceBean = scanDeviceBean;
        this.ssid = ssid;
        this.pwd = pwd;
        this.homeBean = homeBean;
        this.sessionId = sessionId;
        this.diagSecret = diagSecret;
    }

    @Override
    public final Object apply(Object obj) {
        // The input must be a String, or the cast throws ClassCastException.
        String token = (String) obj;
        // Throws NullPointerException right away if addDeviceModel is null.
        this.addDeviceModel.getClass();
        long homeId = this.homeBean.getHomeId();
        MultiModeActivatorBean multiModeActivatorBean = new MultiModeActivatorBean();
        multiModeActivatorBean.deviceType = this.scanDeviceBean.getDeviceType();
        multiModeActivatorBean.uuid = this.scanDeviceBean.getUuid();
        multiModeActivatorBean.address = this.scanDeviceBean.getAddress();
        multiModeActivatorBean.mac = this.scanDeviceBean.getMac();
        multiModeActivatorBean.ssid = this.ssid;
        multiModeActivatorBean.pwd = this.pwd;
        multiModeActivatorBean.token = token;
        multiModeActivatorBean.homeId = homeId;
        multiModeActivatorBean.timeout = 110000L;
        String uuid = this.scanDeviceBean.getUuid();
        boolean attached = false;
        // If either value is null or empty, nothing is attached and no log or SLS event is
        // written.
        if (this.sessionId != null && !this.sessionId.isEmpty() && this.diagSecret != null && !this.diagSecret.isEmpty()) {
            HashMap provisionDiagMetadata = t.mapOf("diag_type", "provision_failure", "provision_session_id", this.sessionId);
            // The secret is added to the map on top of the pairs passed to t.mapOf.
            provisionDiagMetadata.put("provision_diag_secret", this.diagSecret);
            // Candidate names are tried in this order, and the first that accepts the metadata
            // stops the search.
            String[] fields = new String[]{"provisionDiagMetadata", "extraInfo", "extendInfo", "customData", "bizData"};
            for (String fieldName : fields) {
                try {
                    // getField sees only public fields, inherited ones included. A String field
                    // gets the map as JSON text and any other type gets the map itself. A type
                    // that rejects the map makes set throw, which moves the search on to methods.
                    Field field = MultiModeActivatorBean.class.getField(fieldName);
                    field.set(multiModeActivatorBean, field.getType() == String.class ? new JSONObject(provisionDiagMetadata).toString() : provisionDiagMetadata);
                    attached = true;
                    break;
                } catch (Exception ignored) {
                    // For "extraInfo" the setter name is "setExtraInfo". After that, a method
                    // named exactly "extraInfo" is tried too.
                    String setterName = androidx.browser.trusted.StringConcat.concat("set", fieldName.substring(0, 1).toUpperCase() + fieldName.substring(1));
                    for (String nameToTry : new String[]{setterName, fieldName}) {
                        for (Method method : MultiModeActivatorBean.class.getMethods()) {
                            // Only public one-argument methods match. A failed invoke moves on to
                            // the next matching method.
                            if (method.getName().equals(nameToTry) && method.getParameterTypes().length == 1) {
                                try {
                                    method.invoke(multiModeActivatorBean, method.getParameterTypes()[0] == String.class
                                            ? new JSONObject(provisionDiagMetadata).toString()
                                            : provisionDiagMetadata);
                                    attached = true;
                                    // This break leaves only the method loop. The attached checks
                                    // below then leave the name loop and the field loop.
                                    break;
                                } catch (Exception ignoredInvoke) {
                                    // continue to next candidate
                                }
                            }
                        }
                        if (attached) break;
                    }
                    if (attached) break;
                }
            }
            XLog.i("AddDeviceModel: provision diag metadata attach uuid=%s session=%s attached=%s", uuid, sessionId, attached);
            // The secret is left out of both records: they carry the uuid, the session id and
            // "attached" or "unsupported".
            SlsApi.get().sendLog("provision_diag_metadata_attach", uuid, sessionId, attached ? "attached" : "unsupported", null, null);
        }

        return multiModeActivatorBean;
    }
}
