/*
 * Pulls message bodies for a given content uri through the activity's content resolver and wraps
 * each one in an SmsInfo.
 */
package cn.com.syrerel.yimei.model;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the text messages under an SMS content uri, such as content://sms/sent, newest first.
 */
public class SmsContent {

    private final Activity activity;
    private final Uri uri;

    public SmsContent(Activity activity, Uri uri) {
        this.activity = activity;
        this.uri = uri;
    }

    /** The messages, newest first; none when they can't be read. */
    public List<SmsInfo> getSmsInfo() {
        List<SmsInfo> infos = new ArrayList<SmsInfo>();
        Cursor cursor = null;
        try {
            // Only the body column is requested, so getString(0) below is the body. The order
            // clause "date desc" puts the newest message first.
            cursor = activity.getContentResolver().query(uri, new String[]{"body"}, null, null, "date desc");
            // A null cursor skips the loop and yields an empty list instead of null.
            while (cursor != null && cursor.moveToNext()) {
                infos.add(new SmsInfo(cursor.getString(0)));
            }
        } catch (RuntimeException e) {
            // A runtime failure, such as the SecurityException raised when read permission is
            // missing, is only logged. Entries read before the failure stay in the returned list.
            e.printStackTrace();
        } finally {
            // The cursor is closed in finally, so it is released whether reading ends normally or
            // fails.
            if (cursor != null) {
                cursor.close();
            }
        }
        return infos;
    }
}
