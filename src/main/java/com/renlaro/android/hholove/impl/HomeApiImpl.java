package com.renlaro.android.hholove.impl;

import com.renlaro.android.hholove.impl.model.HomeModel;

/**
 * The bound home facade: one home model for the app's life.
 */
public class HomeApiImpl extends HomeApi {

    /**
     * Read by DouYinEntryActivity; null means no share is waiting.
     */
    public com.renlaro.android.hholove.douyinapi.IApiEventHandlerSubscribe apiEventHandlerSubscribe;
    public final HomeModel homeModel = new HomeModel();

    @Override
    public IHomeModel getHomeModel() {
        return homeModel;
    }
}
