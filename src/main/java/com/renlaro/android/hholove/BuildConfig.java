package com.renlaro.android.hholove;

public final class BuildConfig {
}
