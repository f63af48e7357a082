/*
 * Stand-in for the maker's com.android.common utility library, which is not served:
 * facts about this app and others, from the PackageManager and ActivityManager.
 */
package com.android.common.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.List;

public class AppUtils {

    private static final String PREFS = "app_utils";

    /** True on the first call after install; every later call returns false. */
    public static boolean isFirstIn(Context context) {
        boolean first = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean("first_in", true);
        if (first) {
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean("first_in", false).commit();
        }
        return first;
    }

    public static String getAppKey(Context context) {
        return context.getPackageName();
    }

    private static ActivityManager.RunningTaskInfo ownTask(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(10);
        if (tasks != null) {
            for (ActivityManager.RunningTaskInfo task : tasks) {
                if (task.baseActivity != null && context.getPackageName().equals(task.baseActivity.getPackageName())) {
                    return task;
                }
            }
        }
        return null;
    }

    /** The number of activities in this app's task. */
    public static int getCurrentActivity(Context context) {
        ActivityManager.RunningTaskInfo task = ownTask(context);
        return task == null ? 0 : task.numActivities;
    }

    /** The class name of the activity on top of this app's task, or null. */
    public static String getTopActivity(Context context) {
        ActivityManager.RunningTaskInfo task = ownTask(context);
        return task == null || task.topActivity == null ? null : task.topActivity.getClassName();
    }

    public static boolean isRunning(Context context) {
        return ownTask(context) != null;
    }

    public static boolean isExistApp(Context context, String packageName) {
        if (packageName == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isCurrentAppPackage(Context context, String packageName) {
        return context.getPackageName().equals(packageName);
    }

    public static void startApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
