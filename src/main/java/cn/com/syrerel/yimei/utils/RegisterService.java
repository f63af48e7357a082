/*
 * Wraps each passport call in a POST through one shared helper. The helper turns a JSON answer
 * into onSuccess or onFailure(status, desc), and passes transport errors to the listener's third
 * method, which by default calls AsyncDownloadUtils' exception handler. Binding adds the logged-in
 * session as a cookie; the other calls send no headers. The static fields are shared state for
 * screens to set and read, and nothing in this class touches them.
 */
package cn.com.syrerel.yimei.utils;

import android.content.Context;

import com.android.common.framework.http.client.AsyncHttpClient;
import com.android.common.framework.http.client.JsonHttpResponseHandler;
import com.android.common.framework.http.client.RequestParams;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import cn.com.syrerel.yimei.YiMeiApp;
import cn.com.syrerel.yimei.config.Config;
import cn.com.syrerel.yimei.config.Urls;
import cn.com.syrerel.yimei.model.Account;

/**
 * Phone registration and binding against the passport: number checks, SMS codes, sign-up and
 * binding. The passport answers {status, desc, message}; status 0 is success and any other
 * status reaches onFailure with desc.
 */
public class RegisterService {

    /** Set by the registration screen once a new account was made, with its name and password. */
    public static boolean isRegist;
    public static boolean isMail;
    public static String userName;
    public static String passwd;

    /**
     * Subclasses must handle success and server-side failure; transport failure has a default that
     * subclasses can override.
     */
    public static abstract class RegisterListener {

        public abstract void onSuccess(JSONObject json);

        public abstract void onFailure(int code, String errorInfo);

        /**
         * The helper below always calls this with the application context, not the caller's.
         */
        public void onFailure(Context context, Throwable error, String content) {
            AsyncDownloadUtils.exceptionHandler(context, error);
        }
    }

    /** Succeeds when no account uses the number yet; a registered number fails with 43. */
    public static void confirmMobileNum(String phone, RegisterListener listener) {
        RequestParams params = new RequestParams();
        params.put("mobile", phone);
        post(Urls.CONFIRM_PHONE_NUM, null, params, listener);
    }

    /**
     * Sends an SMS code to the number, or, with check set, checks the code the user typed and
     * answers a token for the next step in "message".
     *
     * @param forRegister the code is for a new account or binding, not for a password reset
     */
    public static void getPhoneCaptcha(String phone, boolean check, boolean forRegister, String code,
                                       RegisterListener listener) {
        RequestParams params = new RequestParams();
        params.put("mobile", phone);
        // act tells the passport which flow the code belongs to, register or reset.
        params.put("act", forRegister ? "register" : "reset");
        // Without check no code is sent, so the call only asks for an SMS; with check the typed
        // code is sent along.
        if (check) {
            params.put("code", code);
        }
        post(Urls.GET_PHONT_CAPTCHA, null, params, listener);
    }

    public static void registerByPhone(String phone, String code, String username, String password,
                                       RegisterListener listener) {
        RequestParams params = new RequestParams();
        params.put("mobile", phone);
        params.put("code", code);
        params.put("username", username);
        params.put("password", password);
        // Only this call adds req_enc and resp_enc to the query, both set to utf-8.
        post(Urls.REGISTER_BY_PHONE + "?req_enc=utf-8&resp_enc=utf-8", null, params, listener);
    }

    /** Binds the number to the logged-in account. */
    public static void bindPhoneNum(Context context, String phone, String code, RegisterListener listener) {
        Account account = AccountUtils.getLoginAccount(context);
        Map<String, String> headers = new HashMap<String, String>();
        // Without a login the request goes out with no cookie at all. With session id abc, the
        // header reads the Config name, then =abc.
        if (account != null) {
            headers.put("Cookie", Config.COMMON_SESSION_ID + "=" + account.getSessionId());
        }
        RequestParams params = new RequestParams();
        params.put("mobile", phone);
        params.put("code", code);
        post(Urls.GET_MOBILE_BIND, headers, params, listener);
    }

    private static void post(String url, Map<String, String> headers, RequestParams params,
                             final RegisterListener listener) {
        AsyncHttpClient.getHttpClientInstance().post(url, headers, params, null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                // A missing or non-numeric status reads as -1, so an answer without a status
                // counts as a failure.
                int status = response.optInt("status", -1);
                if (status == 0) {
                    listener.onSuccess(response);
                } else {
                    // When desc is absent, optString gives an empty text rather than null.
                    listener.onFailure(status, response.optString("desc"));
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // The application context is used because no screen context reaches this helper.
                listener.onFailure(YiMeiApp.mAppContext, error, content);
            }
        });
    }
}
