/*
 * Implements the login API on top of a cached user and the processor list in LoginRepository.
 * Profile queries go through UserProfileCacheHelper on every call. isLoggedIn combines a stored
 * preference with the answer of every registered processor. WeChat login sends an auth request and
 * returns the subject stored in WechatAppRegister, so the result arrives only when something
 * pushes into it. logout and removeUser record the cache revision, then pass the current profile
 * through LoginProcessorDispatcher steps and HomeDetailFunction. notifyLogin waits for the
 * processors' onLogin streams before running its own side effects.
 */
package com.renlaro.android.hholove.impl;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.SPUtils;
import com.renlaro.android.common.login.api.ILoginProcessor;
import com.renlaro.android.common.login.api.IUserProfileModel;
import com.renlaro.android.common.login.api.LoginApi;
import com.renlaro.android.common.login.api.WechatLoginResult;
import com.renlaro.android.commonbase.exception.RxException;
import com.renlaro.android.hholove.impl.model.UserProfileModel;
import com.renlaro.android.hholove.impl.repository.HomeDetailFunction;
import com.renlaro.android.hholove.impl.repository.LoginRepository;
import com.renlaro.android.hholove.impl.repository.ProfileConsumer;
import com.renlaro.android.hholove.impl.repository.LoginProcessorDispatcher;
import com.renlaro.android.hholove.impl.repository.UserProfileCacheHelper;
import com.renlaro.android.hholove.impl.request.HttpUserModel;
import com.renlaro.android.hholove.wxapi.WechatAppRegister;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.subjects.BehaviorSubject;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class LoginApiImpl extends LoginApi {

    /**
     * Returns null when no user is cached; otherwise returns the uid of a fresh profile built from
     * the cache.
     */
    @Override
    public final String getUid() {
        UserProfileModel profileModel = getUserProfile();
        if (profileModel != null) {
            return profileModel.getUid();
        }
        return null;
    }

    @Override
    public final UserProfileModel getUserProfile() {
        // Each call goes through loadLoginUser and wraps the result in a new UserProfileModel, so
        // callers never share one profile object.
        HttpUserModel userModel = UserProfileCacheHelper.loadLoginUser();
        if (userModel != null) {
            return new UserProfileModel(userModel);
        }
        return null;
    }

    @Override
    public final boolean isLoggedIn() {
        LoginRepository repository = LoginRepository.getInstance();
        // The base state is a non-empty login_user string in the SPUtils instance opened with an
        // empty name. A missing key yields the default empty string and so false. With no
        // processors this value is the result.
        boolean isLogin = !TextUtils.isEmpty(SPUtils.getInstance("").getString("login_user", ""));
        ArrayList processors = repository.loginProcessors;
        if (processors != null && !processors.isEmpty()) {
            int size = processors.size();
            for (int i = 0; i < size; i++) {
                // Null entries are skipped, so they neither veto nor confirm the login. Example: a
                // stored user with processors answering true and then false gives false.
                ILoginProcessor processor = (ILoginProcessor) processors.get(i);
                // Once the result is false, the short-circuit && skips isLoggedIn() on the remaining
                // processors.
                if (ObjectUtils.isNotEmpty(processor)) {
                    // every registered processor has to be logged in as well
                    isLogin = isLogin && processor.isLoggedIn();
                }
            }
        }
        return isLogin;
    }

    @Override
    public final Observable<WechatLoginResult> loginWithWechat() {
        // WechatAppRegister.api must be non-null here, because the next calls dereference it.
        IWXAPI api = WechatAppRegister.api;
        api.getWXAppSupportAPI();
        Observable observable;
        // Without WeChat installed, no request is sent and the stream fails at once with an
        // RxException whose message is -5.
        if (api.isWXAppInstalled()) {
            SendAuth.Req req = new SendAuth.Req();
            // The request is sent before the new subject is created and stored in
            // WechatAppRegister.responseSubject.
            req.scope = "snsapi_userinfo";
            req.state = "wechat_hho_sdk";
            api.sendReq(req);
            // BehaviorSubject keeps the latest response, so a subscriber that arrives after it is
            // pushed still receives it. Each call overwrites WechatAppRegister.responseSubject with a
            // new subject.
            BehaviorSubject<BaseResp> subject = BehaviorSubject.create();
            observable = subject;
            WechatAppRegister.responseSubject = subject;
        } else {
            observable = Observable.error(new RxException(String.valueOf(-5)));
        }
        // Both branches go through the same filter, map and flatMap steps; an error simply passes
        // through them. The flatMap has no limit on concurrent inner streams.
        return observable
                .filter(new com.google.android.gms.internal.mlkit_common.a_2(28))
                .map(new com.google.android.gms.internal.mlkit_common.a_2(29))
                .flatMap(new P2PLogMapper(0), Integer.MAX_VALUE);
    }

    /**
     * The cache version is read under UserProfileCacheHelper.lock when this method is called, not
     * when the chain is subscribed, so HomeDetailFunction compares against that earlier value.
     */
    @Override
    public final Observable<IUserProfileModel> logout() {
        LoginRepository repository = LoginRepository.getInstance();
        long cacheVersion;
        synchronized (UserProfileCacheHelper.lock) {
            cacheVersion = UserProfileCacheHelper.revision;
        }
        // The profile is read once, when the chain is assembled; if it is null, Observable.just
        // throws NullPointerException before anything is returned. On subscription, dispatcher
        // mode 0 runs as a side effect, mode 1 maps to a new stream, and HomeDetailFunction runs
        // in mode 1 with the recorded version.
        return Observable.just(LoginApi.getInstance().getUserProfile())
                .doOnNext(new LoginProcessorDispatcher(repository, 0))
                .flatMap(new LoginProcessorDispatcher(repository, 1), Integer.MAX_VALUE)
                .flatMap(new HomeDetailFunction(cacheVersion, 1), Integer.MAX_VALUE);
    }

    /**
     * Same pipeline as logout except for the first repository action and the check mode.
     */
    @Override
    public final Observable<Boolean> removeUser() {
        LoginRepository repository = LoginRepository.getInstance();
        long cacheVersion;
        synchronized (UserProfileCacheHelper.lock) {
            cacheVersion = UserProfileCacheHelper.revision;
        }
        // As in logout, a null profile makes Observable.just throw at call time; the Boolean
        // result comes out of HomeDetailFunction in mode 2.
        return Observable.just(LoginApi.getInstance().getUserProfile())
                .doOnNext(new LoginProcessorDispatcher(repository, 2))
                .flatMap(new LoginProcessorDispatcher(repository, 1), Integer.MAX_VALUE)
                .flatMap(new HomeDetailFunction(cacheVersion, 2), Integer.MAX_VALUE);
    }

    @Override
    public final void registerWechat() {
        // Registers a fixed app id with the shared IWXAPI; unregisterWechat calls unregisterApp on
        // the same object.
        WechatAppRegister.api.registerApp("YOUR_WECHAT_APP_ID");
    }

    @Override
    public final void unregisterWechat() {
        WechatAppRegister.api.unregisterApp();
    }

    @Override
    public final Observable<IUserProfileModel> notifyLogin(@NonNull IUserProfileModel profileModel) {
        LoginRepository repository = LoginRepository.getInstance();
        ArrayList processors = repository.loginProcessors;
        Observable observable;
        // Each processor's onLogin stream is collected in list order; null processors and null
        // streams are left out.
        if (processors != null && processors.size() != 0) {
            ArrayList<Observable<IUserProfileModel>> list = new ArrayList<>();
            int size = processors.size();
            for (int i = 0; i < size; i++) {
                ILoginProcessor processor = (ILoginProcessor) processors.get(i);
                if (ObjectUtils.isNotEmpty(processor)) {
                    Observable<IUserProfileModel> processorObservable = processor.onLogin(profileModel);
                    if (ObjectUtils.isNotEmpty(processorObservable)) {
                        list.add(processorObservable);
                    }
                }
            }
            if (list.isEmpty()) {
                observable = Observable.just(profileModel);
            } else {
                // concat subscribes to the next stream only after the previous one completes, so
                // processors run one after another, and an error from any of them ends the chain.
                observable = Observable.concat(list);
            }
        } else {
            observable = Observable.just(profileModel);
        }
        TimeUnit unit = TimeUnit.SECONDS;
        Scheduler scheduler = Schedulers.computation();
        // wait for all processors, then continue with the given profile
        Completable completable = observable.timeout(10L, unit, scheduler).ignoreElements();
        Observable<IUserProfileModel> just = Observable.just(profileModel);
        // After an error or timeout, andThen never emits, so both side effects run only after
        // every processor has completed. They see the profile passed in, not any value a processor
        // emitted.
        return completable.andThen(just)
                .doOnNext(new ProfileConsumer(profileModel, 0))
                .doOnNext(new LoginProcessorDispatcher(repository, 3));
    }
}
