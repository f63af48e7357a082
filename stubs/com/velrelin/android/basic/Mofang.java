/*
 * Stand-in for the maker's statistics and crash SDK (com.velrelin.android.basic), which is not
 * served. Events and page views are logged, not sent; the device id is real and stable.
 */
package com.velrelin.android.basic;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.UUID;

public class Mofang {

    private static final String TAG = "Mofang";

    public static void init(Context context) {
        try {
            MFStatInfo.put("app_ver", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            MFStatInfo.put("app_ver", "");
        }
        MFStatInfo.put("dev_id", getDevId(context));
    }

    /** An id made once per install and kept in the SDK's preferences. */
    public static String getDevId(Context context) {
        android.content.SharedPreferences prefs = context.getSharedPreferences("mofang", Context.MODE_PRIVATE);
        String id = prefs.getString("dev_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("dev_id", id).commit();
        }
        return id;
    }

    public static void enableCrashCollector(Context context) {
    }

    public static void onEvent(Context context, String eventId, String label) {
        Log.d(TAG, "event " + eventId + " " + label);
    }

    public static void onResume(Activity activity, String pageName) {
        Log.d(TAG, "page " + pageName);
    }

    public static void onPause(Activity activity) {
    }

    public static void onNotificationReceive(Context context, String messageId) {
        Log.d(TAG, "notification received " + messageId);
    }

    public static void onNotificationClick(Context context, String messageId) {
        Log.d(TAG, "notification opened " + messageId);
    }
}
