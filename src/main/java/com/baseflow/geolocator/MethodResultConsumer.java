package com.baseflow.geolocator;

import com.renlaro.android.common.login.api.WechatLoginResult;
import com.renlaro.android.commonbase.exception.RxException;

import io.flutter.plugin.common.MethodChannel;
import io.reactivex.rxjava3.functions.Consumer;

import org.json.JSONObject;

/**
 * Answers a method-channel result from an Rx stream; kind picks the answer: 6 replies the WeChat
 * sign-in result, 20 replies the emitted value (the device order taken), 7, 8, 21 and 22 reply an
 * error.
 */
public final class MethodResultConsumer implements Consumer<Object> {
    public final MethodChannel.Result result;
    public final int kind;

    public MethodResultConsumer(MethodChannel.Result result, int kind) {
        this.result = result;
        this.kind = kind;
    }

    @Override
    public void accept(Object value) throws Exception {
        // Only 6 and 20 are matched. Every other kind takes the error path and needs a Throwable
        // as its value.
        switch (kind) {
            case 6: {
                WechatLoginResult login = (WechatLoginResult) value;
                JSONObject json = new JSONObject();
                // JSONObject.put removes the key for a null value, so null login fields are
                // missing from the reply.
                json.put("code", login.code);
                json.put("openId", login.openId);
                json.put("country", login.country);
                result.success(json);
                return;
            }
            case 20:
                result.success(value);
                return;
            default: {
                // An RxException carries its own code; any other failure is reported as "-1".
                Throwable error = (Throwable) value;
                String code = error instanceof RxException && ((RxException) error).getCode() != null
                        ? ((RxException) error).getCode() : "-1";
                // getMessage() may be null, and the error reply then carries no message.
                result.error(code, error.getMessage(), null);
            }
        }
    }
}
