package com.renlaro.android.commonbase.util;

/**
 * 颜色相关
 */
public class CommonColorUtils {

}
