// Stand-in for the DouYin open SDK (not served): its open API factory, under the (obfuscated) name
// the app's inlined SDK start uses; only the member called: a, the settings the factory makes its
// APIs from.
package com.bytedance.sdk.open.douyin;

public class a_2 {
    public static DouYinOpenConfig a;
}
