package com.renlaro.android.common.login.api;

/**
 * What a successful WeChat sign-in hands back: the authorisation code to exchange, the user's
 * open id and country.
 */
public class WechatLoginResult {
    /**
     * Plain public fields with no defaults; any of them stays null if unset.
     */
    public String openId;
    public String code;
    public String country;
}
