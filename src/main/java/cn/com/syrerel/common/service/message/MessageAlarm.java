/*
 * startMessageAlarm takes the context but does nothing, so any number of calls has no effect.
 */
package cn.com.syrerel.common.service.message;

import android.content.Context;

/**
 * Started at app start. New messages are fetched by the screens that show them (the circle tab's
 * message bar and my messages), so no background polling is scheduled.
 */
public class MessageAlarm {

    public static void startMessageAlarm(Context context) {
    }
}
