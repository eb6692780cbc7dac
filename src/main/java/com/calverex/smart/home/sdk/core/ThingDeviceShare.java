/*
 * Each method builds version 1.0 ApiParams for one share API, posts its arguments, and sends them
 * on this instance's Business. SdkListeners.value or result turns the answer into the caller's
 * callback.
 */
package com.calverex.smart.home.sdk.core;

import com.calverex.smart.android.base.ApiParams;
import com.calverex.smart.android.network.Business;
import com.calverex.smart.home.sdk.bean.SharedUserInfoBean;
import com.calverex.smart.home.sdk.callback.IThingResultCallback;
import com.calverex.smart.sdk.api.IResultCallback;

import java.util.ArrayList;

/**
 * Sharing single devices with other accounts: invite, accept, list, and end a share from either
 * side.
 */
public class ThingDeviceShare {
    private final Business business = new Business();

    public void queryDevShareUserList(String devId, IThingResultCallback<ArrayList<SharedUserInfoBean>> callback) {
        ApiParams params = new ApiParams(ThingApis.SHARE_USER_LIST, "1.0");
        params.putPostData("devId", devId);
        // The answer is parsed as a list of SharedUserInfoBean.
        business.asyncArrayList(params, SharedUserInfoBean.class, SdkListeners.value(callback));
    }

    /**
     * Answers the share id the invitee confirms with.
     */
    public void inviteShare(String devId, String userAccount, String countryCode, IThingResultCallback<Integer> callback) {
        ApiParams params = new ApiParams(ThingApis.SHARE_INVITE, "1.0");
        params.putPostData("devId", devId);
        params.putPostData("userAccount", userAccount);
        params.putPostData("countryCode", countryCode);
        // The answer is parsed as an Integer, which reaches the callback as the share id.
        business.asyncRequest(params, Integer.class, SdkListeners.value(callback));
    }

    public void confirmShareInviteShare(int shareId, IResultCallback callback) {
        ApiParams params = new ApiParams(ThingApis.SHARE_INVITE_CONFIRM, "1.0");
        // shareId is the value inviteShare answered.
        params.putPostData("shareId", shareId);
        business.asyncRequestBoolean(params, SdkListeners.result(callback));
    }

    public void removeReceivedDevShare(String devId, IResultCallback callback) {
        ApiParams params = new ApiParams(ThingApis.SHARE_RECEIVED_REMOVE, "1.0");
        // Only devId is sent; no member id is posted.
        params.putPostData("devId", devId);
        business.asyncRequestBoolean(params, SdkListeners.result(callback));
    }

    public void disableDevShare(String devId, long memberId, IResultCallback callback) {
        ApiParams params = new ApiParams(ThingApis.SHARE_DISABLE, "1.0");
        params.putPostData("devId", devId);
        // memberId is posted alongside devId, naming which member's share is disabled.
        params.putPostData("memberId", memberId);
        business.asyncRequestBoolean(params, SdkListeners.result(callback));
    }
}
