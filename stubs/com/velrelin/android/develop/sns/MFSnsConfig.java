/*
 * Stand-in for the maker's sign-in and share SDK (com.velrelin.android.develop.sns), which is
 * not served: the app keys, and resource lookup by name.
 */
package com.velrelin.android.develop.sns;

import android.content.Context;

public class MFSnsConfig {

    public static String CONSUMER_KEY_TECENT = "tencent-app-key";
    public static String CONSUMER_REDIRECT_URL_TECENT = "http://m.beauty-portal.example/sns/callback";
    public static String CONSUMER_WEIXIN_APPID = "weixin-app-id";

    /** The id of the app's resource of that type and name, or 0. */
    public static int getIdByReflection(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
