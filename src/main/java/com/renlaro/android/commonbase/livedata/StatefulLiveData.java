/*
 * Extends MutableLiveData with an extra type parameter S, adding no fields or methods of its own.
 */
package com.renlaro.android.commonbase.livedata;

import androidx.lifecycle.MutableLiveData;

public class StatefulLiveData<T, S> extends MutableLiveData<T> {

    public StatefulLiveData() {
        new MutableLiveData<S>();
    }
}
