package androidx.camera.core.impl;

/**
 * Stand-in for CameraX (androidx.camera:camera-core/camera2/lifecycle, not served by the Maven registry here): a set of options keyed by Option; an OptionMatcher visits options one by one.
 */
public interface Config {
    <T> T retrieveOption(Option<T> option);

    final class Option<T> {
        public final String id;

        public Option(String id) {
            this.id = id;
        }
    }

    interface OptionMatcher {
        boolean onOptionMatched(Option<?> option);
    }
}
