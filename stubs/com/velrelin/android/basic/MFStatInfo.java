/*
 * Stand-in for the maker's statistics SDK (com.velrelin.android.basic), which is not served:
 * the facts that Mofang.init records.
 */
package com.velrelin.android.basic;

import java.util.concurrent.ConcurrentHashMap;

public class MFStatInfo {

    private static final ConcurrentHashMap<String, String> INFO = new ConcurrentHashMap<String, String>();

    static void put(String key, String value) {
        INFO.put(key, value == null ? "" : value);
    }

    public static String getString(String key, String defaultValue) {
        String value = INFO.get(key);
        return value == null ? defaultValue : value;
    }
}
