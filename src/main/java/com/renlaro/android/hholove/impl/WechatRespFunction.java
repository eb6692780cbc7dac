package com.renlaro.android.hholove.impl;

import com.renlaro.android.common.login.api.WechatLoginResult;
import com.renlaro.android.commonbase.exception.RxException;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Function;

/**
 * Mode 0 turns a WeChat sign-in response into a login result (the same case as P2PLogMapper mode
 * 0, which does not build yet).
 */
public final class WechatRespFunction implements Function<Object, Object> {
    public final int mode;

    public WechatRespFunction(int mode) {
        this.mode = mode;
    }

    @Override
    public Object apply(Object obj) {
        SendAuth.Resp resp = (SendAuth.Resp) obj;
        // Only a successful response (errCode 0) of type 1 yields a login result; anything else
        // becomes an error whose code is the numeric errCode, for example "-2".
        if (resp.errCode == 0 && resp.getType() == 1) {
            WechatLoginResult result = new WechatLoginResult();
            result.openId = resp.openId;
            result.code = resp.code;
            result.country = resp.country;
            return Observable.just(result);
        }
        return Observable.error(new RxException(String.valueOf(resp.errCode), ""));
    }
}
