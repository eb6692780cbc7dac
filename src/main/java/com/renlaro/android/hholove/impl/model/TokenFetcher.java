/*
 * Observable source that requests a pairing activator token for the given home id from the home
 * SDK each time it is subscribed. ActivatorTokenCallback receives the result along with the home
 * id.
 */
package com.renlaro.android.hholove.impl.model;

import com.calverex.smart.home.sdk.ThingHomeSdk;
import com.calverex.smart.home.sdk.api.IThingDeviceActivator;

import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;

public final class TokenFetcher implements ObservableOnSubscribe {
    public final long homeId;

    /**
     * Only the home id is kept; the model argument is not stored.
     */
    public TokenFetcher(AddDeviceModel model, long homeId) {
        this.homeId = homeId;
    }

    @Override
    public final void subscribe(ObservableEmitter emitter) {
        IThingDeviceActivator activator = ThingHomeSdk.getActivatorInstance();
        long homeId = this.homeId;
        activator.getActivatorToken(homeId, new ActivatorTokenCallback(emitter, homeId));
    }
}
