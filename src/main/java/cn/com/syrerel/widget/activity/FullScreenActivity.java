/*
 * Reads the url and title extras, shows the page in a BaseWebView that fills the window, and walks
 * back through the page history before closing.
 */
package cn.com.syrerel.widget.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebViewClient;

/**
 * A web page over the whole screen: the "url" extra, with "title" as the window title.
 */
public class FullScreenActivity extends Activity {

    private BaseWebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before any content is added, so this comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        webView = new BaseWebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps links loading inside this view instead of opening another
        // app.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        String url = getIntent().getStringExtra("url");
        String title = getIntent().getStringExtra("title");
        if (title != null) {
            setTitle(title);
        }
        if (url != null) {
            // The cookie is set before loadUrl so the first request already carries the session.
            webView.syncCookie(this, url);
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        // Back moves through the page history first and closes the screen only when no earlier
        // page is left.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
