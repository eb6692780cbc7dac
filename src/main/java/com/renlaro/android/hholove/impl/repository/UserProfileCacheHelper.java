/*
 * Stores the logged-in user as JSON in shared preferences and repairs missing identity fields on
 * load. All reads and writes go through one lock. A revision counter, incremented by every save
 * and every successful clear, lets a clear be skipped when the cache changed after the caller read
 * the revision.
 */
package com.renlaro.android.hholove.impl.repository;

import android.text.TextUtils;
import android.util.Patterns;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.SPUtils;
import com.renlaro.android.hholove.impl.request.HttpUserModel;

public final class UserProfileCacheHelper {

    public static final Object lock = new Object();
    /**
     * Example: at revision 4, clearLoginUser(4) removes the entry and moves the counter to 5. A
     * later save moves it to 6, so a stale clearLoginUser(5) does nothing.
     */
    public static long revision;

    public static final class StoredProfileSnapshot {
        public final boolean hasProfile;
        @Nullable
        public final HttpUserModel profile;

        public StoredProfileSnapshot(boolean hasProfile, @Nullable HttpUserModel profile) {
            this.hasProfile = hasProfile;
            this.profile = profile;
        }
    }

    @Nullable
    public static HttpUserModel loadLoginUser() {
        synchronized (lock) {
            SPUtils spUtils = SPUtils.getInstance("");
            String loginUserJson = spUtils.getString("login_user", "");
            if (!TextUtils.isEmpty(loginUserJson)) {
                try {
                    return normalizeUser(GsonUtils.fromJson(loginUserJson, HttpUserModel.class));
                } catch (Exception e) {
                     return null;
                }
            }
            return null;
        }
    }

    public static void saveLoginUser(@NonNull HttpUserModel user) {
        synchronized (lock) {
            SPUtils spUtils = SPUtils.getInstance("");
            String loginUserJson = GsonUtils.toJson(user);
            spUtils.put("login_user", loginUserJson);
            revision++;
        }
    }

    public static void clearLoginUser(long expectedRevision) {
        synchronized (lock) {
            if (expectedRevision == revision) {
                SPUtils.getInstance("").remove("login_user");
                revision++;
            }
        }
    }

    @Nullable
    public static HttpUserModel normalizeUser(@Nullable HttpUserModel user) {
        if (user == null) {
            return null;
        }

        // When accountId is empty, it is filled from nick, else from mobile, else from an
        // email-shaped nickname; nickname and nickName are distinct fields. Example: nick empty,
        // mobile 123 and nickname Bob give accountId 123, and the later step copies Bob into
        // nickName.
        if (TextUtils.isEmpty(user.accountId)) {
            String nick = user.nick;
            String mobile = user.mobile;
            if (TextUtils.isEmpty(nick) && !TextUtils.isEmpty(mobile)) {
                nick = mobile;
            }
            if (TextUtils.isEmpty(nick) && !TextUtils.isEmpty(user.nickname)) {
                if (isEmailAddress(user.nickname)) {
                    nick = user.nickname;
                    if (TextUtils.isEmpty(user.nick)) {
                        user.nick = user.nickname;
                    }
                } else if (!TextUtils.isEmpty(user.mobile)) {
                    nick = user.mobile;
                    if (TextUtils.isEmpty(user.nickName)) {
                        user.nickName = user.nickname;
                    }
                } else if (TextUtils.isEmpty(user.nickName)) {
                    user.nickName = user.nickname;
                }
            }
            user.accountId = nick;
        }

        if (TextUtils.isEmpty(user.nick) && !TextUtils.isEmpty(user.nickname) && isEmailAddress(user.nickname)) {
            user.nick = user.nickname;
        }

        if (TextUtils.isEmpty(user.nickName)
                && !TextUtils.isEmpty(user.nickname)
                && !isEmailAddress(user.nickname)
                && !TextUtils.equals(user.nickname, user.accountId)) {
            user.nickName = user.nickname;
        }

        // Second pass for the case where the first block left accountId empty; with nick and
        // mobile both empty it becomes the empty string.
        if (TextUtils.isEmpty(user.accountId)) {
            String nick = user.nick;
            String mobile = user.mobile;
            if (!TextUtils.isEmpty(nick)) {
                user.accountId = nick;
            } else if (!TextUtils.isEmpty(mobile)) {
                user.accountId = mobile;
            } else {
                user.accountId = "";
            }
        }

        // Example: a mobile-only user with accountId 123 and no nickname ends with nickname 123.
        if (TextUtils.isEmpty(user.nickname) && !TextUtils.isEmpty(user.accountId)) {
            user.nickname = user.accountId;
        }
        return user;
    }

    public static boolean isEmailAddress(@Nullable String value) {
        // Null or empty values are never treated as email addresses.
        return !TextUtils.isEmpty(value) && Patterns.EMAIL_ADDRESS.matcher(value).matches();
    }

}
