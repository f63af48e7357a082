/*
 * Shows a project's detail page in a WebView. The HTML is fetched as a string for the intent's
 * projectID, then loaded with the request URL as base and history URL. onCreate reads projectID,
 * onCreateView inflates the view once and starts the load, and the retry view reloads on tap.
 * Links starting with ACTIVITY_INFO are caught and open the discount detail screen after a counter
 * call; the WebView loads any other link itself.
 */
package cn.com.syrerel.yimei.module.illustration;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import cn.com.syrerel.yimei.R;
import cn.com.syrerel.yimei.config.Count;
import cn.com.syrerel.yimei.config.Urls;
import cn.com.syrerel.yimei.module.base.BaseFragment;
import cn.com.syrerel.yimei.module.discount.DetailActivity;
import cn.com.syrerel.yimei.module.discount.DisCountUtils;
import cn.com.syrerel.yimei.utils.AsyncDownloadUtils;
import cn.com.syrerel.yimei.utils.CountUtils;

import com.android.common.framework.http.client.CacheParams;
import com.android.common.util.IntentUtils;

public class IntroductionFragment extends BaseFragment {

    private WebView webView;

    private LinearLayout mExceptionView; /* 异常View*/
    private ProgressBar mProgressBar;//加载动画
    private View view;

    private final String mimeType = "text/html";
    private final String encoding = "UTF-8";
    private int projectID=0;
    private int code = 0;
    /**
     * Link prefix that shouldOverrideUrlLoading hands to the discount detail screen instead of the
     * WebView.
     */
    private final String ACTIVITY_INFO = "pcladybrowser://activities-info";

    /**
     * Ends with "?projectID="; the ID is appended at each use, e.g. 12 gives "…?projectID=12".
     */
    private String url= Urls.Illustration_PROJECT_DETAIL+"?projectID=";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to 1 when the hosting activity's intent has no projectID.
        projectID =getActivity().getIntent().getIntExtra("projectID",1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in a field, so inflating and the first load happen only on the
        // first call; later calls reuse it.
        if (view == null) {
            view = inflater.inflate(R.layout.activity_article_detail, null);
            initView();
            loadView(false);
        } else {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                // Clears every child of the old parent, not only this view, so the cached view can
                // be attached again.
                parent.removeAllViewsInLayout();
            }
        }
        return view;
    }

    private void initView() {
        webView = (WebView) view.findViewById(R.id.article_webview);
        mProgressBar = (ProgressBar) view.findViewById(R.id.loading_progress);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setDatabaseEnabled(true);//WebSQL或IndexedDB databases
        webSettings.setDomStorageEnabled(true);//DOM storage
        webSettings.setGeolocationEnabled(true);//地理定位
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setWebViewClient(new SampleWebViewClient());

        mExceptionView = (LinearLayout) view.findViewById(R.id.exceptionView);
        mExceptionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mExceptionView.setVisibility(View.GONE);
                loadView(false);
            }
        });
    }

    private AsyncDownloadUtils.AsyncHttpHandler getArticleHandle = new AsyncDownloadUtils.AsyncHttpHandler() {
        @Override
        public void onSuccess(int statusCode, String response) {
            // The request URL serves as base, so relative links in the HTML resolve against it.
            webView.loadDataWithBaseURL(url+projectID, response,mimeType, encoding,  url+projectID);//加载页面内容
            webView.setVisibility(View.VISIBLE);
            mExceptionView.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.GONE);
        }

        @Override
        public void onFailure(Throwable e, String errorResponse) {
            // On failure the page is hidden and the retry view shown; tapping it calls loadView
            // again.
            super.onFailure(e, errorResponse);
            webView.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.GONE);
            mExceptionView.setVisibility(View.VISIBLE);
        }
    };

    private class SampleWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        /**
         * Returning true stops the WebView from loading the link; protocol returns false for links
         * it does not handle.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return protocol(view, url);
        }
    }

    private void loadView(boolean isFresh) {
        mProgressBar.setVisibility(View.VISIBLE);
        // isFresh is false from both callers here; the other two arguments are passed as they
        // stand.
        CacheParams cacheParams = new CacheParams(1, 60 * 60, isFresh);
        AsyncDownloadUtils.getString(getActivity(), url+projectID, cacheParams, getArticleHandle);
    }

    private boolean protocol(WebView view, String url) {
        if (url.startsWith(ACTIVITY_INFO)) {//优惠详情
            // The activities ID is parsed out of the link and used both in the counter URL and in
            // the extras.
            int activitiesID = DisCountUtils.getId(url);
            CountUtils.incCounterAsyn(1019, Urls.DISCOUNT_DETAIL
                    + "activitiesID=" + activitiesID + "&ad=84", Count.DEVIEC_ID);
            Intent intent = new Intent(getActivity(), DetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("activitiesID", activitiesID);
            bundle.putInt("type", 1);
            bundle.putString("title", "优惠详情");
            bundle.putInt("ad", 84);
            intent.putExtras(bundle);
            // The extras set type 1, a fixed title and ad 84, which also appears in the counter
            // URL above.
            IntentUtils.startActivity(getActivity(), intent);
        } else {
            return false;
        }
        return true;
    }
}
