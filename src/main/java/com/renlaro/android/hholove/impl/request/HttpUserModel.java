package com.renlaro.android.hholove.impl.request;

import androidx.annotation.Keep;

/**
 * Model representing user information.
 */
@Keep
public class HttpUserModel {
    /** User authentication token */
    public String token;
    /** User nickname/display name */
    public String nick;
    /** User account identifier */
    public String accountId;
    /** User nickname */
    public String nickname;
    /** User nickname alternative */
    public String nickName;
    /** Outer password */
    public String outerPassword;
    /** User mobile phone number */
    public String mobile;
    /** User code identifier */
    public String userCode;
    /** Numeric user identifier */
    public long userId;
    /** Zone/region identifier */
    public int zone;
}
