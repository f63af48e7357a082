/*
 * Stand-in for the maker's statistics SDK (com.velrelin.android.basic), which is not served:
 * page load timing, logged only.
 */
package com.velrelin.android.basic;

import android.content.Context;
import android.util.Log;

public class MFNetSpeedMonitor {

    private static boolean enabled;

    public static void setMonitorEnable(boolean enable) {
        enabled = enable;
    }

    public static void start(Context context, String url) {
        if (enabled) {
            Log.d("MFNetSpeedMonitor", "start " + url);
        }
    }

    public static void webViewEnd(Context context, String url, int status) {
        if (enabled) {
            Log.d("MFNetSpeedMonitor", "end " + url + " " + status);
        }
    }
}
