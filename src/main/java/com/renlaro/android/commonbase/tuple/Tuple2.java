package com.renlaro.android.commonbase.tuple;

import com.calverex.smart.home.sdk.bean.ConfigProductInfoBean;

/**
 * The second slot is typed as ConfigProductInfoBean, not as T1.
 */
public class Tuple2<T0, T1> {
    public T0 a;
    public ConfigProductInfoBean b;

    public Tuple2() {
        throw null;
    }

    /**
     * a and b both start null with this constructor.
     */
    public Tuple2(int i) {
    }
}
