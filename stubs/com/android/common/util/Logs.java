/*
 * Stand-in for the maker's com.android.common utility library, which is not served: logging.
 */
package com.android.common.util;

import android.util.Log;

public class Logs {

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
