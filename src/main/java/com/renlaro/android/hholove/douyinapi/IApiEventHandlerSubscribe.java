package com.renlaro.android.hholove.douyinapi;

import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;

/**
 * Holds the share call waiting for DouYin's answer: each subscription (one per "douyin" share)
 * replaces the emitter that the DouYin event handler answers on.
 */
public class IApiEventHandlerSubscribe implements ObservableOnSubscribe<Object> {

    /**
     * Only the latest subscriber is answered. An earlier share still waiting gets nothing more.
     */
    public ObservableEmitter<Object> emitter;

    @Override
    public void subscribe(ObservableEmitter<Object> emitter) {
        this.emitter = emitter;
    }
}
