package com.renlaro.android.common.startup.api;

public final class BuildConfig {}
