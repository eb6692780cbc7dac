/*
 * Every profile field is read on demand from the JSON object held in json, so that object must be
 * set before any getter runs. Each lookup goes through optString, so a missing key gives an empty
 * string, not null. Zone and country code both read countryCode, and the password is the outer
 * password.
 */
package com.renlaro.android.hholove.impl.flutter;

import android.text.TextUtils;

import com.renlaro.android.common.login.api.IUserProfileModel;
import com.renlaro.android.hholove.impl.model.UserProfileExtras;

import org.json.JSONObject;

/**
 * The signed-in user as Flutter hands it to login.onLoginSuccess: userId, token, countryCode,
 * nick, nickName, mobile, userCode and outerPassword (the device SDK account's password).
 */
public class UserProfileModelImpl implements IUserProfileModel, UserProfileExtras {
    /**
     * Holds the whole profile; a null here makes every getter throw NullPointerException.
     */
    public JSONObject json;

    @Override
    public String getUid() {
        return json.optString("userId");
    }

    @Override
    public String getToken() {
        return json.optString("token");
    }

    @Override
    public String getZone() {
        return json.optString("countryCode");
    }

    @Override
    public String getCountryCode() {
        return json.optString("countryCode");
    }

    @Override
    public String getMobile() {
        return json.optString("mobile");
    }

    @Override
    public String getUserCode() {
        return json.optString("userCode");
    }

    @Override
    public String getOuterPassword() {
        return json.optString("outerPassword");
    }

    @Override
    public String getPassword() {
        return getOuterPassword();
    }

    @Override
    public String getEmail() {
        // No email key is read; the email is the display name, so it can hold a nick or a mobile
        // number.
        return getDisplayName();
    }

    @Override
    public String getNickName() {
        return json.optString("nickName");
    }

    @Override
    public String getNick() {
        return json.optString("nick");
    }

    /** As AccountApi.updateUserInfo: the nick, or the mobile when there is no nick. */
    @Override
    public String getAccountId() {
        return !TextUtils.isEmpty(getNick()) ? getNick() : getMobile();
    }

    @Override
    public String getDisplayName() {
        // The display name falls back step by step: nick "" and mobile "" give nickName, and nick
        // "kai" gives "kai" whatever the other fields hold.
        return !TextUtils.isEmpty(getAccountId()) ? getAccountId() : getNickName();
    }
}
