// Stand-in for RxLife's converter (see RxLife).
package com.rxjava.rxlife;

import androidx.lifecycle.Lifecycle;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableConverter;

public final class RxConverter<T> implements ObservableConverter<T, ObservableLife<T>> {
    private final Lifecycle lifecycle;

    RxConverter(Lifecycle lifecycle) {
        this.lifecycle = lifecycle;
    }

    @Override
    public ObservableLife<T> apply(Observable<T> upstream) {
        return new ObservableLife<>(upstream, lifecycle);
    }
}
