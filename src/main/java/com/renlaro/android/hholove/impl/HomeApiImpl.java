package com.renlaro.android.hholove.impl;

/**
 * The bound home facade (its home model comes with the home and devices part).
 */
public class HomeApiImpl extends HomeApi {

    public com.renlaro.android.hholove.douyinapi.IApiEventHandlerSubscribe apiEventHandlerSubscribe;
}
