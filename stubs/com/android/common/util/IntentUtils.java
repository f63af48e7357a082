/*
 * Stand-in for the maker's com.android.common utility library, which is not served:
 * starting screens with a Bundle of extras.
 */
package com.android.common.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class IntentUtils {

    public static void startActivity(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }

    public static void startActivity(Activity activity, Class<?> cls, Bundle bundle) {
        activity.startActivity(build(activity, cls, bundle));
    }

    public static void startActivityForResult(Activity activity, Class<?> cls, Bundle bundle, int requestCode) {
        activity.startActivityForResult(build(activity, cls, bundle), requestCode);
    }

    /** Starts the screen sliding in from the bottom, with the app's bottom_fade_in animation. */
    public static void startActivityFromBottom(Activity activity, Class<?> cls, Bundle bundle) {
        activity.startActivity(build(activity, cls, bundle));
        int in = activity.getResources().getIdentifier("bottom_fade_in", "anim", activity.getPackageName());
        if (in != 0) {
            activity.overridePendingTransition(in, 0);
        }
    }

    private static Intent build(Activity activity, Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(activity, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        return intent;
    }
}
