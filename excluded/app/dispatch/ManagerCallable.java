/*
 * Captures a cache relation manager with an int, a string and a second int, and run() forwards
 * them in that order to one of two static manager methods. Kind 0 picks g, any other kind picks e,
 * and the result is returned unchanged.
 */
package app.dispatch;

import com.calverex.sdk.device.cache.SmartCacheRelationManager;

public final class ManagerCallable implements SmartCacheRelationManager.bdpdqbp {

    public final SmartCacheRelationManager manager;
    public final int intArg;
    public final String stringArg;
    public final int secondIntArg;
    // selects which manager call run() makes
    public final int kind;

    /**
     * Kind is the last argument.
     */
    public ManagerCallable(SmartCacheRelationManager smartCacheRelationManager, int i, String str, int i2, int i3) {
        this.kind = i3;
        this.manager = smartCacheRelationManager;
        this.intArg = i;
        this.stringArg = str;
        this.secondIntArg = i2;
    }

    @Override // com.calverex.sdk.device.cache.SmartCacheRelationManager.bdpdqbp
    public final Object run() {
        switch (this.kind) {
            case 0:
                return SmartCacheRelationManager.g(this.manager, this.intArg, this.stringArg, this.secondIntArg);
            default:
                return SmartCacheRelationManager.e(this.manager, this.intArg, this.stringArg, this.secondIntArg);
        }
    }
}
