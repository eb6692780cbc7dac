package com.renlaro.android.common.startup.impl;

public final class BuildConfig {}
