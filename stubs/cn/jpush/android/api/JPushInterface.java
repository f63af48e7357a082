/*
 * Stand-in for the JPush push SDK (cn.jpush.android.api), which is not served. There is no push
 * server here: a pushed message is a broadcast of ACTION_MESSAGE_RECEIVED to the app's receiver,
 * with the message in EXTRA_MESSAGE. The alias and opened reports are kept in memory.
 */
package cn.jpush.android.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class JPushInterface {

    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String ACTION_ACTIVITY_OPENDED = "cn.jpush.android.intent.ACTIVITY_OPENED";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_MSG_ID = "cn.jpush.android.MSG_ID";

    private static String alias;
    private static final List<String> OPENED = new ArrayList<String>();

    public static void init(Context context) {
    }

    /**
     * The callback is never invoked in this stub, unlike the JPush SDK, which reports the alias
     * result to it.
     */
    public static void setAlias(Context context, String newAlias, Object callback) {
        alias = newAlias;
    }

    public static void reportNotificationOpened(Context context, String msgId) {
        synchronized (OPENED) {
            OPENED.add(msgId);
        }
    }
}
