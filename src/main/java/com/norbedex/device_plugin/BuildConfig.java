package com.norbedex.device_plugin;

public final class BuildConfig {
}
