/*
 * Connects the login repository's sorted processor list to RxJava login chains. As a consumer,
 * modes 0 and 2 notify every processor, and any other mode hands the logged-in profile to each
 * processor's post-login hook. As a function, it turns one profile into the concatenated outputs
 * of every processor's process step.
 */
package com.renlaro.android.hholove.impl.repository;

import com.blankj.utilcode.util.ObjectUtils;
import com.elvishew.xlog.XLog;
import com.renlaro.android.common.login.api.ILoginProcessor;
import com.renlaro.android.common.login.api.IUserProfileModel;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;

import java.util.ArrayList;

public final class LoginProcessorDispatcher implements Consumer, Function {
    public final int mode;
    public final LoginRepository repository;

    public LoginProcessorDispatcher(LoginRepository loginRepository, int mode) {
        this.mode = mode;
        this.repository = loginRepository;
    }

    @Override // io.reactivex.rxjava3.functions.Consumer
    public final void accept(Object obj) {
        LoginRepository loginRepository = this.repository;
        switch (this.mode) {
            case 0:
                loginRepository.notifyLoginProcessors();
                return;
            case 1:
            default:
                IUserProfileModel userProfileModel = (IUserProfileModel) obj;
                ArrayList<ILoginProcessor> processors = loginRepository.loginProcessors;
                if (processors == null || processors.isEmpty()) {
                    return;
                }
                int size = processors.size();
                for (int i = 0; i < size; i++) {
                    ILoginProcessor processor = processors.get(i);
                    if (ObjectUtils.isNotEmpty(processor)) {
                        // Each processor runs in its own try block, so one that throws a
                        // RuntimeException is logged and the rest still run.
                        try {
                            processor.onPostLogin(userProfileModel);
                        } catch (RuntimeException e) {
                            XLog.e("[LOGIN] post-login processor failed", e);
                        }
                    }
                }
                return;
            case 2:
                loginRepository.notifyLoginProcessors();
                return;
        }
    }

    @Override // io.reactivex.rxjava3.functions.Function
    public final Object apply(Object obj) {
        // The mode is not read here, so every instance behaves the same as a function.
        LoginRepository loginRepository = this.repository;
        IUserProfileModel userProfileModel = (IUserProfileModel) obj;
        ArrayList<ILoginProcessor> processors = loginRepository.loginProcessors;
        if (processors == null || processors.size() == 0) {
            return Observable.just(userProfileModel);
        }
        ArrayList list = new ArrayList();
        int size = processors.size();
        for (int i = 0; i < size; i++) {
            ILoginProcessor processor = processors.get(i);
            if (processor != null) {
                // Every processor receives the original profile, not the output of the processor
                // before it.
                Observable<IUserProfileModel> observable = processor.process(userProfileModel);
                if (ObjectUtils.isNotEmpty(observable)) {
                    list.add(observable);
                }
            }
        }
        if (list.isEmpty()) {
            return Observable.just(userProfileModel);
        }
        // Concat subscribes to each source only after the previous one completes, in priority
        // order, and forwards every item, so downstream can see several profiles. When no
        // processor returns a non-empty source, the profile passes through unchanged.
        return Observable.concat(list);
    }
}
