/*
 * Copies the signed-in profile into an HttpUserModel and saves it as the login user, after
 * UserProfileCacheHelper normalizes it, each time an RxJava stream emits to this consumer.
 */
package com.renlaro.android.hholove.impl.repository;

import com.renlaro.android.common.login.api.IUserProfileModel;
import com.renlaro.android.hholove.impl.model.UserProfileExtras;
import com.renlaro.android.hholove.impl.request.HttpUserModel;

import io.reactivex.rxjava3.functions.Consumer;

/**
 * Mode 0 stores the signed-in profile as the login user (the same body as ListenerAdapter's
 * accept, which does not build yet). The emitted value is ignored.
 */
public final class ProfileConsumer implements Consumer<Object> {
    public final IUserProfileModel profile;
    public final int mode;

    public ProfileConsumer(IUserProfileModel profile, int mode) {
        this.profile = profile;
        this.mode = mode;
    }

    @Override
    public void accept(Object value) {
        HttpUserModel model = new HttpUserModel();
        // Long.parseLong here and Integer.parseInt for the zone throw NumberFormatException when
        // the uid or zone is not a plain decimal number, and then nothing is saved.
        model.userId = Long.parseLong(profile.getUid());
        model.token = profile.getToken();
        model.zone = Integer.parseInt(profile.getZone());
        model.mobile = profile.getMobile();
        model.userCode = profile.getUserCode();
        model.outerPassword = profile.getOuterPassword();
        // The profile must also be a UserProfileExtras. Any other IUserProfileModel fails this
        // cast with ClassCastException before the save.
        UserProfileExtras extras = (UserProfileExtras) profile;
        model.nick = extras.getNick();
        model.nickName = extras.getNickName();
        model.accountId = extras.getAccountId();
        model.nickname = model.accountId;
        UserProfileCacheHelper.saveLoginUser(UserProfileCacheHelper.normalizeUser(model));
    }
}
