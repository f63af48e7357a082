/*
 * Stand-in for the maker's push SDK helpers (com.velrelin.android.basic), which are not served:
 * SharedPreferences reads and writes.
 */
package com.velrelin.android.basic.notification;

import android.content.Context;

public class MFPreferencesUtils {

    public static String getPreference(Context context, String fileName, String key, String defaultValue) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    public static void setPreferences(Context context, String fileName, String key, String value) {
        context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    public static void setPreferences(Context context, String fileName, String key, long value) {
        context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().putLong(key, value).commit();
    }
}
