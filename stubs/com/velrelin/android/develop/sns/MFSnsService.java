/*
 * Stand-in for the maker's sign-in and share SDK (com.velrelin.android.develop.sns), which is
 * not served: opens the app's platform picker for a share.
 */
package com.velrelin.android.develop.sns;

import android.content.Context;
import android.content.Intent;

import com.velrelin.android.develop.sns.activity.MFSnsSelectPlatformActivity;

public class MFSnsService {

    public static void share(Context context, MFSnsShareContent content, String type, MFSnsShareListener listener) {
        start(context, content, type, null, listener);
    }

    /** The picker in its second form, with the invite, login and score links. */
    public static void share1(Context context, String type, MFSnsShareContent content, MFSnsShareListener listener) {
        start(context, content, type, "share1", listener);
    }

    private static void start(Context context, MFSnsShareContent content, String type, String share1,
                              MFSnsShareListener listener) {
        MFSnsSelectPlatformActivity.setShareListener(listener);
        Intent intent = new Intent(context, MFSnsSelectPlatformActivity.class);
        intent.putExtra("content", content);
        intent.putExtra("type", type);
        intent.putExtra("share1", share1);
        context.startActivity(intent);
    }
}
