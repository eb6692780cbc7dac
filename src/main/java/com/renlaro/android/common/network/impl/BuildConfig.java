package com.renlaro.android.common.network.impl;

public final class BuildConfig {}
