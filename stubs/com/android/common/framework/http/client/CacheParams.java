/*
 * Stand-in for the maker's com.android.common http library, which is not served:
 * how a GET uses the response cache of CacheManager.
 */
package com.android.common.framework.http.client;

public class CacheParams {

    /** 1: the app's internal cache, 2: its external cache. */
    final int type;
    /** How long a stored answer stays fresh. */
    final long expireSeconds;
    /** True asks the network even when a fresh answer is stored. */
    final boolean refresh;

    public CacheParams(int type, long expireSeconds, boolean refresh) {
        this.type = type;
        this.expireSeconds = expireSeconds;
        this.refresh = refresh;
    }

    public CacheParams(int type, boolean refresh) {
        this(type, 3600, refresh);
    }
}
