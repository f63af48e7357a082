/*
 * Stand-in for the maker's sign-in and share SDK (com.velrelin.android.develop.sns), which is
 * not served. Platforms: 1 Sina Weibo, 2 Tencent Weibo, 3 QQ, 5 WeChat. A signed-in platform user
 * is kept in the preferences file "platforms" under "platform<N>", as JSON. The platforms'
 * servers are not rebuilt: a post or follow with a token this stand-in handed out succeeds.
 */
package com.velrelin.android.develop.sns;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class MFSnsUtil {

    static final String TOKEN_PREFIX = "token-";

    public static boolean isAuthorized(Context context, int platform) {
        return getOpenUser(context, platform) != null;
    }

    /** The platform's signed-in user, or null. */
    public static MFSnsUser getOpenUser(Context context, int platform) {
        String json = context.getSharedPreferences("platforms", Context.MODE_PRIVATE).getString("platform" + platform, null);
        if (json == null) {
            return null;
        }
        try {
            JSONObject o = new JSONObject(json);
            return new MFSnsUser(o.optString("openid"), o.optString("access_token"), o.optString("nickname"),
                    o.optString("brief"), new String[]{o.optString("icon_50"), o.optString("icon_180")});
        } catch (JSONException e) {
            return null;
        }
    }

    static void saveOpenUser(Context context, int platform, JSONObject user) {
        context.getSharedPreferences("platforms", Context.MODE_PRIVATE).edit()
                .putString("platform" + platform, user.toString()).commit();
    }

    /** Downloads the picture to the app's cacheImg folder, as shareImg.cache. */
    public static File saveImage(Context context, String url) {
        // A failed download is only logged: the same File is still returned, whether empty,
        // partial or left from an earlier call.
        File file = new File(context.getDir("cacheImg", Context.MODE_PRIVATE), "shareImg.cache");
        try {
            InputStream in = new URL(url).openStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                in.close();
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    /** The length as a weibo counts it: two half-width characters make one. */
    public static int lengthOfQuanJiao(String text) {
        if (text == null) {
            return 0;
        }
        int half = 0;
        for (int i = 0; i < text.length(); i++) {
            half += text.charAt(i) < 128 ? 1 : 2;
        }
        // Half-width units round up: "ab中" is 1+1+2 = 4 units, giving 2, and "a" alone gives
        // (1+1)/2 = 1.
        return (half + 1) / 2;
    }

    public static String upload(int platform, String text, String token, String openId) {
        return uploadWithPic(platform, text, token, openId, null);
    }

    public static String uploadWithPic(int platform, String text, String token, String openId, File picture) {
        // No request is sent, and picture is ignored: only a token starting with TOKEN_PREFIX, as
        // MFSnsSSOLogin makes them, passes.
        if (token == null || !token.startsWith(TOKEN_PREFIX)) {
            return MFSnsShareListener.SHARE_RESULT_TOKEN_INVALID;
        }
        if (text == null || text.isEmpty()) {
            return MFSnsShareListener.SHARE_RESULT_FAILED;
        }
        return MFSnsShareListener.SHARE_RESULT_SUCCESS;
    }

    /** Follows the account uid on Sina Weibo: {"id": uid}, or {"error_code": 401} for a bad token. */
    public static String addAttentionSina(String token, String uid) {
        try {
            JSONObject result = new JSONObject();
            if (token != null && token.startsWith(TOKEN_PREFIX)) {
                result.put("id", uid);
            } else {
                result.put("error_code", 401);
            }
            return result.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String getUserOpenId(String token) {
        // Recovers the openId that SSOLogin built the token from; any other token gives an empty
        // string.
        return token != null && token.startsWith(TOKEN_PREFIX) ? token.substring(TOKEN_PREFIX.length()) : "";
    }

    /** The profile of openId as platform 2 ({data: {nick, introduction, head}}) or 3 answers it. */
    public static String getUserInfo(int platform, String token, String openId) {
        try {
            JSONObject result = new JSONObject();
            String nick = "用户" + openId;
            if (platform == 2) {
                JSONObject data = new JSONObject();
                data.put("nick", nick);
                data.put("introduction", "");
                data.put("head", MFSnsSSOLogin.AVATAR_URL);
                result.put("data", data);
            } else {
                result.put("nickname", nick);
                result.put("description", "");
                result.put("figureurl_qq_1", MFSnsSSOLogin.AVATAR_URL);
                result.put("figureurl_qq_2", MFSnsSSOLogin.AVATAR_URL);
            }
            return result.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
