/*
 * Stand-in for the maker's sign-in and share SDK (com.velrelin.android.develop.sns), which is
 * not served. There is no platform app to sign in with here: the stand-in signs this device in
 * as its own user of the platform, made once and then kept, and answers on the main thread
 * after the call returns.
 */
package com.velrelin.android.develop.sns;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class MFSnsSSOLogin {

    static final String AVATAR_URL = "http://img.example/sns/avatar.png";
    private static final String[] NAMES = {"", "微博用户", "腾讯微博用户", "QQ用户", "", "微信用户"};

    /**
     * platform indexes NAMES, so only 0 to 5 work; any other value throws before a user is stored
     * or a callback runs.
     */
    public void SSOLogin(final Activity activity, final int platform, final MFSnsAuthListener listener) {
        MFSnsUser user = MFSnsUtil.getOpenUser(activity, platform);
        if (user == null) {
            String openId = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
            JSONObject o = new JSONObject();
            try {
                o.put("openid", openId);
                o.put("access_token", MFSnsUtil.TOKEN_PREFIX + openId);
                o.put("nickname", NAMES[platform] + openId.substring(0, 4));
                o.put("brief", "");
                o.put("icon_50", AVATAR_URL);
                o.put("icon_180", AVATAR_URL);
                o.put("login_time", System.currentTimeMillis());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            MFSnsUtil.saveOpenUser(activity, platform, o);
            user = MFSnsUtil.getOpenUser(activity, platform);
        }
        final MFSnsUser signedIn = user;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onSucceeded(activity, signedIn);
            }
        });
    }

    /**
     * Does nothing, since SSOLogin finishes without an activity result.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
