/*
 * Routes asynchronous results from RxJava and Google Play services tasks back to bridge callers
 * through one shared class. As an Rx Consumer, accept uses callbackType to pick a static handler
 * on AccountApi, HHOOssApi or ShareApi, and casts the emitted object to the type that handler
 * expects. As a task listener, onSuccess and onFailure ignore callbackType and always go to the
 * AIApi module availability handlers.
 */
package com.renlaro.android.hholove.bridge;

import com.google.android.gms.common.moduleinstall.ModuleAvailabilityResponse;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.renlaro.android.common.login.api.IUserProfileModel;
import com.renlaro.android.hholove.bridge.core.IHybridResult;

import io.reactivex.rxjava3.functions.Consumer;

import org.json.JSONObject;

public final class BridgeCallback implements OnSuccessListener, OnFailureListener, Consumer {

    public final int callbackType;
    public final IHybridResult result;

    public BridgeCallback(IHybridResult result, int callbackType) {
        this.callbackType = callbackType;
        this.result = result;
    }

    @Override
    public void accept(Object o) {
        // Codes 3 and 5 carry errors for the boolean and profile calls, so their object must be a
        // Throwable. Each code has to be paired with a stream of the matching type, or the cast
        // fails at run time.
        switch (callbackType) {
            case 2:
                AccountApi.deliverBooleanResult(result, (Boolean) o);
                break;
            case 3:
                AccountApi.deliverBooleanError(result, (Throwable) o);
                break;
            case 4:
                AccountApi.deliverUserProfile(result, (IUserProfileModel) o);
                break;
            case 5:
                AccountApi.deliverUserProfileError(result, (Throwable) o);
                break;
            case 6:
                HHOOssApi.deliverUploadResult(result, (JSONObject) o);
                break;
            case 7:
                HHOOssApi.deliverDownloadResult(result, (JSONObject) o);
                break;
            case 8:
                HHOOssApi.deliverDeleteResult(result, (JSONObject) o);
                break;
            case 9:
                ShareApi.onSuccessResult(result, o);
                break;
            // Every code not listed above, including 0 and 1, lands here and is treated as a share
            // error, so the object must be a Throwable.
            default:
                ShareApi.onErrorResult(result, (Throwable) o);
                break;
        }
    }

    @Override
    public void onFailure(Exception e) {
        AIApi.onModuleCheckFailure(result, e);
    }

    @Override
    public void onSuccess(Object o) {
        AIApi.onModuleAvailabilityResult(result, (ModuleAvailabilityResponse) o);
    }
}
