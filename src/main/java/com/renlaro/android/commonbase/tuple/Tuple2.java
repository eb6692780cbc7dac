package com.renlaro.android.commonbase.tuple;

/**
 * A pair of values, read and written through a and b.
 */
public class Tuple2<T0, T1> {
    public T0 a;
    public T1 b;

    public Tuple2() {
    }

    /**
     * a and b both start null with this constructor.
     */
    public Tuple2(int i) {
    }
}
