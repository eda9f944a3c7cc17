/* Stand-in for OkGo's cache modes (com.lzy.okgo): the one this app uses. */
package com.lzy.okgo.cache;

public enum CacheMode {
    NO_CACHE
}
