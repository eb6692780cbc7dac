package com.calverex.smart.call.module.business

import com.alibaba.fastjson.JSONObject
import com.calverex.smart.android.network.Business
import com.calverex.smart.android.network.http.BusinessResponse
import com.calverex.smart.home.sdk.callback.IThingResultCallback

/**
 * Decorate the BusinessResponse result to expose the two-way call ability
 * @constructor
 *
 * @param callback 结果回调
 */
internal class TwoWayCallAbilityListener(private val callback: IThingResultCallback<Boolean>?) :
    Business.ResultListener<JSONObject> {
    /**
     * On failure
     *
     * @param bizResponse 业务响应
     * @param bizResult 业务结果
     * @param apiName API名称
     */
    override fun onFailure(
        bizResponse: BusinessResponse?,
        bizResult: JSONObject?,
        apiName: String?
    ) {
        // With no callback the failure is dropped. The error code and message may be null when
        // there is no response.
        callback ?: return
        callback.onError(bizResponse?.errorCode, bizResponse?.errorMsg)
    }

    /**
     * On success
     *
     * @param bizResponse 业务响应
     * @param bizResult 业务结果
     * @param apiName API名称
     */
    override fun onSuccess(
        bizResponse: BusinessResponse?,
        bizResult: JSONObject?,
        apiName: String?
    ) {
        // This is null when bizResult is null or has no "enable" key. A non-Boolean value throws
        // ClassCastException, even when there is no callback.
        val enable = bizResult?.get("enable") as Boolean?
        callback ?: return
        // A null enable is passed through as is, so callers must handle null as well as true and
        // false.
        callback.onSuccess(enable)
    }

}
