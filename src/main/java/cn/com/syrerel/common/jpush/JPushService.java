/*
 * Turns a JPush custom-message payload into a system notification. Two shapes are handled. A JSON
 * object with a "messages" array is turned into MFMessage objects by parseJson, and getLatestMsg
 * narrows them to the newest entry that matches the device's app version, OS version and language.
 * A single object with "type", "content", "url" and "push_id", or plain text, is taken as one
 * message. Receipt is reported through Mofang; then parseMessage fills the static type, title and
 * URL fields, which pushToClientMessage reads right away to build the tap intent and post, so
 * these two steps rely on running back to back on shared static state.
 */
package cn.com.syrerel.common.jpush;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import cn.com.syrerel.yimei.R;
import cn.com.syrerel.yimei.config.Env;
import cn.com.syrerel.yimei.module.launcher.LauncherActivity;
import cn.com.syrerel.yimei.utils.URIUtils;

import com.android.common.util.AppUtils;
import com.velrelin.android.basic.LogUtils;
import com.velrelin.android.basic.Mofang;
import com.velrelin.android.basic.notification.MFMessage;
import com.velrelin.android.basic.notification.MFPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JPushService {

    /**
     * Type codes kept in MESSAGE_TYPE; NO_JSON also marks a payload that failed validation, and
     * pushToClientMessage posts nothing for it.
     */
    public static final int MESSAGE_NO_JSON = -1;
    public static final int MESSAGE_TXT = 1;
    public static final int MESSAGE_EVENT = 2;
    /**
     * Set by parseMessage and read by pushToClientMessage in the same call. The plain-text and
     * failed-JSON paths leave messageUrl unchanged, but they set the text type, which never reads
     * it.
     */
    private static String messageTitle;
    private static String messageUrl;
    private static int MESSAGE_TYPE;
    /**
     * Incremented before each post so every PendingIntent gets its own request code (the first is
     * 2), which keeps FLAG_UPDATE_CURRENT from rewriting the extras of an earlier notification's
     * intent.
     */
    private static int REQUEST_CODE = 1;
    private static NotificationManager messageNotificationManager;
    private static NotificationCompat.BigTextStyle bitTextStyle;
    /**
     * Incremented before each notify, so each notification gets a new id (101, 102, ...) and none
     * replaces an earlier one.
     */
    private static int NOTIFICATION_ID = 100;
    private static NotificationCompat.Builder messageNotification;
    private static Intent messageIntent;

    /**
     * With no parsed list, the raw content is treated as one message: parseGetMessageId reads its
     * push_id and reports receipt. Otherwise only the newest list entry is reported and shown, and
     * nothing happens when that entry fails the device checks.
     */
    public static void onNotificationReceive(Context mContext, List<MFMessage> msgs,String content) {
        if (msgs == null || msgs.isEmpty()) {
            pushToClientMessage(mContext,parseGetMessageId(mContext,content),content);
            return;
        }
        MFMessage latestMsg = getLatestMsg(mContext, msgs);
        if (latestMsg == null) {
            return;
        }
        String msgNotificationContent = latestMsg.getMsgContent();
        // String.valueOf never returns null, so the id check only rules out the empty string.
        String msgId =String.valueOf(latestMsg.getMsgId());
        if(msgNotificationContent!=null&&!"".equals(msgNotificationContent)&&msgId!=null&&!"".equals(msgId)){
            Mofang.onNotificationReceive(mContext, msgId);
        }
        pushToClientMessage(mContext, msgId, msgNotificationContent);
    }

    /**
     * Returns early on null or empty content. The tap action depends on the type parsed from
     * content. Text opens the launcher with the id extras when the app is not running, or brings
     * the existing task to front when it is. An event with a routable URL opens that URL's target;
     * other events behave like text. NO_JSON posts nothing, and any other type number posts a
     * notification with no tap intent.
     */
    public static void pushToClientMessage(final Context context, final String adID,final String content) {
        if(content ==null || "".equals(content)){
            return;
        }
        parseMessage(content, adID);
        messageNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        messageNotification = new NotificationCompat.Builder(context);
        boolean isRunning = AppUtils.isRunning(context);
        AppUtils.getTopActivity(context);
        Env.appRunning = isRunning;

        PendingIntent messagePendingIntent = null;
        REQUEST_CODE++;
        if (MESSAGE_TYPE == MESSAGE_TXT) {
            if (!isRunning) {
                messageIntent = new Intent(context, LauncherActivity.class);
                messageIntent.putExtra("notification", adID);
                messageIntent.putExtra("notifaction",true);
                messagePendingIntent = PendingIntent.getActivity(context, REQUEST_CODE,
                        messageIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                messageIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                messageIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                messagePendingIntent = PendingIntent.getActivity(context, REQUEST_CODE,
                        messageIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
        } else if (MESSAGE_TYPE == MESSAGE_EVENT) {
            if (messageUrl != null && URIUtils.hasURI(messageUrl)) {
                messageIntent = URIUtils.getIntent(messageUrl, context);
                messageIntent.putExtra("notification",adID);
                messageIntent.setData(Uri.parse(messageUrl));
                messagePendingIntent = PendingIntent.getActivity(context, REQUEST_CODE, messageIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            } else {
                if (!isRunning) {
                    messageIntent = new Intent(context, LauncherActivity.class);
                    messageIntent.putExtra("notification", adID);
                    messageIntent.putExtra("notifaction",true);
                    messagePendingIntent= PendingIntent.getActivity(context, REQUEST_CODE, messageIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                } else {
                    messageIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                    messageIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                    messagePendingIntent = PendingIntent.getActivity(context, REQUEST_CODE, messageIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                }
            }
        }else if(MESSAGE_TYPE==MESSAGE_NO_JSON){
            return;
        }

        // The app name is always the title; the parsed content fills the text, the ticker and the
        // expanded big-text view.
        final String title = context.getString(R.string.app_name);
        bitTextStyle = new NotificationCompat.BigTextStyle();
        bitTextStyle.bigText(messageTitle);

        messageNotification.setContentTitle(title)
                .setContentText(messageTitle)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentIntent(messagePendingIntent)
                .setAutoCancel(true)
                .setTicker(messageTitle)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                .setStyle(bitTextStyle)
                .build();

        NOTIFICATION_ID++;
        messageNotificationManager.notify(NOTIFICATION_ID, messageNotification.build());

    }

    /**
     * Picks the entry with the highest timestamp, and because the comparison is strict the
     * earliest one wins a tie: timestamps 5, 9, 9 pick index 1. Its timestamp is saved as
     * latestTime before the checks, so it is stored even when the entry is then rejected and null
     * is returned.
     */
    private static MFMessage getLatestMsg(Context mContext, List<MFMessage> msgs) {
        MFMessage message = null;
        if (msgs !=null && msgs.size() > 0) {
            int index = 0;
            int size = msgs.size();
            long max = msgs.get(index).getTimeStamp();
            for (int i = 0; i < size; i++) {
                if (max < msgs.get(i).getTimeStamp()) {
                    max = msgs.get(i).getTimeStamp();
                    index =i;
                }
            }
            LogUtils.writeLog("消息列表中最大的时间戳 : " + max);
            MFMessage mfMessage =  msgs.get(index);

            MFPreferencesUtils.setPreferences(mContext, "message", "latestTime", mfMessage.getTimeStamp());
            boolean appVerCompareResult = compareAppVersion(mContext, mfMessage);
            boolean osVerCompareResult = compareOSVersion( mfMessage);
            boolean langCompareResult = compareLaunage(mContext, mfMessage);
            if (appVerCompareResult && osVerCompareResult && langCompareResult) {
                message = msgs.get(index);
            }
        }
        return message;
    }

    private static boolean compareAppVersion(Context context, MFMessage message) {
        boolean result = false;
        if (null != message) {
            String msgAppVersion = message.getAppVersion();
            int loacalAppVersion = getAppVersion(context);
            // The integer versionCode becomes a float so it can be compared with the message's
            // numeric constraint: versionCode 12 against ">=10" passes.
            float localVer = Float.parseFloat(String.valueOf(loacalAppVersion));
            result = comparator(localVer, msgAppVersion);
        }
        return result;
    }

    private static int getAppVersion(Context context) {
        try {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            if (null != pinfo) {
                return pinfo.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return 0;
    }

    private static boolean compareOSVersion( MFMessage message) {
        boolean result = false;
        if (null != message) {
            String msgOSVersion = message.getOsVersion();
            String localOSVersion = getOsVersion();
            result = comparator(Float.valueOf(localOSVersion), msgOSVersion);
        }
        return result;
    }

    /**
     * Returns Build.VERSION.RELEASE without its last dot-separated part, so "7.1.2" gives "7.1"
     * and "9" stays "9"; returns null for an empty release string.
     */
    private static String getOsVersion() {
        String version = Build.VERSION.RELEASE;
        if (version != null && !"".equals(version)) {
            // Drop the last version component, if there is one
            int lastDot = version.lastIndexOf(".");
            if (lastDot > 0) {
                version = version.substring(0, lastDot);
            }
            return version;
        }
        return null;
    }

    /**
     * Checks value against a constraint such as ">=5", "<4.4" or "=7". An empty constraint passes;
     * null, or one with no operator, fails. The two-character operators are tested first because
     * ">=" also contains ">", and for them the number is read after "=". Example: ">=4.4" with
     * value 7.1 reads 4.4 and passes. A number that cannot be parsed gives -1, which fails every
     * branch.
     */
    private static boolean comparator(float value, String msg) {
        boolean result = false;
        if ("".equals(msg)) {
            result = true;
            return result;
        }

        if (null != msg) {
            float version;
            if (msg.contains(">=") && msg.indexOf("=") > 0) {
                version = getVersion(msg, "=");
                if (version != -1f && value >= version) {
                    result = true;
                }
            } else if (msg.contains("<=") && msg.indexOf("=") > 0) {
                version = getVersion(msg, "=");
                if (version != -1f && value <= version) {
                    result = true;
                }
            } else if (msg.contains(">")) {
                version = getVersion(msg, ">");
                if (version != -1f && value > version) {
                    result = true;
                }
            } else if (msg.contains("<")) {
                version = getVersion(msg, "<");
                if (version != -1f && value < version) {
                    result = true;
                }
            } else if (msg.contains("=")) {
                version = getVersion(msg, "=");
                if (version != -1f && value == version) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Returns the text after the first occurrence of sign as a float, so anything before the sign
     * is ignored: "<=7.1" with "=" gives 7.1f. Returns -1 when that text is empty or not a number.
     */
    private static float getVersion(String msg, String sign) {
        float version = -1f;
        if (null != msg && !"".equals(msg) && null != sign && !"".equals(sign)) {
            String ver = msg.substring(msg.indexOf(sign) + 1, msg.length());
            if (null != ver && !"".equals(ver)) {
                try {
                    version = Float.valueOf(ver);
                } catch (NumberFormatException e) {
                    version = -1f;
                }
            }
        }
        return version;
    }

    private static boolean compareLaunage(Context context, MFMessage message) {
        boolean result = false;
        if (null != message) {
            // Compares the lowercased display name of the configured locale's language with the
            // message's lang field; "all" matches any device.
            String localLanguage = context.getResources().getConfiguration().locale
                    .getDisplayLanguage().toLowerCase();
            String serverLanguage = message.getLanguage();
            if ("all".equals(serverLanguage)) {
                result = true;
            } else if (localLanguage.equals(serverLanguage)) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Runs only on text that contains both "type" and "content". The part from the first "{" to
     * the last "}" is parsed, and a missing brace at either end is added. A missing type means
     * text, and a non-numeric one means NO_JSON. An empty ad falls back to the payload's push_id.
     * Events need url, id and content, and text needs id and content; if any is missing the type
     * becomes NO_JSON. JSON that fails to parse is shown as text, using what lies between the
     * outer braces, and text without both keys is shown whole.
     */
    private static void parseMessage(String message, String ad) {

        if(message!=null&&!"".equals(message) && isJsonData(message)){
            int start = message.indexOf("{");
            if (start < 0) {
                message = "{" + message;
                start = 0;
            }
            int end = message.lastIndexOf("}") + 1;
            if (end <= 0) {
                message = message + "}";
                end = message.length();
            }
            try {
                JSONObject jsonObj = new JSONObject(message.substring(start,end));
                String type = jsonObj.optString("type");
                if(type!=null&&!"".equals(type)){
                    try {
                        MESSAGE_TYPE = Integer.valueOf(type);
                    } catch (NumberFormatException e) {
                        MESSAGE_TYPE = MESSAGE_NO_JSON;
                    }
                }else{
                    MESSAGE_TYPE = MESSAGE_TXT;
                }
                messageTitle = jsonObj.optString("content");
                messageUrl = jsonObj.optString("url");
                if (ad == null || "".equals(ad)) {
                    ad = jsonObj.optString("push_id");
                }
                if (MESSAGE_TYPE == MESSAGE_EVENT) {
                    if(isString(messageUrl) && isString(ad)&& isString(messageTitle)){
                        return;
                    }
                    MESSAGE_TYPE = MESSAGE_NO_JSON;
                    return;
                } else if (MESSAGE_TYPE == MESSAGE_TXT) {
                    if(isString(ad) && isString(messageTitle)){
                        return;
                    }
                    MESSAGE_TYPE = MESSAGE_NO_JSON;
                    return;
                }
            } catch (JSONException e) {
                MESSAGE_TYPE = MESSAGE_TXT;
                messageTitle = message.substring(start+1,end-1);
                e.printStackTrace();
            }
        }else if(message!=null&&!"".equals(message)){
            MESSAGE_TYPE = MESSAGE_TXT;
            messageTitle = message;
        }
    }

    /**
     * Reads push_id from a single-message payload and reports receipt through Mofang when both
     * push_id and content are non-empty. Returns null when the text lacks "type" or "content" or
     * the JSON fails to parse, and an empty string when push_id is absent.
     */
    private static String parseGetMessageId(Context mContext,String message){
        String ad = null;
        String content = null;
        if(message!=null&&!"".equals(message)&& isJsonData(message)){
            int start = message.indexOf("{");
            String msg=message;
            if (start < 0) {
                msg = "{" + msg;
                start = 0;
            }
            int end = msg.lastIndexOf("}") + 1;
            if (end <= 0) {
                msg = msg + "}";
                end = msg.length();
            }
            try {
                JSONObject jsonObj = new JSONObject(msg.substring(start,end));
                ad = jsonObj.optString("push_id");
                content = jsonObj.optString("content");
                if(ad!=null&&!"".equals(ad)&&content!=null&&!"".equals(content)){
                    Mofang.onNotificationReceive(mContext, ad);
                }else if(( ad == null && "".equals(ad))||( content == null && "".equals(content))){
                    MESSAGE_TYPE = MESSAGE_NO_JSON;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return ad;
    }


    /**
     * Only a substring test: any text that contains both "type" and "content" counts, even without
     * braces, so callers still have to parse it and catch JSONException.
     */
    private static boolean isJsonData(String message){
        boolean result = false;
        if(message!=null&&!"".equals(message)){
            int indexOfType = message.indexOf("type");
            int indexOfContent = message.indexOf("content");
            if(indexOfType>-1&&indexOfContent>-1){
                result = true;
            }else{
                result = false;
            }
        }
        return result;
    }

    private static boolean isString(String str){
        boolean result = false;
        if(str!=null&&!"".equals(str)){
            result = true;
        }else {
            result = false;
        }
        return result;
    }

    /**
     * Parses a payload whose "messages" array holds app_id, app_ver, content, lang, os_ver,
     * push_id and ts for each entry. A missing "{" is prepended and a missing "}" appended, and
     * then the whole string is parsed. Returns null when the text is empty, fails to parse or has
     * no non-empty array, or when any entry has empty content, which also drops the entries read
     * before it.
     */
    public static List<MFMessage> parseJson(String message) {
        List<MFMessage> adList = null;
        if (message != null && !"".equals(message)) {
            int start = message.indexOf("{");
            if (start < 0) {
                message = "{" + message;
            }
            int end = message.lastIndexOf("}") + 1;
            if (end <= 0) {
                message = message + "}";
                end = message.length();
            }
            try {
                JSONObject jsonObj = new JSONObject(message);
                JSONArray ja = jsonObj.optJSONArray("messages");
                if (null != ja && ja.length() > 0) {
                    adList = new ArrayList<MFMessage>();
                    int length = ja.length();
                    for (int i = 0; i < length; i++) {
                        MFMessage ad = new MFMessage();
                        ad.setAppId(ja.optJSONObject(i).optString("app_id"));
                        ad.setAppVersion(ja.optJSONObject(i).optString("app_ver"));
                        ad.setMsgContent(ja.optJSONObject(i).optString("content"));
                        if(ad.getMsgContent()==null||"".equals(ad.getMsgContent())){
                            return null;
                        }
                        ad.setLanguage(ja.optJSONObject(i).optString("lang"));
                        ad.setOsVersion(ja.optJSONObject(i).optString("os_ver"));
                        ad.setMsgId(ja.optJSONObject(i).optInt("push_id"));
                        ad.setTimeStamp(ja.optJSONObject(i).optLong("ts"));
                        adList.add(ad);
                    }
                }
            } catch (JSONException e) {
                adList = null;
                e.printStackTrace();

            }
        }
        return adList;
    }
}
