/*
 * Retrofit POST endpoints, each returning a Completable that only signals success or failure: Tuya
 * uid update, and push token update or removal.
 */
package com.renlaro.android.hholove.impl.request;

import com.renlaro.android.hholove.impl.AccountRegionRoute;

import io.reactivex.rxjava3.core.Completable;

import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Tag;

public interface HomeHttpService {
    /**
     * Tuya UserId update
     */
    @POST("/user/v2/updateTuyaUid")
    Completable updateTuyaUid(@Tag AccountRegionRoute.AccountSnapshot accountSnapshot, @Body TuyaRequest tuyaRequest);

    /**
     * With no leading slash, Retrofit resolves this path against the base URL's path, not its host
     * root.
     */
    @POST("push/v1/tuya/user/token/update")
    Completable updateToken(@Body TokenRequest request);

    @POST("push/v1/tuya/user/token/remove")
    Completable removeToken(@Body TokenRequest request);
}
