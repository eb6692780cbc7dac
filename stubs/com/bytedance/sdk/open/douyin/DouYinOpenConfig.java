// Stand-in for the DouYin open SDK (not served): the open API settings (a: the client key).
package com.bytedance.sdk.open.douyin;

public class DouYinOpenConfig {
    public String a;
}
