/*
 * Captures a cache relation manager, an int, a string, a second int and an extra object, and run()
 * forwards all five, in that order, to a static manager method that kind picks. The extra object
 * is cast by kind: a String array for kinds 0 and 1, a LinkedHashSet for any other kind, so its
 * type must agree with kind or a ClassCastException follows. The manager method's result is
 * returned unchanged.
 */
package app.dispatch;

import com.calverex.sdk.device.cache.SmartCacheRelationManager;

import java.util.LinkedHashSet;

public final class ManagerRunnable implements SmartCacheRelationManager.bdpdqbp {

    public final SmartCacheRelationManager manager;
    public final int intArg;
    public final String stringArg;
    public final int secondIntArg;
    public final Object extraArg;
    // selects which manager call run() makes
    public final int kind;

    /**
     * Kind comes last, after the extra object whose type it must match.
     */
    public ManagerRunnable(SmartCacheRelationManager smartCacheRelationManager, int i, String str, int i2, Object obj, int i3) {
        this.kind = i3;
        this.manager = smartCacheRelationManager;
        this.intArg = i;
        this.stringArg = str;
        this.secondIntArg = i2;
        this.extraArg = obj;
    }

    @Override // com.calverex.sdk.device.cache.SmartCacheRelationManager.bdpdqbp
    public final Object run() {
        switch (this.kind) {
            case 0:
                String[] strArr = (String[]) this.extraArg;
                return SmartCacheRelationManager.d(this.manager, this.intArg, this.stringArg, this.secondIntArg, strArr);
            case 1:
                String[] strArr2 = (String[]) this.extraArg;
                return SmartCacheRelationManager.a(this.manager, this.intArg, this.stringArg, this.secondIntArg, strArr2);
            // Covers every kind except 0 and 1, including negative values.
            default:
                LinkedHashSet linkedHashSet = (LinkedHashSet) this.extraArg;
                return SmartCacheRelationManager.f(this.manager, this.intArg, this.stringArg, this.secondIntArg, linkedHashSet);
        }
    }
}
