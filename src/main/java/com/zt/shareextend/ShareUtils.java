/*
 * Declares a package-private, stateless class whose only member is an empty public constructor.
 */
package com.zt.shareextend;

class ShareUtils {
    public ShareUtils() {}
}
