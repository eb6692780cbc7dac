package com.renlaro.android.hholove.impl;

import android.text.TextUtils;

import com.renlaro.android.common.login.api.IUserProfileModel;
import com.renlaro.android.common.network.api.NetworkApi;

import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * Sends the app's backend requests to the account's region, the backend the network environment
 * names, and keeps the account a request was made for.
 */
public final class AccountRegionRoute {

    /**
     * The account a request is made for, tagged on it when the request must carry that account's
     * credentials rather than the stored login user's (during login the user is not stored yet).
     */
    public static final class AccountSnapshot {
        public final long userId;
        public final String token;

        public AccountSnapshot(long userId, String token) {
            this.userId = userId;
            this.token = token;
        }

        public static AccountSnapshot of(IUserProfileModel profile) {
            // Long.parseLong throws NumberFormatException when the uid is null or not a decimal
            // long.
            return new AccountSnapshot(Long.parseLong(profile.getUid()), profile.getToken());
        }
    }

    /** A request to a backend host goes to the region's scheme, host and port. */
    public static Request applyAccountRegion(Request request) {
        HttpUrl region = NetworkApi.getInstance().getRetrofit().baseUrl();
        HttpUrl url = request.url();
        // Only requests to the region's own host are changed, and only when their scheme or port
        // differs. An empty host never matches.
        if (!isKnownHost(url.host()) || (url.scheme().equals(region.scheme()) && url.port() == region.port())) {
            return request;
        }
        HttpUrl routed = url.newBuilder().scheme(region.scheme()).host(region.host()).port(region.port()).build();
        return request.newBuilder().url(routed).build();
    }

    public static boolean isKnownHost(String host) {
        // Compared without case, against the base URL read fresh on each call.
        return !TextUtils.isEmpty(host) && host.equalsIgnoreCase(NetworkApi.getInstance().getRetrofit().baseUrl().host());
    }
}
