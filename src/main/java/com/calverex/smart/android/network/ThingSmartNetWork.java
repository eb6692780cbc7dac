package com.calverex.smart.android.network;

import android.util.Log;

/**
 * Holds the transport the cloud calls go through. Unless one is set, the class named by the
 * system property "thing.cloud.transport" is created on first use. The system property
 * "thing.network.priority" (true/false, off unless set) switches on the API priorities.
 */
public final class ThingSmartNetWork {
    public static final String TRANSPORT_PROPERTY = "thing.cloud.transport";
    public static final String DEFAULT_TRANSPORT = "com.calverex.cloud.standin.CloudStandIn";
    public static final String PRIORITY_PROPERTY = "thing.network.priority";
    private static final String TAG = "ThingSmartNetWork";
    private static ICloudTransport transport;

    private ThingSmartNetWork() {
    }

    public static synchronized void setTransport(ICloudTransport cloudTransport) {
        transport = cloudTransport;
    }

    /**
     * Created lazily under the class lock, so concurrent first calls make one transport. After a
     * failure the field stays null and the next call tries again.
     */
    public static synchronized ICloudTransport getTransport() {
        if (transport == null) {
            String name = System.getProperty(TRANSPORT_PROPERTY, DEFAULT_TRANSPORT);
            try {
                // The class needs a no-argument constructor. A class that does not implement
                // ICloudTransport throws ClassCastException, which is not caught here.
                transport = (ICloudTransport) Class.forName(name).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                Log.e(TAG, "no cloud transport " + name, e);
            }
        }
        return transport;
    }

    public static boolean enableNetworkPriority() {
        // True only when the property's text equals "true", ignoring case.
        return Boolean.getBoolean(PRIORITY_PROPERTY);
    }
}
