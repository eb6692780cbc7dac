package androidx.camera.camera2.interop;

import androidx.camera.core.impl.Config;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for CameraX (androidx.camera:camera-core/camera2/lifecycle, not served by the Maven registry here): Camera2 capture-request options; the Builder's a copies one matched option from a
 * config into the builder.
 */
public final class CaptureRequestOptions {
    public static final class Builder {
        final Map<Config.Option<?>, Object> options = new LinkedHashMap<>();

        public static boolean a(Builder builder, Config config, Config.Option<?> option) {
            builder.options.put(option, config.retrieveOption(option));
            return true;
        }
    }
}
