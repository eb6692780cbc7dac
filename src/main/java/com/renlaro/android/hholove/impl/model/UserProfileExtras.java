/*
 * Declares getters for three name fields and the account id.
 */
package com.renlaro.android.hholove.impl.model;

public interface UserProfileExtras {
    String getNickName();
    String getDisplayName();
    String getNick();
    String getAccountId();
}
