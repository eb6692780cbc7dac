package com.calverex.sdk.hardware;

import android.util.Log;

/**
 * Holds the link pairings reach devices over. Unless one is set, the class named by the system
 * property "thing.ble.link" is created on first use.
 */
public final class BleConfigLinks {
    public static final String LINK_PROPERTY = "thing.ble.link";
    public static final String DEFAULT_LINK = "com.calverex.cloud.standin.NearbyDevices";
    private static final String TAG = "BleConfigLinks";
    /**
     * Guarded by the class lock through the synchronized setter and getter.
     */
    private static IBleConfigLink link;

    private BleConfigLinks() {
    }

    public static synchronized void setLink(IBleConfigLink configLink) {
        link = configLink;
    }

    public static synchronized IBleConfigLink getLink() {
        if (link == null) {
            // The class needs a no-argument constructor. A missing class or constructor is logged
            // and leaves link null, and creation is tried again on the next call.
            String name = System.getProperty(LINK_PROPERTY, DEFAULT_LINK);
            try {
                link = (IBleConfigLink) Class.forName(name).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                Log.e(TAG, "no BLE config link " + name, e);
            }
        }
        return link;
    }
}
