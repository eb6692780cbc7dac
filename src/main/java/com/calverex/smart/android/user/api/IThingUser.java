package com.calverex.smart.android.user.api;

import com.calverex.smart.android.user.bean.User;

/**
 * The SDK's account: login by the app's own uid, logout, and the signed-in user.
 */
public interface IThingUser {
    /**
     * The result, success or failure, arrives on the callback, not as a return value.
     */
    void loginOrRegisterWithUid(String countryCode, String uid, String passwd, ILoginCallback callback);

    void logout(ILogoutCallback callback);

    User getUser();

    boolean isLogin();
}
