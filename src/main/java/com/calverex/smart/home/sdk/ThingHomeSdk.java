package com.calverex.smart.home.sdk;

import android.app.Application;

import com.calverex.smart.android.common.utils.L;
import com.calverex.smart.android.common.utils.log.ILogInterception;
import com.calverex.smart.android.network.Business;
import com.calverex.smart.android.user.api.IThingUser;
import com.calverex.smart.home.sdk.api.IThingDeviceActivator;
import com.calverex.smart.home.sdk.api.IThingHome;
import com.calverex.smart.home.sdk.core.DeviceMessageChannel;
import com.calverex.smart.home.sdk.core.ThingActivator;
import com.calverex.smart.home.sdk.core.ThingBleOperator;
import com.calverex.smart.home.sdk.core.ThingDeviceActivator;
import com.calverex.smart.home.sdk.core.ThingDevice;
import com.calverex.smart.home.sdk.core.ThingDeviceShare;
import com.calverex.smart.home.sdk.core.ThingHome;
import com.calverex.smart.home.sdk.core.ThingHomeDataManager;
import com.calverex.smart.home.sdk.core.ThingHomeManager;
import com.calverex.smart.home.sdk.core.ThingOTAService;
import com.calverex.smart.home.sdk.core.ThingPush;
import com.calverex.smart.home.sdk.core.ThingSmartRequest;
import com.calverex.smart.home.sdk.core.ThingTimerManager;
import com.calverex.smart.home.sdk.core.ThingUserManager;
import com.calverex.smart.sdk.api.IThingDevice;
import com.calverex.smart.sdk.api.IThingOTAService;
import com.calverex.smart.sdk.api.IThingSmartRequest;

/**
 * The device SDK's entry: the user, the homes, the devices and their cache, timers, shares,
 * firmware, push and plain cloud requests.
 */
public final class ThingHomeSdk {
    /**
     * DATA must stay above USER and the other users of it. Static fields initialize in textual
     * order, so moving it down would hand them null.
     */
    private static final ThingHomeDataManager DATA = new ThingHomeDataManager();
    private static final ThingUserManager USER = new ThingUserManager(DATA);
    private static final ThingHomeManager HOME_MANAGER = new ThingHomeManager();
    private static final ThingTimerManager TIMER = new ThingTimerManager();
    private static final ThingDeviceShare DEVICE_SHARE = new ThingDeviceShare();
    private static final ThingPush PUSH = new ThingPush();
    private static final ThingSmartRequest REQUEST = new ThingSmartRequest();
    private static final ThingActivator ACTIVATOR = new ThingActivator();
    private static final ThingDeviceActivator DEVICE_ACTIVATOR = new ThingDeviceActivator();
    /**
     * Built lazily because it needs the application, which only init stores.
     */
    private static ThingBleOperator bleOperator;
    private static Application application;

    private ThingHomeSdk() {
    }

    /**
     * Restores the signed-in user of a former run and opens the device messaging.
     */
    public static void init(Application app) {
        // getBleOperator needs init to have run first, since the operator is built with the
        // application stored here.
        application = app;
        USER.restore(app);
        // Attaches the channel to the transport if one is set. If none is set yet, a later
        // getInstance call attaches it.
        DeviceMessageChannel.getInstance();
    }

    /**
     * Asks for the device messaging to stay open while the app is in the background. Nothing here
     * closes it when the app leaves the foreground, so there is nothing to switch on.
     */
    public static void enableBackgroundConnect() {
    }

    /**
     * In debug mode every cloud call and answer is logged.
     */
    public static void setDebugMode(boolean debug) {
        Business.setLogEnabled(debug);
    }

    /**
     * The SDK's log lines at the level or above go to the interception.
     */
    public static void setLogInterception(int level, ILogInterception interception) {
        L.setLogInterception(level, interception);
    }

    public static IThingUser getUserInstance() {
        return USER;
    }

    public static ThingHomeDataManager getDataInstance() {
        return DATA;
    }

    /**
     * Each call returns a new home object, but all of them share the one DATA cache.
     */
    public static IThingHome newHomeInstance(long homeId) {
        return new ThingHome(homeId, DATA);
    }

    public static ThingHomeManager getHomeManagerInstance() {
        return HOME_MANAGER;
    }

    /**
     * Each call returns a new device object over the shared DATA cache, unlike the getters that
     * return one instance.
     */
    public static IThingDevice newDeviceInstance(String devId) {
        return new ThingDevice(devId, DATA);
    }

    public static ThingTimerManager getTimerInstance() {
        return TIMER;
    }

    public static ThingDeviceShare getDeviceShareInstance() {
        return DEVICE_SHARE;
    }

    public static IThingOTAService newOTAServiceInstance(String devId) {
        return new ThingOTAService(devId);
    }

    public static ThingPush getPushInstance() {
        return PUSH;
    }

    public static IThingSmartRequest getRequestInstance() {
        return REQUEST;
    }

    public static ThingActivator getActivator() {
        return ACTIVATOR;
    }

    public static IThingDeviceActivator getActivatorInstance() {
        return DEVICE_ACTIVATOR;
    }

    /**
     * Synchronized so concurrent first calls create only one operator.
     */
    public static synchronized ThingBleOperator getBleOperator() {
        if (bleOperator == null) {
            bleOperator = new ThingBleOperator(application);
        }
        return bleOperator;
    }
}
