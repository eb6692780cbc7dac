/*
 * Keeps the signed-in user in memory and as fastjson text in private SharedPreferences, and hands
 * the user's sid to Business as the session id each time the user changes. restore must run first:
 * it binds the preferences and reloads any stored user. Before that, setUser still updates memory
 * and the session but stores nothing. A login stores the returned user; a logout clears the user,
 * its stored copy and the home data manager, in that order, before the callback runs.
 */
package com.calverex.smart.home.sdk.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.calverex.smart.android.base.ApiParams;
import com.calverex.smart.android.network.Business;
import com.calverex.smart.android.network.http.BusinessResponse;
import com.calverex.smart.android.user.api.ILoginCallback;
import com.calverex.smart.android.user.api.ILogoutCallback;
import com.calverex.smart.android.user.api.IThingUser;
import com.calverex.smart.android.user.bean.User;

/**
 * The signed-in user, kept in preferences so a restart stays logged in; its session goes with
 * the cloud calls.
 */
public class ThingUserManager implements IThingUser {
    private static final String PREFS = "thing_sdk_user";
    private static final String KEY_USER = "user";

    private final Business business = new Business();
    private final ThingHomeDataManager data;
    private SharedPreferences preferences;
    /**
     * Volatile so a user set inside a network callback is seen by any thread that calls getUser or
     * isLogin.
     */
    private volatile User user;

    public ThingUserManager(ThingHomeDataManager data) {
        this.data = data;
    }

    /**
     * Reads back the user a former run stored.
     */
    public void restore(Context context) {
        preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String stored = preferences.getString(KEY_USER, null);
        // A missing or empty stored string leaves the user null, which reads as logged out.
        if (!TextUtils.isEmpty(stored)) {
            setUser(JSON.parseObject(stored, User.class));
        }
    }

    @Override
    public void loginOrRegisterWithUid(String countryCode, String uid, String passwd, ILoginCallback callback) {
        ApiParams params = new ApiParams(ThingApis.USER_LOGIN_UID, "1.0");
        // No session exists yet at login, so the request is marked as not needing one.
        params.setSessionRequire(false);
        params.putPostData("countryCode", countryCode);
        params.putPostData("uid", uid);
        params.putPostData("passwd", passwd);
        business.asyncRequest(params, User.class, new Business.ResultListener<User>() {
            @Override
            public void onFailure(BusinessResponse response, User result, String apiName) {
                callback.onError(response.getErrorCode(), response.getErrorMsg());
            }

            @Override
            public void onSuccess(BusinessResponse response, User result, String apiName) {
                // The user is stored before the callback runs, so the caller already sees
                // isLogin() true there.
                setUser(result);
                callback.onSuccess(result);
            }
        });
    }

    @Override
    public void logout(ILogoutCallback callback) {
        ApiParams params = new ApiParams(ThingApis.USER_LOGOUT, "1.0");
        business.asyncRequestBoolean(params, new Business.ResultListener<Boolean>() {
            @Override
            public void onFailure(BusinessResponse response, Boolean result, String apiName) {
                callback.onError(response.getErrorCode(), response.getErrorMsg());
            }

            @Override
            public void onSuccess(BusinessResponse response, Boolean result, String apiName) {
                // Clearing the user also clears the session id in Business, so later requests go
                // without the old sid.
                setUser(null);
                data.clear();
                callback.onSuccess();
            }
        });
    }

    @Override
    public User getUser() {
        return user;
    }

    @Override
    public boolean isLogin() {
        // Reads the volatile field once so the null check and getSid() use the same object.
        User current = user;
        return current != null && !TextUtils.isEmpty(current.getSid());
    }

    private void setUser(User newUser) {
        user = newUser;
        Business.setSessionId(newUser == null ? null : newUser.getSid());
        // Preferences stay null until restore has run; until then nothing is persisted.
        if (preferences != null) {
            // Putting a null string removes the key, so a logout leaves nothing for restore to
            // reload.
            preferences.edit().putString(KEY_USER, newUser == null ? null : JSON.toJSONString(newUser)).apply();
        }
    }
}
