package com.renlaro.android.commonbase.util;

/**
 * 数学相关
 */
public class CommonMathUtils {

}
