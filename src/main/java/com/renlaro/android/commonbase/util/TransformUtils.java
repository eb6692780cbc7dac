package com.renlaro.android.commonbase.util;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.ObservableTransformer;
import io.reactivex.rxjava3.core.SingleTransformer;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * Runs the upstream on the io scheduler and delivers its results on the main thread.
 */
public final class TransformUtils {
    private TransformUtils() {
    }

    public static <T> ObservableTransformer<T, T> observableTransformer() {
        // Only the first subscribeOn in a chain takes effect, so an upstream that set its own
        // scheduler keeps it; observeOn moves everything after it to the main thread.
        return upstream -> upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public static <T> SingleTransformer<T, T> singleTransformer() {
        // The same scheduling for a Single.
        return upstream -> upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
