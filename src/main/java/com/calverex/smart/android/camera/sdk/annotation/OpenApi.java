package com.calverex.smart.android.camera.sdk.annotation;

import java.lang.annotation.Documented;

/**
 * Marks a member of the camera SDK's public API.
 */
@Documented
public @interface OpenApi {
}
