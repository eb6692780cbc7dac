package com.calverex.smart.android.user.api;

/**
 * Outcome of a logout.
 */
public interface ILogoutCallback {
    void onSuccess();

    /**
     * Called instead of onSuccess when the logout fails, with its code and message.
     */
    void onError(String code, String error);
}
