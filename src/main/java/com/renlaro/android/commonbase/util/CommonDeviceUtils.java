/*
 * Produces a persistent device identifier. getDeviceId loads it once from an SPUtils store under a
 * fixed key and caches it in a static field. If the stored value is empty, it generates an id,
 * saves it and caches it, under a lock on the class. generateDeviceId builds a UUID from the
 * Android ID, or a random one, prefixes it, Base64-encodes it and swaps slashes for underscores.
 * The nested AdvertisingConnection passes a connected service binder to a waiting thread through a
 * one-slot queue.
 */
package com.renlaro.android.commonbase.util;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.Utils;

import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;

public class CommonDeviceUtils {
    public static String deviceId = null;

    @NonNull
    public static String getDeviceId() {
        if (null == deviceId) {
            synchronized (CommonDeviceUtils.class) {
                // Checked again inside the lock, so two threads that both saw null do not each
                // generate and store a different id.
                if (null == deviceId) {
                    deviceId = SPUtils.getInstance("").getString("hho_deviceId", "");
                    // An empty stored string counts as missing, so a blank saved id is replaced by
                    // a newly generated one.
                    if (TextUtils.isEmpty(deviceId)) {
                        deviceId = generateDeviceId();
                        SPUtils spUtils = SPUtils.getInstance("");
                        spUtils.put("hho_deviceId", deviceId);
                    }
                }
            }
        }
        return deviceId;
    }

    @NonNull
    public static String generateDeviceId() {
        String androidId = Settings.Secure.getString(Utils.getApp().getContentResolver(), Settings.Secure.ANDROID_ID);
        // That specific Android ID value is treated like a missing one, so generation falls back
        // to a random UUID.
        if ("9774d56d682e549c".equals(androidId) || null == androidId) {
            androidId = "";
        }
        String uuid;
        if (TextUtils.isEmpty(androidId)) {
            uuid = UUID.randomUUID().toString().replaceAll("-", "");
        } else {
            try {
                // nameUUIDFromBytes gives a name-based UUID, so the same Android ID always yields
                // the same 32 hex digits once dashes are removed.
                uuid = UUID.nameUUIDFromBytes(ConvertUtils.string2Bytes(androidId)).toString().replaceAll("-", "");
            } catch (Exception e) {
                e.printStackTrace();
                uuid = UUID.randomUUID().toString().replaceAll("-", "");
            }
        }
        // The id source is "01" followed by 32 hex digits, 34 ASCII characters; 34 bytes encode to
        // 48 Base64 characters ending in "==".
        String source = "01" + uuid + "";
        try {
            byte[] data = ConvertUtils.string2Bytes(source);
            String encoded;
            if (data.length != 0) {
                // NO_WRAP keeps the encoded id on one line without a trailing newline.
                encoded = Base64.encodeToString(data, Base64.NO_WRAP);
            } else {
                encoded = "";
            }
            source = encoded;
            // Base64 output can contain '/', which becomes '_'; '+' and '=' padding stay as they
            // are.
            source = source.replaceAll("/", "_");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return source;
    }

    public static final class AdvertisingConnection implements ServiceConnection {
        /**
         * Capacity 1: put blocks while an earlier binder is still waiting to be taken.
         */
        public final LinkedBlockingQueue<IBinder> binderQueue = new LinkedBlockingQueue<>(1);

        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                this.binderQueue.put(service);
            } catch (InterruptedException left) {
            }
        }

        public void onServiceDisconnected(ComponentName name) {
        }
    }

    public static final class AdvertisingInterface implements IInterface {

        public IBinder asBinder() {
            return null;
        }

    }
}
