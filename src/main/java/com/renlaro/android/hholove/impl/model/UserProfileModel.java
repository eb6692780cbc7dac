/*
 * Adapts an HttpUserModel to the login profile interface and to UserProfileExtras by reading its
 * fields on every call, with nothing cached. zone and userId are turned into text with
 * String.valueOf. getZone and getCountryCode give the same text, and so do getPassword and
 * getOuterPassword.
 */
package com.renlaro.android.hholove.impl.model;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.renlaro.android.common.login.api.IUserProfileModel;
import com.renlaro.android.hholove.impl.request.HttpUserModel;

public class UserProfileModel implements IUserProfileModel, UserProfileExtras {
    @NonNull
    public final HttpUserModel httpUserModel;

    public UserProfileModel(@NonNull HttpUserModel httpUserModel) {
        this.httpUserModel = httpUserModel;
    }

    @Override
    public final String getMobile() {
        return httpUserModel.mobile;
    }

    @Override
    public final String getOuterPassword() {
        return httpUserModel.outerPassword;
    }

    @Override
    public final String getUserCode() {
        return httpUserModel.userCode;
    }

    @Override
    public final String getZone() {
        return String.valueOf(httpUserModel.zone);
    }

    @Override
    public final String getNickName() {
        return httpUserModel.nickName;
    }

    /**
     * Picks the first non-empty value among accountId, nick and mobile, and falls back to
     * nickname. With accountId empty and nick "Kai", the result is "Kai". The fallback is returned
     * even if it is null or empty.
     */
    @Override
    public final String getDisplayName() {
        String result;
        final HttpUserModel httpUserModel = this.httpUserModel;
        if (!TextUtils.isEmpty(httpUserModel.accountId)) {
            result = httpUserModel.accountId;
        } else {
            result = !TextUtils.isEmpty(httpUserModel.nick) ? httpUserModel.nick : !TextUtils.isEmpty(httpUserModel.mobile) ? httpUserModel.mobile : httpUserModel.nickname;
        }
        return result;
    }

    /**
     * Returns the display name, not a separate email field, so it may hold an account id, nick or
     * mobile number.
     */
    @Override
    public final String getEmail() {
        return getDisplayName();
    }

    @Override
    public final String getCountryCode() {
        return String.valueOf(httpUserModel.zone);
    }

    @Override
    public final String getPassword() {
        return httpUserModel.outerPassword;
    }

    @Override
    public final String getAccountId() {
        return httpUserModel.accountId;
    }

    @Override
    public final String getNick() {
        return httpUserModel.nick;
    }

    @Override
    public final String getToken() {
        return httpUserModel.token;
    }

    @Override
    public final String getUid() {
        return String.valueOf(httpUserModel.userId);
    }
}
