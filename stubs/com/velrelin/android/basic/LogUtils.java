/*
 * Stand-in for the maker's SDK logging (com.velrelin.android.basic), which is not served.
 */
package com.velrelin.android.basic;

import android.util.Log;

public class LogUtils {

    public static void writeLog(String message) {
        Log.i("velrelin", String.valueOf(message));
    }
}
