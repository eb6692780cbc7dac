/*
 * Body shared by both push-token endpoints; @Keep keeps its field names through shrinking.
 */
package com.renlaro.android.hholove.impl.request;

import androidx.annotation.Keep;

@Keep
public class TokenRequest {

    public String uuid;

    public String uid;

    public String pushType;

    public String countryCode;

    public String token;

    public String lang;
}
