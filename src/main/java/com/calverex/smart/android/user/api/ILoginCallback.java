/*
 * Login result: the signed-in user, or an error code and message.
 */
package com.calverex.smart.android.user.api;

import com.calverex.smart.android.user.bean.User;

/**
 * Outcome of a login.
 */
public interface ILoginCallback {
    void onSuccess(User user);

    void onError(String code, String error);
}
