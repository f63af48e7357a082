/*
 * Stand-in for the maker's sign-in and share SDK (com.velrelin.android.develop.sns), which is
 * not served: the network check.
 */
package com.velrelin.android.develop.sns;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class MFSnsHttpUtil {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No ConnectivityManager counts as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
