package com.google.android.gms.internal.mlkit_common;

import com.elvishew.xlog.XLog;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.functions.Predicate;

/**
 * Small steps of the WeChat sign-in stream, picked by kind: 28 keeps only sign-in responses, 29
 * casts a response to one; kind 27 logs an error of the camera preview's follow-up timer.
 */
public final class a_2 implements Predicate<Object>, Function<Object, Object>, Consumer<Object> {
    public final int kind;

    public a_2(int kind) {
        this.kind = kind;
    }

    @Override
    public boolean test(Object value) {
        return value instanceof SendAuth.Resp;
    }

    @Override
    public Object apply(Object value) {
        return (SendAuth.Resp) (BaseResp) value;
    }

    @Override
    public void accept(Object error) {
        XLog.e("HHOP2P:preview timer error " + error);
    }
}
