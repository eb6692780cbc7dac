/*
 * Holds static helpers that build a log line from a prefix and parts and send it to one logger,
 * plus a mode-driven object that plugs into RxJava and the logger. As a Function, mode 0 turns a
 * SendAuth.Resp into a one-item Observable of WechatLoginResult or an error Observable, and every
 * other mode turns a file path into a deferred gallery save. As an ILogInterception it forwards to
 * XLog, and as a Consumer it logs an error message. The static helpers do not depend on mode.
 */
package com.renlaro.android.hholove.impl;

import com.elvishew.xlog.XLog;
import com.renlaro.android.common.login.api.WechatLoginResult;
import com.renlaro.android.commonbase.exception.RxException;
import com.huawei.hms.support.log.HMSLog;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.utils.Log;
import com.calverex.bouncycastle.asn1.ASN1ObjectIdentifier;
import com.calverex.sdk.ble.utils.BLog;
import com.calverex.sdk.bluetooth.bdqpddb;
import com.calverex.sdk.bluetooth.ddpbpdd;
import com.calverex.sdk.bluetooth.pqbqppq;
import com.calverex.smart.android.common.utils.L;
import com.calverex.smart.android.common.utils.log.ILogInterception;
import com.calverex.smart.p2p.P2PUtils;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.functions.Supplier;
import io.reactivex.rxjava3.internal.functions.Functions;
import io.reactivex.rxjava3.internal.operators.observable.ObservableError;

public final class P2PLogMapper implements Function, ILogInterception, Consumer {
    /**
     * This value chooses the branch in apply and accept; log ignores it.
     */
    public final int mode;

    public P2PLogMapper(int mode) {
        this.mode = mode;
    }

    /**
     * Returns the interned instance, so equal identifier strings share one object.
     */
    public static ASN1ObjectIdentifier internOid(String oid) {
        return new ASN1ObjectIdentifier(oid).intern();
    }

    /**
     * Chains the builder calls on a new pqbqppq.bdpdqbp in the order first, second, data, and
     * returns what the last call returns.
     */
    public static pqbqppq.bdpdqbp buildCommand(int first, int second, byte[] data) {
        return new pqbqppq.bdpdqbp().bdpdqbp(first).bppdpdq(second).bdpdqbp(data);
    }

    /**
     * Appends to the caller's builder, so the builder keeps the added text, and returns its whole
     * content, not just the appended part. The next two helpers follow the same rule.
     */
    public static String appendMessage(Exception e, StringBuilder builder) {
        builder.append(e.getMessage());
        return builder.toString();
    }

    public static String appendDescription(Exception e, StringBuilder builder) {
        builder.append(e.toString());
        return builder.toString();
    }

    public static String appendTimestamp(StringBuilder builder) {
        builder.append(System.currentTimeMillis());
        return builder.toString();
    }

    /**
     * Helpers that take a prefix and parts start a fresh StringBuilder from the prefix and append
     * in argument order. The tag is the last parameter but the first logger argument, so
     * hmsLogInfo(3, "n=", "T") logs "n=3" under tag "T".
     */
    public static void hmsLogInfo(int value, String prefix, String tag) {
        HMSLog.i(tag, new StringBuilder(prefix).append(value).toString());
    }

    public static void logError(int value, String prefix, String part1, String part2, String tag) {
        L.e(tag, new StringBuilder(prefix).append(value).append(part1).append(part2).toString());
    }

    /**
     * Helpers that take a StringBuilder append to it in place and log its full content, so reusing
     * one builder across calls repeats earlier text in each line.
     */
    public static void wechatLogError(Exception e, StringBuilder builder, String tag) {
        builder.append(e.getMessage());
        Log.e(tag, builder.toString());
    }

    public static void logInfo(String prefix, String part, String tag) {
        L.i(tag, new StringBuilder(prefix).append(part).toString());
    }

    public static void logDebug(String prefix, String part1, String part2, String tag) {
        L.d(tag, new StringBuilder(prefix).append(part1).append(part2).toString());
    }

    public static void logInfo(String prefix, String part1, String part2, String part3, String tag) {
        L.i(tag, new StringBuilder(prefix).append(part1).append(part2).append(part3).toString());
    }

    public static void logInfo(StringBuilder builder, int value, String tag) {
        builder.append(value);
        L.i(tag, builder.toString());
    }

    public static void logInfo(StringBuilder builder, String part, String tag) {
        builder.append(part);
        L.i(tag, builder.toString());
    }

    public static void logBytes(byte[] data, boolean flag, StringBuilder builder, String tag) {
        builder.append(ddpbpdd.bdpdqbp(data, flag));
        bdqpddb.qddqppb(tag, builder.toString());
    }

    public static void logDebug(int value, String prefix, String tag) {
        L.d(tag, new StringBuilder(prefix).append(value).toString());
    }

    public static void bleLogError(Exception e, StringBuilder builder, String tag) {
        builder.append(e.getMessage());
        BLog.e(tag, builder.toString());
    }

    public static void logError(String prefix, String part, String tag) {
        L.e(tag, new StringBuilder(prefix).append(part).toString());
    }

    public static void logInfo(String prefix, String part1, String part2, String tag) {
        L.i(tag, new StringBuilder(prefix).append(part1).append(part2).toString());
    }

    public static void logDebug(String prefix, String part1, String part2, String part3, String tag) {
        L.d(tag, new StringBuilder(prefix).append(part1).append(part2).append(part3).toString());
    }

    public static void logError(StringBuilder builder, int value, String tag) {
        builder.append(value);
        L.e(tag, builder.toString());
    }

    public static void logDebug(StringBuilder builder, String part, String tag) {
        builder.append(part);
        L.d(tag, builder.toString());
    }

    public static void logInfo(int value, String prefix, String tag) {
        L.i(tag, new StringBuilder(prefix).append(value).toString());
    }

    public static void logDebug(String prefix, String part, String tag) {
        L.d(tag, new StringBuilder(prefix).append(part).toString());
    }

    public static void bleLogInfo(int value, String prefix, String tag) {
        BLog.i(tag, new StringBuilder(prefix).append(value).toString());
    }

    public static void logWarn(String prefix, String part, String tag) {
        L.w(tag, new StringBuilder(prefix).append(part).toString());
    }

    public static void logWarn(String prefix, String part1, String part2, String tag) {
        L.w(tag, new StringBuilder(prefix).append(part1).append(part2).toString());
    }

    /**
     * The P2P trace id: the MD5 hex of the caller's built text, so the same text gives the same id.
     */
    public static String hashTraceId(StringBuilder builder) {
        return P2PUtils.md5(builder.toString());
    }

    @Override
    public Object apply(Object obj) {
        switch (this.mode) {
            case 0:
                // In mode 0 the input must be a SendAuth.Resp; in other modes it must be a String
                // path.
                SendAuth.Resp resp = (SendAuth.Resp) obj;
                Observable observable;
                // Success needs both errCode 0 and type 1; if either check fails, the result is an
                // error Observable.
                if (resp.errCode == 0 && resp.getType() == 1) {
                    WechatLoginResult result = new WechatLoginResult();
                    result.openId = resp.openId;
                    result.code = resp.code;
                    result.country = resp.country;
                    observable = Observable.just(result);
                } else {
                    // The error carries the numeric code as text, so errCode -2 becomes "-2". It
                    // is wrapped in a supplier so ObservableError hands it to each subscriber.
                    Supplier supplier = Functions.justSupplier(new RxException(String.valueOf(resp.errCode), ""));
                    observable = new ObservableError<>(supplier);
                }
                return observable;
            case 2:
                // Observable.create defers the save until subscription, so applying the function
                // does no file work. Mode 2 builds the saver in mode 0, and every other mode
                // builds it in mode 1.
                return Observable.create(new GalleryImageSaver((String) obj, 0));
            default:
                return Observable.create(new GalleryImageSaver((String) obj, 1));
        }
    }

    @Override
    public void log(int level, String tag, String message) {
        // The level passes through unchanged, and the tag is joined to the message with a colon,
        // so "P2P" and "ok" give "P2P:ok".
        XLog.log(level, tag + ":" + message);
    }

    @Override
    public void accept(Object obj) {
        // Every mode logs the same warning with the throwable's message. A non-Throwable argument
        // fails the cast with ClassCastException.
        switch (this.mode) {
            case 4:
                XLog.w("HHOP2P:disconnectStalePreview:onError " + ((Throwable) obj).getMessage());
                return;
            default:
                XLog.w("HHOP2P:disconnectStalePreview:onError " + ((Throwable) obj).getMessage());
                return;
        }
    }
}
