/*
 * Sends one signed POST per finished share, and only for a logged-in account that has a session.
 * The session goes as a cookie, and no answer is read back.
 */
package cn.com.syrerel.yimei.utils;

import android.content.Context;

import com.android.common.framework.http.client.AsyncHttpClient;
import com.android.common.framework.http.client.AsyncHttpResponseHandler;
import com.android.common.framework.http.client.RequestParams;

import java.util.HashMap;
import java.util.Map;

import cn.com.syrerel.yimei.config.Config;
import cn.com.syrerel.yimei.config.Urls;
import cn.com.syrerel.yimei.model.Account;

/**
 * Reports a finished share, which earns the logged-in user score points.
 */
public class ShareUtil {

    /**
     * @param type what was shared: "1" an article, "8" a diary, "9" a post, "" the app
     */
    public static void getScore(Context context, String type) {
        Account account = AccountUtils.getLoginAccount(context);
        if (account == null || TextUtils.isEmpty(account.getSessionId())) {
            return;
        }
        // The current time in milliseconds, sent as r and also signed, so the sign differs from
        // request to request.
        String r = String.valueOf(System.currentTimeMillis());
        // paramMap mirrors the type and r values sent below; sign covers only these, so any new
        // field must go into both.
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("type", type);
        paramMap.put("r", r);
        RequestParams params = new RequestParams();
        params.put("type", type);
        params.put("r", r);
        params.put("sign", OrderUtils.signParamMap("SIGN_KEY_PLACEHOLDER", paramMap));
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Cookie", Config.COMMON_SESSION_ID + "=" + account.getSessionId());
        // A plain AsyncHttpResponseHandler; nothing here reads the answer or reacts to a failure.
        AsyncHttpClient.getHttpClientInstance().post(context, Urls.SHARE, headers, params, null, new AsyncHttpResponseHandler());
    }
}
