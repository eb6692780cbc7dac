/*
 * Constant names of the cloud APIs the core classes send requests to, kept in one place so each
 * call site refers to a shared string. The class holds only constants, and the private constructor
 * keeps it from being instantiated.
 */
package com.calverex.smart.home.sdk.core;

/**
 * The cloud API names the SDK core sends. The home detail names are those HomeDeviceBusiness
 * batches.
 */
public final class ThingApis {
    /**
     * The cloud matches these strings exactly, so changing one changes which endpoint a call
     * reaches; nothing checks them locally.
     */
    public static final String USER_LOGIN_UID = "thing.m.user.uid.password.login.reg";
    public static final String USER_LOGOUT = "thing.m.user.loginout";
    public static final String HOME_LIST = "thing.m.location.list";
    public static final String HOME_ADD = "thing.m.location.add";
    /**
     * These home detail names mix the m.life. and thing.m. prefixes; each is sent exactly as
     * written.
     */
    public static final String HOME_GET = "m.life.location.get";
    public static final String HOME_DEVICE_LIST = "m.life.my.group.device.list";
    public static final String SHARED_DEVICE_LIST = "thing.m.my.shared.device.list";
    public static final String PRODUCT_LIST = "m.life.device.ref.info.my.list";
    public static final String HOME_DEVICE_SORT = "m.life.my.group.device.sort";
    public static final String DEVICE_DP_PUBLISH = "thing.m.device.dp.publish";
    public static final String DEVICE_RENAME = "thing.m.device.update.name";
    public static final String DEVICE_RESET = "thing.m.device.reset.factory";
    public static final String DEVICE_WIFI_SIGNAL = "thing.m.device.wifi.signal.query";
    /**
     * Adding, listing, editing and changing the status of timers are four separate endpoints, each
     * called under its own name.
     */
    public static final String TIMER_ADD = "thing.m.timer.add";
    public static final String TIMER_LIST = "thing.m.timer.list";
    public static final String TIMER_UPDATE = "thing.m.timer.update";
    public static final String TIMER_STATUS_UPDATE = "thing.m.timer.status.update";
    public static final String SHARE_USER_LIST = "thing.m.device.share.user.list";
    public static final String SHARE_INVITE = "thing.m.device.share.invite";
    public static final String SHARE_INVITE_CONFIRM = "thing.m.device.share.invite.confirm";
    public static final String SHARE_RECEIVED_REMOVE = "thing.m.device.share.received.remove";
    public static final String SHARE_DISABLE = "thing.m.device.share.disable";
    public static final String OTA_UPGRADE_INFO = "thing.m.device.upgrade.info";
    /**
     * The start constant maps to the upgrade.confirm endpoint, so code searching for a start name
     * in request logs will find confirm instead.
     */
    public static final String OTA_UPGRADE_START = "thing.m.device.upgrade.confirm";
    public static final String OTA_UPGRADE_STATUS = "thing.m.device.upgrade.status.get";
    public static final String OTA_UPGRADE_CANCEL = "thing.m.device.upgrade.cancel";
    public static final String OTA_WARNING_CONFIRM = "thing.m.device.upgrade.warning.confirm";
    public static final String OTA_AUTO_SWITCH_GET = "thing.m.device.upgrade.auto.switch.get";
    public static final String OTA_AUTO_SWITCH_SET = "thing.m.device.upgrade.auto.switch.set";
    public static final String PUSH_STATUS = "thing.m.user.push.status.update";
    public static final String PUSH_REGISTER = "thing.m.push.device.register";

    private ThingApis() {
    }
}
