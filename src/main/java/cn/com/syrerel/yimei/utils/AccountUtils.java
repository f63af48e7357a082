/*
 * Keeps the signed-in account on the device and runs the network steps that sign a user in. A
 * password sign-in (login) and a third-party sign-in (checkBind, falling back to quickBind plus a
 * head upload) both end in addUser. addUser registers the account with a second service, saves it
 * as one JSON string in preferences, reports success and then calls getUserInfo, which fills in
 * profile fields and announces the change on the event bus. The saved record is shared state:
 * getLoginAccount, isLogin, getUserName and getUserID read it, loginOut blanks it, and autoLogin
 * replays a sign-in from it. Every callback arrives asynchronously, and a null LoginResult is
 * accepted everywhere.
 */
package cn.com.syrerel.yimei.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Message;

import cn.com.syrerel.yimei.YiMeiApp;
import cn.com.syrerel.yimei.config.BusProvider;
import cn.com.syrerel.yimei.config.Config;
import cn.com.syrerel.yimei.config.Env;
import cn.com.syrerel.yimei.config.Urls;
import cn.com.syrerel.yimei.model.Account;
import cn.com.syrerel.yimei.module.infocenter.InfoCenterFragment;
import cn.com.syrerel.yimei.module.main.YimeiMainTabActivity;

import com.android.common.framework.http.client.AsyncHttpClient;
import com.android.common.framework.http.client.AsyncHttpResponseHandler;
import com.android.common.framework.http.client.CacheParams;
import com.android.common.framework.http.client.HttpClient;
import com.android.common.framework.http.client.JsonHttpResponseHandler;
import com.android.common.framework.http.client.RequestParams;
import com.android.common.util.PreferencesUtils;
import com.android.common.util.StringUtils;
import com.velrelin.android.develop.sns.MFSnsUser;
import com.velrelin.android.develop.sns.MFSnsUtil;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static helpers; all state lives in the preference record and in the static fields of
 * YimeiMainTabActivity and InfoCenterFragment that this class writes.
 */
public class AccountUtils {

    /**
     * Endpoints are copied from Urls once, when the class loads, and the sign-in chain reads these
     * copies.
     */
    private static String login_url = Urls.ACCOUNT_LONGIN_URL;
    private static String get_user_info_url = Urls.ACCOUNT_GET_USER_INFO_URL;
    private static String check_bind_url = Urls.ACCOUNT_CHECK_BING_URL;
    private static String quick_bing_url = Urls.ACCOUNT_BIND_URL;
    private static String adduser_url = Urls.ADD_USER;
    /**
     * Preference key and file name; saveAccount writes the whole account under them as one JSON
     * string and getLoginAccount reads it back.
     */
    private static final String ACCOUNT_KEY = "account_key";
    private static final String ACCOUNT_PRE = "account_pre";
    /**
     * Sent as the auto_login value by login, checkBind and quickBind.
     */
    public static final String COOKIE_EXPIRED = "90";
    /**
     * Account type codes kept in Account.type. loginOut writes 0, which matches none of them, and
     * generateParameters renumbers them before sending.
     */
    public static final int PASSPORT = 1;
    public static final int SINA = 2;
    public static final int TENCENT = 3;
    public static final int WEIXIN = 4;

    /**
     * @param context
     * @param loginResul   登陆结果的回调
     */
    public static void login(final Context context, final String username, final String password, String captch, String cookie, final LoginResult loginResul) {
        // Both callbacks report only failures through loginResul; success is reported later by
        // addUser, once the second registration step answers.
        AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {

            // Per-request state shared by the branches below, so that one trailing call reports
            // whichever code and message was chosen.
            int errorCode;
            String errorMessage;

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                // Transport failures use code 5, the same code used for replies that cannot be
                // parsed.
                errorCode = 5;
                errorMessage = "网络错误,登录失败";
                if (loginResul != null) {
                    loginResul.onFailure(errorCode, errorMessage);
                }
            }

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                try {
                    JSONObject jsonObj = new JSONObject(content);
                    int status = jsonObj.optInt("status");
                    // Any non-zero server status is passed to the caller unchanged as the error
                    // code; for example a status 3 reply ends in onFailure(3, ...).
                    errorCode = status;
                    if (status == 0) {
                        Account account = new Account();
                        account.setSessionId(jsonObj.optString("session"));
                        account.setUserId(jsonObj.optString("userId"));
                        account.setUsername(username);
                        // The grade is computed from the plain password before the password is
                        // replaced by its MD5 digest, because the digest alone cannot be graded.
                        int grade = ValidateUtils.validatePwGrade(password);
                        account.setPwGrade(grade);
                        // Only the digest is placed on the account that gets saved; the plain
                        // password never reaches saveAccount.
                        String pwTemp = MD5.digest2Str(password);
                        account.setPassword(pwTemp);
                        account.setType(1);
                        account.setLoginTime(System.currentTimeMillis());
                        // Returning here skips the shared failure call below; the caller hears the
                        // outcome from addUser instead.
                        addUser(context, account, loginResul);
                        return;
                    } else if (status == 2) {
                        errorMessage = "用户不存在,登录失败";
                    } else if (status == 3) {
                        errorMessage = "密码错,登录失败";
                    } else if (status == 4) {
                        errorMessage = "失败超过3次,登录失败";
                    } else {
                        errorMessage = "获取错误数据,登录失败";
                    }
                } catch (JSONException e) {
                    errorCode = 5;
                    errorMessage = "获取错误数据,登录失败";
                    e.printStackTrace();
                }
                if (loginResul != null) {
                    loginResul.onFailure(errorCode, errorMessage);
                }
            }
        };
        Map<String, String> headers = new HashMap<String, String>();
        RequestParams params = new RequestParams();
        // The captcha is sent only together with the cookie of the session that produced it; if
        // either one is empty, neither is sent.
        if (!TextUtils.isEmpty(captch) && !TextUtils.isEmpty(cookie)) {
            headers.put("Cookie", cookie);
            params.put("captcha", captch);
        }
        params.put("username", username);
        params.put("password", password);
        params.put("auto_login", COOKIE_EXPIRED);
        // The post is asynchronous, so this method returns before any callback fires.
        AsyncHttpClient.getHttpClientInstance().post(context, login_url, headers, params, null, responseHandler);
    }

    /**
     * Fetches profile fields for a signed-in account, copies them onto that account, saves it and
     * notifies listeners. Success is not reported to loginResul; only failures are, with code 8,
     * whether they come from the network or from the server.
     */
    public static void getUserInfo(final Context context, final Account account, final LoginResult loginResul) {
        AsyncHttpClient httpClicent = AsyncHttpClient.getHttpClientInstance();
        // The timeout is set on the shared client instance, so it also applies to later requests
        // made through that instance.
        httpClicent.setTimeout(20000);
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Cookie", Config.COMMON_SESSION_ID + "=" + account.getSessionId());
        // The user id comes from the saved record through getUserID, not from the account
        // argument, so the account must already be saved. addUser saves it before calling here.
        httpClicent.post(get_user_info_url + "?userId=" + getUserID(context), headers, null, null, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(Throwable error, String content) {
                if (loginResul != null) {
                    loginResul.onFailure(8, "获取用户信息失败");
                }
                super.onFailure(error, content);
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                super.onSuccess(statusCode, response);
                // A missing status defaults to 0 and counts as success; only an explicit -1 is a
                // failure, which is reported with the server's msg.
                if (response.optInt("status", 0) == -1) {
                    if (loginResul != null) {
                        loginResul.onFailure(8, response.optString("msg"));
                    }
                } else {
                    JSONObject temp = response.optJSONObject("data");
                    account.setPhoneNum(temp.optString("phoneNum"));
                    // An empty nickname from the server leaves any nickname already on the account
                    // in place, such as one taken from a third-party profile.
                    if (!TextUtils.isEmpty(temp.optString("nickname"))) {
                        account.setNickname(StringUtils.replaceIllegalChars(temp.optString("nickname")));
                    }
                    account.setPercent(temp.optInt("percent"));
                    account.setHeadUrl(temp.optString("headUrl"));
                    account.setSex(temp.optString("sex"));
                    account.setBirthday(temp.optString("birthday"));
                    account.setAge(temp.optInt("age"));
                    account.setCity(temp.optString("city"));
                    account.setUseProject(temp.optString("useProject"));
                    account.setLikeProject(temp.optString("likeProject"));
                    account.setSignature(temp.optString("signature"));
                    account.setNoUse(temp.optInt("noUse"));
                    account.setScore(temp.optInt("score"));
                    // The image list is replaced only when the server sends a non-empty array;
                    // otherwise the account keeps its earlier images. Elements that cannot be read
                    // are skipped.
                    JSONArray jsonArray = temp.optJSONArray("userTypeImage");
                    List<String> userTypeImage = new ArrayList<>();
                    if (jsonArray != null && jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            try {
                                userTypeImage.add(jsonArray.get(i) + "");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        account.setUserTypeImage(userTypeImage);
                    }
                    // Saves the enriched account over the record written by addUser, so the
                    // profile fields persist.
                    AccountUtils.saveAccount(context, account);
                    InfoCenterFragment.isHeadChange = true;
                    //通过事件总线通知更新
                    Message message = Message.obtain();
                    // Two separate pooled Message objects are posted in this order, first with
                    // what 18 and then with what 1.
                    message.what = 18;
                    BusProvider.getEventBusInstance().post(message);

                    message = Message.obtain();
                    message.what = 1;
                    BusProvider.getEventBusInstance().post(message);
                    InnerFileUtils.saveInterOrTyToFile(account);
                }
            }
        });
    }

    /**
     * Builds the signed parameters for addUser. The map that is signed and the params that are
     * sent hold the same entries: r, the current time in milliseconds, always; and type plus a
     * URL-encoded nickName for accounts that are not PASSPORT.
     */
    private static RequestParams generateParameters(Account account) {
        RequestParams params = null;
        try {
            long r = System.currentTimeMillis();
            String nickName = "";
            int loginType = 4;
            String sign;
            Map<String, String> paramMap = new HashMap<String, String>();
            paramMap.put("r", String.valueOf(r));
            if (account != null) {
                nickName = StringUtils.replaceIllegalChars(account.getNickname());
                loginType = account.getType();
                // Third-party types are renumbered for this service: SINA 2 becomes 3, WEIXIN 4
                // becomes 2 and TENCENT 3 becomes 1. For example, a SINA account is sent with
                // type=3.
                if (loginType != PASSPORT) {
                    if (loginType == SINA) {
                        loginType = TENCENT;
                    } else if (loginType == WEIXIN) {
                        loginType = SINA;
                    } else if (loginType == TENCENT) {
                        loginType = PASSPORT;
                    }
                    if (nickName == null) {
                        nickName = "";
                    }
                    paramMap.put("type", "" + loginType);
                    paramMap.put("nickName", URLEncoder.encode(nickName, "utf-8"));
                }
            }
            // The signature covers only paramMap, so any parameter added to params must also be
            // put into paramMap before this line, or the two will differ.
            sign = OrderUtils.signParamMap("YOUR_SIGN_KEY", paramMap);
            params = new RequestParams();
            // Repeats the condition above so that params mirrors paramMap, with the nickname
            // encoded in the same charset so both carry an identical value.
            if (account.getType() != PASSPORT) {
                params.put("type", "" + loginType);
                params.put("nickName", URLEncoder.encode(nickName, "utf-8"));
            }
            params.put("r", String.valueOf(r));
            params.put("sign", sign);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * @param context
     * @param account
     * @param loginResul 这个方法只会在登录的时候调用
     */
    private static void addUser(final Context context, final Account account, final LoginResult loginResul) {
        AsyncHttpClient httpClicent = AsyncHttpClient.getHttpClientInstance();
        httpClicent.setTimeout(20000);
        // The parameters are derived from the account's type and nickname; for a password account
        // only r and sign are sent.
        RequestParams params = generateParameters(account);
        Map<String, String> headers = new HashMap<String, String>();
        // The session id from the first sign-in step authenticates this second request through the
        // cookie.
        headers.put("Cookie", Config.COMMON_SESSION_ID + "=" + account.getSessionId());
        httpClicent.post(adduser_url, headers, params, null, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    // A reply whose msg reports that the user already exists also counts as
                    // success, so signing in again with an account that is already registered
                    // still completes.
                    if (jsonObject.optInt("status") == 0 || jsonObject.optString("msg").equals("用户已存在")) {
                        // Saving comes first because onSuccess callers and getUserInfo both read
                        // the saved record.
                        AccountUtils.saveAccount(context, account);
                        // The caller hears success before the profile fields arrive. getUserInfo
                        // may still call onFailure on the same callback afterwards, so one
                        // LoginResult can receive both calls.
                        if (loginResul != null) {
                            loginResul.onSuccess(account);
                        }
                        //登陆成功后请求用户基本信息
                        getUserInfo(context, account, loginResul);
                    } else {
                        if (loginResul != null) {
                            // Any other reply is reported with code -1.
                            loginResul.onFailure(-1, "登录失败");
                        }
                    }
                } catch (JSONException e) {
                    // A reply that cannot be parsed produces no callback at all.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                if (loginResul != null) {
                    loginResul.onFailure(-1, "登录失败");
                }
            }
        });


    }

    /**
     * @param context
     * @return 退出登录
     */
    public static boolean loginOut(Context context) {
        // Blanks the saved account instead of removing it. The record stays, so getLoginAccount
        // still returns an Account, but its empty session makes isLogin false.
        Account account = getLoginAccount(context);
        if (account != null) {
            // Type 0 matches no type constant, so autoLogin does nothing with a logged-out record.
            account.setType(0);
            account.setUsername("");
            account.setSessionId("");
            account.setUserId("");
            account.setPhoneNum("");
            account.setNickname("");
            account.setUserId("");
            account.setScore(0);
            account.setAge(0);
            account.setBirthday("");
            account.setCity("");
            account.setDescription("");
            account.setHeadUrl("");
            account.setNoUse(0);
            account.setPercent(0);
            account.setPassword("");
            account.setPwGrade(0);
            account.setLikeProject("");
            account.setLoginTime(-1);
            account.setSignature("");
            account.setIcon1("");
            account.setIcon2("");
            // With a null list, reloading the record leaves the images unset.
            account.setUserTypeImage(null);
            saveAccount(context, account);
        }
        // Always returns true, whether or not an account was saved.
        return true;
    }

    /**
     * @param context
     * @return 获取登录该设备登录的信息
     */
    public static Account getLoginAccount(Context context) {
        // Returns null for a null context and for an empty or unparsable record, so callers must
        // check for null.
        if (context == null) {
            return null;
        }
        Account account = null;
        // A missing preference reads as an empty string, which means no account has been saved.
        String account_message = PreferencesUtils.getPreference(context, ACCOUNT_PRE, ACCOUNT_KEY, "");
        try {
            if (!account_message.equals("")) {
                JSONObject accountJson;
                accountJson = new JSONObject(account_message);
                account = new Account();
                // Each key must match the one saveAccount writes; for example, the password grade
                // is stored under "pwgrade". Absent keys fall back to 0 or to empty strings.
                account.setType(accountJson.optInt("type"));
                account.setUsername(accountJson.optString("username"));
                account.setPassword(accountJson.optString("password"));
                account.setPwGrade(accountJson.optInt("pwgrade"));
                account.setSessionId(accountJson.optString("sessionId"));
                account.setUserId(accountJson.optString("userId"));
                account.setPhoneNum(accountJson.optString("phoneNum"));
                account.setNickname(accountJson.optString("nickname"));
                account.setPercent(accountJson.optInt("percent"));
                account.setHeadUrl(accountJson.optString("headUrl"));
                account.setSex(accountJson.optString("sex"));
                account.setBirthday(accountJson.optString("birthday"));
                account.setAge(accountJson.optInt("age"));
                account.setCity(accountJson.optString("city"));
                account.setUseProject(accountJson.optString("useProject"));
                account.setLikeProject(accountJson.optString("likeProject"));
                account.setSignature(accountJson.optString("signature"));
                account.setNoUse(accountJson.optInt("noUse"));
                account.setScore(accountJson.optInt("score"));
                account.setLoginTime(accountJson.optLong("loginTime"));
                account.setIcon1(accountJson.optString("icon1"));
                account.setIcon2(accountJson.optString("icon2"));
                List<String> userTypeImages = new ArrayList<String>();
                // saveAccount stores the image list as a single value. It is read back as text,
                // and whatever lies between the first '[' and the last ']' becomes one element.
                // For example, "[a.png, b.png]" yields the single string "a.png, b.png", not two
                // entries.
                String userTypeImage = accountJson.optString("userTypeImage").toString();
                if (!TextUtils.isEmpty(userTypeImage)) {
                    int start = userTypeImage.indexOf("[") + 1;
                    int end = userTypeImage.lastIndexOf("]");
                    userTypeImages.add(accountJson.optString("userTypeImage").substring(start, end) + "");
                    account.setUserTypeImage(userTypeImages);
                }
            }
        } catch (JSONException e) {
            // A corrupt record is treated the same as no record.
            account = null;
            e.printStackTrace();
        }

        return account;
    }

    /**
     * @param context
     * @return 登录该设备是否登录
     */
    public static boolean isLogin(Context context) {
        Account account = getLoginAccount(context);
        // Logged in means a record exists and its session id is non-empty. loginOut keeps the
        // record but empties the session, which is why the session check is needed.
        return account != null && (!account.getSessionId().equals(""));
    }

    /**
     * @param context
     * @param account 保存账号信息
     */
    public static void saveAccount(Context context, Account account) {
        // Serialises every persisted field into one JSON string and overwrites the previous
        // record. Description and photo URL are not written, so they do not survive a reload.
        JSONObject accountJson = new JSONObject();
        try {
            accountJson.put("type", account.getType());
            accountJson.put("username", account.getUsername());
            accountJson.put("password", account.getPassword());
            accountJson.put("pwgrade", account.getPwGrade());
            accountJson.put("sessionId", account.getSessionId());
            accountJson.put("userId", account.getUserId());
            accountJson.put("loginTime", account.getLoginTime());
            accountJson.put("phoneNum", account.getPhoneNum());
            accountJson.put("nickname", account.getNickname());
            accountJson.put("percent", account.getPercent());
            accountJson.put("headUrl", account.getHeadUrl());
            accountJson.put("sex", account.getSex());
            accountJson.put("birthday", account.getBirthday());
            accountJson.put("age", account.getAge());
            accountJson.put("city", account.getCity());
            accountJson.put("useProject", account.getUseProject());
            accountJson.put("likeProject", account.getLikeProject());
            accountJson.put("signature", account.getSignature());
            accountJson.put("noUse", account.getNoUse());
            accountJson.put("score", account.getScore());
            accountJson.put("icon1", account.getIcon1());
            accountJson.put("icon2", account.getIcon2());
            accountJson.put("userTypeImage", account.getUserTypeImage());
            // The record is written only if every put succeeds; after a JSONException the earlier
            // record stays in place.
            PreferencesUtils.setPreferences(context, ACCOUNT_PRE, ACCOUNT_KEY, accountJson.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * @param context
     * @param user
     * @param loginResult   检查绑定结果 跟login基本一样，但这个只检查绑定，绑定了就登录，没绑定就直接绑定
     */
    public static void checkBind(final Context context, final MFSnsUser user, final int type, final LoginResult loginResult) {
        // Maps the type to the app-type name the bind service expects; any other type leaves the
        // name empty.
        String appType = "";
        if (type == TENCENT) {
            appType = "qq_yxmr_app";
        } else if (type == SINA) {
            appType = "sina_yxmr_app";
        } else if (type == WEIXIN) {
            appType = "weixin_yxmr_app";
        }
        String loginUrl = check_bind_url + "?type=" + appType + "&resp_enc=utf-8";
        AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                try {
                    JSONObject rootObject = new JSONObject(content.trim());
                    // Status 0 means the third-party id is already bound. The reply's user_id,
                    // session and cmu build the account, which then goes through addUser just like
                    // a password sign-in.
                    if (rootObject.optInt("status") == 0) {
                        String passportId = rootObject.optString("user_id");
                        String sessionId = rootObject.optString("session");
                        String nickName = rootObject.optString("cmu");
                        Account account = createAccount(context, user, passportId, sessionId, nickName, type);
                        addUser(context, account, loginResult);
                    } else {
                        // Any other status is taken to mean the id is not yet bound, and the same
                        // user is passed to quickBind, which reports its own outcome to
                        // loginResult.
                        quickBind(context, user, type, loginResult);
                    }
                } catch (JSONException e) {
                    // Parse errors go to the app-wide handler with the application context and are
                    // also reported to the caller as code 5.
                    AsyncDownloadUtils.exceptionHandler(YiMeiApp.mAppContext, e);
                    e.printStackTrace();
                    if (loginResult != null) {
                        loginResult.onFailure(5, "获取错误数据,登录失败");
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                AsyncDownloadUtils.exceptionHandler(YiMeiApp.mAppContext, error);
                if (loginResult != null) {
                    loginResult.onFailure(5, "网络错误,登录失败");
                }
            }
        };
        RequestParams params = new RequestParams();
        // The request identity comes from the third-party profile, so user must be non-null.
        params.put("open_account_id", user.getOpenId());
        params.put("auto_login", COOKIE_EXPIRED);
        params.put("accessToken", user.getAccessToken());
        params.put("screen_name", user.getNickname());
        AsyncHttpClient.getHttpClientInstance().post(context, loginUrl, params, responseHandler);
    }

    /**
     * @param context
     * @param user
     * @param loginResult 将我们用户信息绑定第三方信息
     */
    public static void quickBind(final Context context, final MFSnsUser user, final int type, final LoginResult loginResult) {
        // Uses the same type mapping as checkBind; the two must stay in step so that both requests
        // name the same app type.
        String appType = "";
        if (type == TENCENT) {
            appType = "qq_yxmr_app";
        } else if (type == SINA) {
            appType = "sina_yxmr_app";
        } else if (type == WEIXIN) {
            appType = "weixin_yxmr_app";
        }
        String InfoURL = quick_bing_url + "?type=" + appType + "&resp_enc=utf-8";
        AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                try {
                    JSONObject jo = new JSONObject(content.trim());
                    int status = jo.optInt("status");
                    if (status == 0) {
                        // Unlike the checkBind reply, this reply carries the account id under
                        // accountId.
                        String passportId = jo.optString("accountId");
                        String sessionId = jo.optString("session");
                        String nickName = jo.optString("cmu");
                        final Account account = createAccount(context, user, passportId, sessionId, nickName, type);
                        // The second icon, at index 1, is used as the head picture; with fewer
                        // than two icons the URL is null.
                        String photoUrl = user.getIcons() != null && user.getIcons().length > 1 ? user.getIcons()[1] : null;
                        // addUser runs only after the upload finishes. done() is called on
                        // success, failure and exception alike, so a failed upload never blocks
                        // sign-in.
                        upLoadHead(context, account.getSessionId(), photoUrl, new UploadHeadResult() {

                            @Override
                            public void done() {
                                addUser(context, account, loginResult);
                                Env.GOUPDATEHEAD = true;
                            }
                        });

                    } else if (loginResult != null) {
                        // The error code here is the HTTP status code, not the reply's status, and
                        // the message is the reply's desc.
                        loginResult.onFailure(statusCode, jo.optString("desc"));
                    }
                } catch (JSONException e) {
                    AsyncDownloadUtils.exceptionHandler(YiMeiApp.mAppContext, e);
                    e.printStackTrace();
                    if (loginResult != null) {
                        loginResult.onFailure(5, "获取错误数据,登录失败");
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                AsyncDownloadUtils.exceptionHandler(YiMeiApp.mAppContext, error);
                if (loginResult != null) {
                    loginResult.onFailure(5, "网络错误,登录失败");
                }
            }
        };
        RequestParams params = new RequestParams();
        params.put("open_account_id", user.getOpenId());
        params.put("auto_login", COOKIE_EXPIRED);
        params.put("accessToken", user.getAccessToken());
        params.put("screen_name", user.getNickname());
        AsyncHttpClient.getHttpClientInstance().post(context, InfoURL, params, responseHandler);

    }

    /**
     * Builds a third-party account with an empty password; the session and account id come from
     * the bind reply.
     */
    private static Account createAccount(Context context, MFSnsUser user, String accountId, String sessionId,
                                         String cmu, int type) {
        Account account = new Account();
        account.setSessionId(sessionId);
        account.setUserId(accountId);
        // A non-empty third-party nickname wins; otherwise cmu from the server is used. For
        // example, a user with an empty nickname and cmu "abc" ends up named "abc".
        if (user == null || user.getNickname() == null || user.getNickname().equals("")) {
            account.setNickname(cmu);
        } else {
            account.setNickname(StringUtils.replaceIllegalChars(user.getNickname()));
        }
        account.setDescription(user.getBrief());
        if (user.getIcons() != null && user.getIcons().length > 1) {
            account.setPhotoUrl(user.getIcons()[1]);
        }
        account.setPassword("");
        account.setType(type);
        account.setLoginTime(System.currentTimeMillis());
        // Icons fill icon1 and icon2 in order: one icon sets only icon1, two or more set both, and
        // any further icons are ignored.
        if (user.getIcons() != null && user.getIcons().length > 0) {

            if (user.getIcons().length == 1) {
                account.setIcon1(user.getIcons()[0]);
            }
            if (user.getIcons().length > 1) {
                account.setIcon1(user.getIcons()[0]);
                account.setIcon2(user.getIcons()[1]);
            }
        }
        return account;
    }

    /**
     * @param context
     * @return 获取登录用户的username
     */
    public static String getUserName(Context context) {
        // Returns an empty string when nothing is saved; after loginOut it returns the saved empty
        // username.
        String username = "";
        Account account = getLoginAccount(context);
        if (account != null) {
            username = account.getUsername();
        }
        return username;
    }

    /**
     * @param context
     * @return 获取登录用户的userid
     */
    public static String getUserID(Context context) {
        // Works the same way as getUserName; getUserInfo relies on this value to build its query.
        String userid = "";
        Account account = getLoginAccount(context);
        if (account != null) {
            userid = account.getUserId();
        }
        return userid;
    }

    /**
     * @param context
     * @param commenSessionId
     * @param photoUrl
     * @param uploadResult  上传头像
     */
    public static void upLoadHead(final Context context, final String commenSessionId,
                                  final String photoUrl, final UploadHeadResult uploadResult) {
        // The download is a blocking call, so the work runs on a new thread; the upload is then
        // posted asynchronously from that thread.
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    InputStream input = HttpClient.getHttpClientInstance().download(photoUrl, null);
                    AsyncHttpClient httpClicent = AsyncHttpClient.getHttpClientInstance();
                    httpClicent.setTimeout(20000);
                    Map<String, String> headers = new HashMap<String, String>();
                    // The session from the bind reply authorises the upload.
                    headers.put("Cookie", Config.COMMON_SESSION_ID + "=" + commenSessionId);
                    RequestParams params = new RequestParams();
                    // The downloaded stream is sent directly as the file part.
                    params.put("file", input);
                    httpClicent.post(Urls.ACCOUNT_UPLOAD_HEAR_URL, headers, params, null, new JsonHttpResponseHandler() {

                        @Override
                        public void onFailure(Throwable error, String content) {
                            super.onFailure(error, content);
                            // The caller's next step runs inside this response handler.
                            uploadResult.done();
                        }

                        @Override
                        public void onSuccess(int statusCode, JSONObject response) {
                            super.onSuccess(statusCode, response);
                            uploadResult.done();

                        }

                    });
                } catch (Exception e) {
                    // Any exception, including a failed download, still ends with done(), so the
                    // sign-in chain continues.
                    e.printStackTrace();
                    uploadResult.done();
                }
            }
        }).start();
    }

    //回调接口
    public interface UploadHeadResult {

        /**
         * Called on every path through upLoadHead, whether or not the upload worked.
         */
        public void done();
    }

    //登录
    public interface LoginResult {
        /**
         * @param account 登录成功回调的数据
         */
        public void onSuccess(Account account);

        /**
         * @param errorCode    错误码
         * @param errorMessage
         */
        public void onFailure(int errorCode, String errorMessage);
    }

    //检查当前session是否有效
    public interface ChenckSessionAvalibleResult {
        /**
         * @param isAvailable 如果有没有网络，默认为true
         */
        public void checkResult(boolean isAvailable);
    }

    public static void isSessionAvalible(final Activity context, final ChenckSessionAvalibleResult result) {
        // The check runs only when a session is saved. With no session the result callback is
        // never called, so callers must not wait on it.
        Account account = AccountUtils.getLoginAccount(context);
        if (account != null && account.getSessionId() != null && !account.getSessionId().equals("")) {
            CacheParams cacheParams = new CacheParams(1, 60 * 60, true);
            AsyncDownloadUtils.getJson(context, Urls.CHECK_SESSIONID_URL, account.getSessionId(), cacheParams,
                    new AsyncDownloadUtils.JsonHttpHandler() {

                        @Override
                        public void onSuccess(int statusCode, JSONObject response) {
                            if (response != null) {
                                // The session is valid only if more than 36000 ms remain before
                                // expiryAt. For example, an expiry 60000 ms after now gives true
                                // and 30000 ms gives false; a missing expiryAt reads as 0 and
                                // gives false.
                                Long expiryAt = response.optLong("expiryAt");
                                Long now = System.currentTimeMillis();
                                if (expiryAt - now > 36000L) {
                                    result.checkResult(true);
                                } else {
                                    result.checkResult(false);
                                }
                            } else {
                                // A null response counts as valid.
                                result.checkResult(true);
                            }
                        }

                        @Override
                        public void onFailure(Throwable error, String content) {
                            super.onFailure(error, content);
                            // Only an Unauthorized error, compared ignoring case, marks the
                            // session invalid; other errors count as valid. An error with no
                            // message sends no result at all.
                            String messgage = error.getMessage();
                            if (messgage != null) {
                                if (messgage.equalsIgnoreCase("Unauthorized")) {
                                    result.checkResult(false);
                                } else {
                                    result.checkResult(true);
                                }
                            }
                            return;
                        }

                    });
        }
    }

    /**
     * @param context 根据保存的账号自动登录
     */
    public static void autoLogin(Activity context) {
        // Replays a sign-in from the saved record with no callback, so results show up only
        // through the saved record and the event bus. Only PASSPORT, SINA and TENCENT are
        // replayed; other types do nothing.
        Account account = AccountUtils.getLoginAccount(context);
        if (account != null) {
            int type = account.getType();
            if (type == AccountUtils.PASSPORT) {
                // Sends the username and password exactly as saved by login.
                AccountUtils.login(context, account.getUsername(), account.getPassword(), null, null, null);
            } else if (type == AccountUtils.SINA) {
                // If the third-party authorisation has lapsed, the saved account is logged out
                // instead of signed in.
                boolean isAuth = MFSnsUtil.isAuthorized(context, 1);
                if (isAuth) {
                    AccountUtils.checkBind(context,
                            MFSnsUtil.getOpenUser(context, 1), type, null);
                } else {
                    AccountUtils.loginOut(context);
                }
            } else if (type == AccountUtils.TENCENT) {
                boolean isAuth = MFSnsUtil.isAuthorized(context, 3);
                if (isAuth) {
                    AccountUtils.checkBind(context,
                            MFSnsUtil.getOpenUser(context, 3), type, null);
                } else {
                    AccountUtils.loginOut(context);
                }
            }
        }
    }

    public static void setDataPercent(String nick, String sex, String birth,
                                      String city, String did, String inserst, String sign) {
        // Each non-empty field contributes a fixed share to a static percentage on
        // YimeiMainTabActivity: nickname 10, sex 10, birthday 20, city 15, did 10, inserst 15 and
        // sign 10, for a total of 90. An empty string counts as missing, and every argument must
        // be non-null.
        if (nick.equals("")) {
            YimeiMainTabActivity.mNickPercent = 0;
        } else {
            YimeiMainTabActivity.mNickPercent = 10;
        }
        if (sex.equals("")) {
            YimeiMainTabActivity.mSexPercent = 0;
        } else {
            YimeiMainTabActivity.mSexPercent = 10;
        }
        if (birth.equals("")) {
            YimeiMainTabActivity.mBirthPercent = 0;
        } else {
            YimeiMainTabActivity.mBirthPercent = 20;
        }
        if (city.equals("")) {
            YimeiMainTabActivity.mCityPercent = 0;
        } else {
            YimeiMainTabActivity.mCityPercent = 15;
        }
        if (did.equals("")) {
            YimeiMainTabActivity.mDidPercent = 0;
        } else {
            YimeiMainTabActivity.mDidPercent = 10;
        }
        if (inserst.equals("")) {
            YimeiMainTabActivity.mInsterstPercent = 0;
        } else {
            YimeiMainTabActivity.mInsterstPercent = 15;
        }
        if (sign.equals("")) {
            YimeiMainTabActivity.mSingPercent = 0;
        } else {
            YimeiMainTabActivity.mSingPercent = 10;
        }
    }

    public static int getDataPercent(int mImgPercent) {
        // Adds the caller's image share to the shares last set by setDataPercent, so it must be
        // called after setDataPercent. For example, all seven fields filled and mImgPercent 10
        // give 90 + 10 = 100.
        int percent = YimeiMainTabActivity.mNickPercent
                + mImgPercent + YimeiMainTabActivity.mSexPercent
                + YimeiMainTabActivity.mBirthPercent
                + YimeiMainTabActivity.mCityPercent
                + YimeiMainTabActivity.mDidPercent
                + YimeiMainTabActivity.mInsterstPercent
                + YimeiMainTabActivity.mSingPercent;
        return percent;
    }

}
