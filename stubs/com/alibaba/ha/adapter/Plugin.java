// Stand-in for the Alibaba (EMAS) crash reporter adapter (not served): the plugins it can start.
package com.alibaba.ha.adapter;

public enum Plugin {
    crashreporter
}
