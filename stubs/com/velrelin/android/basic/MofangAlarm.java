/*
 * Stand-in for the maker's statistics SDK (com.velrelin.android.basic), which is not served:
 * the real one schedules uploads of the statistics; the stand-in sends none.
 */
package com.velrelin.android.basic;

import android.content.Context;

public class MofangAlarm {

    public static void startMofangAlarm(Context context) {
    }
}
