package com.renlaro.android.commonbase.util;

/**
 * 图片相关
 */
public class CommonImageUtils {

}
