/*
 * A MutableLiveData that hands each value passed to setValue to observers at most once. setValue
 * raises a shared pending flag. Each observer registered through observe is wrapped so it forwards
 * a change only if it can clear that flag atomically.
 */
package com.renlaro.android.commonbase.livedata;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.concurrent.atomic.AtomicBoolean;

public class SingleLiveEvent<T> extends MutableLiveData<T> {

    /**
     * One flag for all observers: with several registered, only the first wrapper to run after a
     * setValue passes the value on.
     */
    public final AtomicBoolean pending = new AtomicBoolean(false);

    @SuppressWarnings("NullableProblems")
    @MainThread
    @Override
    public final void observe(@NonNull LifecycleOwner owner, @NonNull final Observer<? super T> observer) {
        super.observe(owner, new Observer<T>() {
            @Override
            public void onChanged(@Nullable T t) {
                // Checking and clearing happen as one atomic step, so a repeated delivery of the
                // same value, such as to a newly added observer, is dropped.
                if (pending.compareAndSet(true, false)) {
                    observer.onChanged(t);
                }
            }
        });
    }

    @MainThread
    @Override
    public final void setValue(T value) {
        // Raised before super.setValue, because that call dispatches to active observers, which
        // then clear the flag.
        pending.set(true);
        super.setValue(value);
    }
}
