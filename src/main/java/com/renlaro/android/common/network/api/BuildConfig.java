package com.renlaro.android.common.network.api;

public final class BuildConfig {}
