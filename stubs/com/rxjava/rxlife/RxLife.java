// Stand-in for RxLife (com.github.liujingxing.rxlife:rxlife-rxjava3, not served by Maven Central):
// ties an Rx subscription to a LifecycleOwner so it is disposed when the owner is destroyed.
package com.rxjava.rxlife;

import androidx.lifecycle.LifecycleOwner;

public final class RxLife {
    private RxLife() {
    }

    public static <T> RxConverter<T> to(LifecycleOwner owner) {
        return new RxConverter<>(owner);
    }
}
