package com.renlaro.android.common.login.api;

/**
 * The logged-in user as the login processors and the account bridge read it.
 */
public interface IUserProfileModel {
    String getUid();

    String getToken();

    String getZone();

    String getCountryCode();

    String getMobile();

    String getUserCode();

    /**
     * Kept apart from getPassword, which is the device SDK account's password.
     */
    String getOuterPassword();

    /** The password the device SDK account is logged in with. */
    String getPassword();

    String getEmail();
}
