// Stand-in for the Aliyun (EMAS) tbrest reporting SDK (not served): its Base64 helper, used by the
// crash reporter's EncryUtils.
package com.alibaba.sdk.android.tbrest.utils;

public class Base64 {

    public static String encodeBase64String(byte[] binaryData) {
        if (binaryData == null) {
            return null;
        }
        return java.util.Base64.getEncoder().encodeToString(binaryData);
    }
}
