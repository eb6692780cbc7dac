// Stand-in for Media3's OverlaySettings (media3-effect is not served): only the defaults, where the
// overlay covers the whole frame at full opacity.
package androidx.media3.effect;

public final class OverlaySettings {

    private OverlaySettings() {
    }

    public static final class Builder {
        public OverlaySettings build() {
            return new OverlaySettings();
        }
    }
}
