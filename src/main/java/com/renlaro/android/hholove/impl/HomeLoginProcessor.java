package com.renlaro.android.hholove.impl;

import com.renlaro.android.common.login.api.ILoginProcessor;
import com.renlaro.android.common.login.api.IUserProfileModel;
import com.renlaro.android.common.network.api.NetworkApi;
import com.renlaro.android.hholove.impl.repository.HomeListFunction;
import com.renlaro.android.hholove.impl.repository.UserProfileCacheHelper;
import com.renlaro.android.hholove.impl.request.HomeHttpService;
import com.renlaro.android.hholove.impl.request.TuyaRequest;
import com.calverex.smart.home.sdk.ThingHomeSdk;

import io.reactivex.rxjava3.core.Observable;

/**
 * The app's own part of login. It runs after the device SDK's processor: it tells the backend the
 * SDK account of the user and makes sure the user has a home.
 */
public class HomeLoginProcessor implements ILoginProcessor {

    @Override
    public int getPriority() {
        return 1;
    }

    @Override
    public boolean isLoggedIn() {
        // Reads the cache on each call, so it turns false as soon as the cached user is cleared.
        return UserProfileCacheHelper.loadLoginUser() != null;
    }

    @Override
    public Observable<IUserProfileModel> onLogin(IUserProfileModel profile) {
        // Deferred so the SDK user is read once the SDK login before it has finished.
        return Observable.defer(() -> {
            // Inside defer, a missing SDK user or a non-numeric uid reaches the subscriber as
            // onError rather than throwing from onLogin.
            TuyaRequest request = new TuyaRequest();
            request.setTuyaUid(ThingHomeSdk.getUserInstance().getUser().getUid());
            request.setUserId(Long.parseLong(profile.getUid()));
            HomeHttpService service = NetworkApi.getInstance().getRetrofit().create(HomeHttpService.class);
            // Passes the profile's account explicitly because the login user is not stored yet.
            // The home list loads only after the update completes.
            return service.updateTuyaUid(AccountRegionRoute.AccountSnapshot.of(profile), request)
                    .andThen(Observable.create(new HomeListFunction(0)))
                    .flatMap(new TuyaLoginSubscriber(profile, 2));
        });
    }
}
