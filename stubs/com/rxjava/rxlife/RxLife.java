// Stand-in for RxLife (com.github.liujingxing.rxlife, not served by the Maven registry): binds an
// Rx stream to a lifecycle so that it is disposed when the owner is destroyed. Only the
// Observable side the app uses.
package com.rxjava.rxlife;

import androidx.lifecycle.LifecycleOwner;

public final class RxLife {
    private RxLife() {
    }

    /**
     * For Observable.to(...): the stream is disposed at the owner's ON_DESTROY.
     */
    public static <T> RxConverter<T> to(LifecycleOwner owner) {
        return new RxConverter<>(owner.getLifecycle());
    }
}
