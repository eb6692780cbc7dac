/*
 * Writes headers into a caller's request builder. Authorization and X-User-Id are added only for
 * hosts recognised as the backend, only while logged in, and only when the request lacks them.
 * App, device, time zone and locale headers go on every request. Login state and credentials come
 * from an AccountSnapshot tag on the request when it has one, otherwise from LoginApi's cached
 * profile. When the app version's first three parts are 100.0.0, a trace of which auth headers
 * ended up on the request is sent to SlsApi. The caller builds and sends the request.
 */
package com.renlaro.android.hholove.impl;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.blankj.utilcode.util.LanguageUtils;
import com.blankj.utilcode.util.Utils;
import com.renlaro.android.common.login.api.LoginApi;
import com.renlaro.android.common.network.api.NetworkApi;
import com.renlaro.android.commonbase.util.CommonDeviceUtils;
import com.renlaro.android.hholove.impl.model.UserProfileModel;
import com.renlaro.android.hholove.impl.util.AppVersionUtils;
import com.renlaro.android.hholove.impl.util.TimeZoneHelper;
import com.renlaro.android.sls.module.api.SlsApi;

import java.util.Locale;
import java.util.TimeZone;

import okhttp3.HttpUrl;
import okhttp3.Request;

public final class NetworkHeaders {

    /**
     * Adds common gateway headers, and Authorization header when accessing our backend with login.
     */
    public static void apply(Request request, Request.Builder builder) {
        // the mainHost of request.
        HttpUrl mainHttpUrl = NetworkApi.getInstance().getRetrofit().baseUrl();

        // check if the target is our backend.
        String host = request.url().host();
        String mainHost = mainHttpUrl.host();
        // A host counts as the backend when it matches, ignoring case, the Retrofit base URL host,
        // the fixed test host, or a host AccountRegionRoute knows. An empty host never matches.
        boolean belongToOurBackend = !TextUtils.isEmpty(host)
                && (host.equalsIgnoreCase(mainHost)
                || host.equalsIgnoreCase("api-test.example")
                || AccountRegionRoute.isKnownHost(host));

        AccountRegionRoute.AccountSnapshot snapshot = request.tag(AccountRegionRoute.AccountSnapshot.class);
        // When a snapshot is present it alone decides login state, and the live login state is not
        // consulted. Example: userId 0 or an empty token gives isLogin false even if LoginApi
        // reports a login.
        boolean isLogin = snapshot != null
                ? snapshot.userId > 0 && snapshot.token != null && !snapshot.token.isEmpty()
                : LoginApi.getInstance().isLoggedIn();

        // These flags feed only the trace bundle below; they do not change which headers are
        // written.
        boolean hasUserProfile = false;
        boolean hasToken = false;
        boolean hasUserId = false;
        boolean wroteAuthorization = false;
        boolean wroteXUserId = false;
        if (belongToOurBackend && isLogin) {
            if (snapshot != null) {
                String token = snapshot.token;
                hasUserProfile = true;
                hasToken = !TextUtils.isEmpty(token);
                // A header already on the request is kept, and addHeader does not give it a second
                // value.
                if (TextUtils.isEmpty(request.header("Authorization")) && !TextUtils.isEmpty(token)) {
                    builder.addHeader("Authorization", token);
                    wroteAuthorization = true;
                }
                // String.valueOf of a long is never empty, so hasUserId is true on this branch;
                // isLogin already required a userId above zero.
                String userId = String.valueOf(snapshot.userId);
                hasUserId = !TextUtils.isEmpty(userId);
                if (TextUtils.isEmpty(request.header("X-User-Id")) && !TextUtils.isEmpty(userId)) {
                    builder.addHeader("X-User-Id", userId);
                    wroteXUserId = true;
                }
            } else {
                // Without a snapshot, the cached profile is cast to UserProfileModel to reach its
                // token. A null profile leaves every flag false and writes no auth header.
                UserProfileModel profileModel = (UserProfileModel) LoginApi.getInstance().getUserProfile();
                if (profileModel != null) {
                    hasUserProfile = true;

                    // Authorization
                    String token = profileModel.httpUserModel.token;
                    hasToken = !TextUtils.isEmpty(token);
                    if (TextUtils.isEmpty(request.header("Authorization")) && !TextUtils.isEmpty(token)) {
                        builder.addHeader("Authorization", token);
                        wroteAuthorization = true;
                    }

                    // X-User-Id
                    String userId = profileModel.getUid();
                    hasUserId = !TextUtils.isEmpty(userId);
                    if (TextUtils.isEmpty(request.header("X-User-Id")) && !TextUtils.isEmpty(userId)) {
                        builder.addHeader("X-User-Id", userId);
                        wroteXUserId = true;
                    }
                }
            }
        }

        // This header and those below are added whether or not the host is the backend or the user
        // is logged in.
        builder.addHeader("H-TimeZoneId", TimeZoneHelper.normalizeTimeZone(TimeZone.getDefault().getID()));

        // app version
        String appVersion = AppVersionUtils.getAppVersion();
        builder.addHeader("H-AppVersion", appVersion);
        builder.addHeader("H-AppId", "com.renlaro.android.hholove");
        builder.addHeader("H-OsType", "android");
        builder.addHeader("H-DeviceId", CommonDeviceUtils.getDeviceId());
        String model = Build.MODEL;
        if (model != null) {
            // The pattern removes every whitespace character, not only the ends: a model "A 12 X"
            // from maker "Maker" gives H-DeviceName "Maker-A12X".
            model = model.trim().replaceAll("\\s*", "");
        } else {
            model = "";
        }
        builder.addHeader("H-DeviceName", Build.MANUFACTURER + "-" + model);

        // language
        Locale locale = LanguageUtils.getContextLanguage(Utils.getApp());
        // The language comes from the app context's locale with any script subtag appended, e.g.
        // sr with Latn gives sr-Latn. H-Country is empty when the locale has no country.
        String language = locale.getLanguage();
        if (!TextUtils.isEmpty(locale.getScript())) {
            // flag of language-script, ie. zh-Hans
            language = language + "-" + locale.getScript();
        }
        builder.addHeader("H-Language", language);
        builder.addHeader("H-Country", locale.getCountry());

        // trace backend auth header mapping path for version 100.0.0
        String traceHost = mainHttpUrl.host();
        String traceAppVersion = AppVersionUtils.getAppVersion();
        String traceBaseVersion = normalizeVersionBase(traceAppVersion);
        if (!"100.0.0".equals(traceBaseVersion)) {
            return;
        }
        // Building from the builder lets the trace report the headers actually present, including
        // ones the caller set before this method.
        Request traceRequest = builder.build();
        Bundle traceBundle = new Bundle();
        traceBundle.putString("source", "android.NetworkHeaders.apply");
        traceBundle.putString("method", request.method());
        traceBundle.putString("url", request.url().toString());
        traceBundle.putString("host", request.url().host());
        traceBundle.putString("mainHost", traceHost);
        traceBundle.putString("appVersion", traceAppVersion);
        traceBundle.putString("baseAppVersion", traceBaseVersion);
        traceBundle.putString("attachAuthHeaders", String.valueOf(belongToOurBackend));
        traceBundle.putString("isLogin", String.valueOf(isLogin));
        traceBundle.putString("hasUserProfile", String.valueOf(hasUserProfile));
        traceBundle.putString("hasToken", String.valueOf(hasToken));
        traceBundle.putString("hasUserId", String.valueOf(hasUserId));
        traceBundle.putString("wroteAuthorization", String.valueOf(wroteAuthorization));
        traceBundle.putString("wroteXUserId", String.valueOf(wroteXUserId));
        // This method never writes X-Token, so this entry is the literal false; hasHeaderXToken
        // still reports whether the caller set one.
        traceBundle.putString("wroteXToken", "false");
        traceBundle.putString("hasHeaderAuthorization", String.valueOf(!TextUtils.isEmpty(traceRequest.header("Authorization"))));
        traceBundle.putString("hasHeaderXUserId", String.valueOf(!TextUtils.isEmpty(traceRequest.header("X-User-Id"))));
        traceBundle.putString("hasHeaderXToken", String.valueOf(!TextUtils.isEmpty(traceRequest.header("X-Token"))));
        // Header values enter the bundle only in the form describeHeader returns.
        traceBundle.putString("headerAuthorization", describeHeader(traceRequest, "Authorization"));
        traceBundle.putString("headerXUserId", describeHeader(traceRequest, "X-User-Id"));
        traceBundle.putString("headerXToken", describeHeader(traceRequest, "X-Token"));
        // The event carries the method, path and host as positional values, with the full details
        // in the bundle.
        SlsApi.get().sendLog("api_auth_header_trace", request.method(), request.url().encodedPath(), request.url().host(), null, traceBundle);
    }

    /**
     * Returns <missing> for an absent header and <empty> for an empty one. Otherwise returns its
     * length and at most its last four characters: "abcdef" gives <present len=6 tail=cdef>, and
     * "ab" gives tail=ab because the start is clamped to zero.
     */
    public static String describeHeader(Request request, String name) {
        String value = request.header(name);
        if (value == null) {
            return "<missing>";
        }
        if (TextUtils.isEmpty(value)) {
            return "<empty>";
        }
        int tailLength = 4;
        int start = Math.max(0, value.length() - tailLength);
        return "<present len=" + value.length() + " tail=" + value.substring(start) + ">";
    }

    private static String normalizeVersionBase(String version) {
        if (TextUtils.isEmpty(version)) {
            return version;
        }
        String[] parts = version.split("\\.");
        if (parts.length >= 3) {
            return parts[0] + "." + parts[1] + "." + parts[2];
        }
        return version;
    }
}
