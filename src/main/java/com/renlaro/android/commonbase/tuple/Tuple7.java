package com.renlaro.android.commonbase.tuple;

/**
 * A generic class with seven type parameters and no members.
 */
public class Tuple7<T0, T1, T2, T3, T4, T5, T6> {
}
