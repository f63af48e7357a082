/*
 * Adds syncCookie, which reads the saved login and writes its session id as a cookie for a URL
 * before the page loads. Without a login, or with an empty session id, no cookie is written.
 */
package cn.com.syrerel.widget.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.CookieManager;
import android.webkit.WebView;

import cn.com.syrerel.yimei.config.Config;
import cn.com.syrerel.yimei.model.Account;
import cn.com.syrerel.yimei.utils.AccountUtils;

/**
 * A web view that can carry the logged-in user's session to the pages it loads.
 */
public class BaseWebView extends WebView {

    public BaseWebView(Context context) {
        super(context);
    }

    public BaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets the session cookie for url when a user is logged in. */
    public void syncCookie(Context context, String url) {
        Account account = AccountUtils.getLoginAccount(context);
        if (url == null || account == null || account.getSessionId() == null || account.getSessionId().isEmpty()) {
            return;
        }
        CookieManager cookies = CookieManager.getInstance();
        cookies.setAcceptCookie(true);
        // The cookie name is Config.COMMON_SESSION_ID and its value is the account's session id.
        cookies.setCookie(url, Config.COMMON_SESSION_ID + "=" + account.getSessionId());
        // Flushing writes the cookie store to disk instead of waiting for the next automatic sync.
        cookies.flush();
    }
}
