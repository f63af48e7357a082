/*
 * Handles broadcasts from the JPush SDK by switching on the intent action. Only custom messages
 * pass their payload on: the text is parsed by JPushService.parseJson and then handed, with the
 * raw text, to onNotificationReceive, which decides whether a notification is posted. Opened
 * notifications are reported back to JPush, and other actions are only logged.
 */
package cn.com.syrerel.common.jpush;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.android.common.util.Logs;

public class JPushReceiver extends BroadcastReceiver {
    private static final String TAG = "JPushReceiver";
    private NotificationManager nm;
    /**
     * Holds the JPush message id of the most recent custom message. It is set after the message
     * has been handed to JPushService, and stays the empty string until the first one arrives.
     */
    public static String jpushKey="";

    @Override
    public void onReceive(Context context, Intent intent) {

        if (null == nm) {
            nm = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
        }
        Bundle bundle = intent.getExtras();
        Logs.i(TAG,"onReceive - " + intent.getAction() + ", extras: " + bundle);

        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            Logs.i(TAG,"JPush用户注册成功");

        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            Logs.i(TAG,"接受到推送下来的自定义消息");
            if (bundle!=null){
                String content = bundle.getString(JPushInterface.EXTRA_MESSAGE);
                // A null or blank message body falls back to the extras string, so a payload sent
                // only as extras is still processed; if both are null, JPushService returns
                // without posting anything.
                if (null==content||content.trim().equals("")){
                    content = bundle.getString(JPushInterface.EXTRA_EXTRA);
                }
                if (null!=content&&!content.trim().equals("")){
                    Logs.i(TAG,content);
                }
                JPushService.onNotificationReceive(context, JPushService.parseJson(content),content);
                jpushKey=bundle.getString(JPushInterface.EXTRA_MSG_ID);
            }
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            Logs.i(TAG,"接受到推送下来的通知");
            if (bundle!=null){
                bundle.getString(JPushInterface.EXTRA_MESSAGE);
            }

        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            Logs.i(TAG,"用户点击打开了通知");
            if (bundle!=null){
                JPushInterface.reportNotificationOpened(context, bundle.getString(JPushInterface.EXTRA_MSG_ID));
            }

        }else if (JPushInterface.ACTION_ACTIVITY_OPENDED.equals(intent.getAction())){
            Logs.i(TAG,"用户点击打开了通知========");
        } else {
        	Logs.i(TAG,"Unhandled intent - " + intent.getAction());
        }
    }
}
