package com.calverex.smart.camera.ipccamerasdk.http;

/**
 * HTTP proxy a camera may be given for its cloud calls; the app sets none.
 */
public interface IHttpProxy {
}
