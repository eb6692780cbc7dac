package com.renlaro.android.common.login.api;

import io.reactivex.rxjava3.core.Observable;

/**
 * One part of the app that takes part in login. Processors run in ascending priority; a processor
 * returns null from a step it has nothing to do in.
 */
public interface ILoginProcessor {

    /**
     * Lower values run earlier; every processor that does not override this shares 0.
     */
    default int getPriority() {
        return 0;
    }

    boolean isLoggedIn();

    /** Logs this part in for a user who has just signed in; the login waits for it. */
    default Observable<IUserProfileModel> onLogin(IUserProfileModel profile) {
        // By default login and registration both go through loginOrRegister, so overriding that
        // one method covers both.
        return loginOrRegister(profile);
    }

    /** Runs after the signed-in user has been stored. */
    default void onPostLogin(IUserProfileModel profile) {
    }

    /** Brings this part up to date for the stored user (profile fetch and refresh). */
    default Observable<IUserProfileModel> process(IUserProfileModel profile) {
        return null;
    }

    /** The stored user's profile is about to be fetched again. */
    default void onNotify() {
    }

    /** Logs this part out; the logout waits for it. */
    default Observable<IUserProfileModel> logout(IUserProfileModel profile) {
        return null;
    }

    /**
     * Null unless overridden, so a processor overriding nothing skips login and registration.
     */
    default Observable<IUserProfileModel> loginOrRegister(IUserProfileModel profile) {
        return null;
    }

    default Observable<IUserProfileModel> registerAccount(IUserProfileModel profile) {
        return loginOrRegister(profile);
    }
}
