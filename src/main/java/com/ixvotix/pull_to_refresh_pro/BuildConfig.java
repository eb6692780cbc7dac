package com.ixvotix.pull_to_refresh_pro;

public final class BuildConfig {
}
