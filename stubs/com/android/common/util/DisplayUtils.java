/*
 * Stand-in for the maker's com.android.common utility library, which is not served:
 * unit conversions against the display metrics.
 */
package com.android.common.util;

import android.content.Context;

public class DisplayUtils {

    public static int convertDIP2PX(Context context, float dip) {
        return dip2px(context, dip);
    }

    public static int dip2px(Context context, float dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int sp2px(Context context, float sp) {
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
