/*
 * Detail screen that builds one URL from the type and id in its extras, fetches the page HTML with
 * the login session as a cookie and shows it in a web view whose links go through URIUtils. For an
 * activity the same HTML is parsed into an ArticleModel that fills the price bar, shows the buy
 * button and can mark the page collected; a hospital gets a doctors button instead. The collect
 * button toggles collection on the server, then updates the icon, and for an activity posts a bus
 * message.
 */
package cn.com.syrerel.yimei.module.discount;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.common.framework.http.client.AsyncHttpClient;
import com.android.common.framework.http.client.AsyncHttpResponseHandler;
import com.android.common.util.IntentUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import cn.com.syrerel.widget.activity.BaseWebView;
import cn.com.syrerel.yimei.R;
import cn.com.syrerel.yimei.config.BusProvider;
import cn.com.syrerel.yimei.config.Config;
import cn.com.syrerel.yimei.config.Count;
import cn.com.syrerel.yimei.config.Urls;
import cn.com.syrerel.yimei.model.Account;
import cn.com.syrerel.yimei.model.ArticleModel;
import cn.com.syrerel.yimei.module.base.CustomActionBarActivity;
import cn.com.syrerel.yimei.module.infocenter.LoginActivity;
import cn.com.syrerel.yimei.module.order.CreateOrderActivity;
import cn.com.syrerel.yimei.utils.AccountUtils;
import cn.com.syrerel.yimei.utils.AsyncDownloadUtils;
import cn.com.syrerel.yimei.utils.CountUtils;
import cn.com.syrerel.yimei.utils.DeleteOperationUtil;
import cn.com.syrerel.yimei.utils.ToastUtils;
import cn.com.syrerel.yimei.utils.URIUtils;

/**
 * The detail page of an activity (type 1, "activitiesID"), a case (2, "exampleID"), a hospital
 * (3, "businessID"), a doctor (5, "doctorID") or a project (6, "projectID"), with "title" over
 * it. An activity can be bought, and an activity or a case collected; a hospital lists its
 * doctors.
 */
public class DetailActivity extends CustomActionBarActivity implements View.OnClickListener {

    /**
     * Read from the extras in onCreate; 1 is the fallback when none is given.
     */
    private int type;
    private int id;
    private String url;
    /**
     * Set only for type 1 after a load; stays null otherwise and when parsing gives nothing.
     */
    private ArticleModel article;
    /**
     * Starts from the isCollected extra and picks the collect icon; each successful toggle flips
     * it.
     */
    private boolean collected;

    private BaseWebView webView;
    private ProgressBar progressBar;
    private View bottom;
    private TextView priceTv;
    private Button buyBtn;
    private Button doctorsBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        // A missing extras bundle is replaced by an empty one, so every read below falls back to
        // its default: type 1 and id 0.
        Bundle extras = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
        type = extras.getInt("type", 1);
        collected = extras.getBoolean("isCollected", false);
        String key;
        String base;
        // Any type other than 2, 3, 5 or 6, 4 included, is handled as an activity.
        switch (type) {
            case 2:
                key = "exampleID";
                base = Urls.ILLUSTRATION_DETAIL;
                break;
            case 3:
                key = "businessID";
                base = Urls.HOSPITAL_HOME;
                break;
            case 5:
                key = "doctorID";
                base = Urls.DOCTOR_DETAIL;
                break;
            case 6:
                key = "projectID";
                base = Urls.PROJECT_DETAIL;
                break;
            default:
                key = "activitiesID";
                base = Urls.DISCOUNT_DETAIL;
                break;
        }
        // getInt gives 0 when the extra is missing, so the URL then carries id 0.
        id = extras.getInt(key);
        // E.g. type 5 with id 42 gives DOCTOR_DETAIL followed by "doctorID=42".
        url = base + key + "=" + id;
        // A view is counted only when a positive counttype is passed.
        if (extras.getInt("counttype") > 0) {
            CountUtils.incCounterAsyn(extras.getInt("counttype"), url, Count.DEVIEC_ID);
        }

        actionBar.showLeftButton();
        actionBar.getTitleTV().setText(extras.getString("title"));
        // The icon first shows the extra's state and can be updated once the page loads.
        if (type == 1 || type == 2) {
            actionBar.showCollectButton();
            actionBar.getCollectBtn().setOnClickListener(this);
            showCollected();
        }
        webView = (BaseWebView) findViewById(R.id.detail_webview);
        progressBar = (ProgressBar) findViewById(R.id.detail_progress);
        bottom = findViewById(R.id.detail_bottom);
        priceTv = (TextView) findViewById(R.id.detail_price);
        buyBtn = (Button) findViewById(R.id.detail_buy);
        doctorsBtn = (Button) findViewById(R.id.detail_doctors);
        buyBtn.setOnClickListener(this);
        doctorsBtn.setOnClickListener(this);
        // Taps on links inside the page go to URIUtils; returning true keeps the web view from
        // loading the link itself.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String link) {
                return URIUtils.dispatchByUrl(DetailActivity.this, view, link);
            }
        });
        load();
    }

    private void load() {
        progressBar.setVisibility(View.VISIBLE);
        Map<String, String> headers = new HashMap<String, String>();
        Account account = AccountUtils.getLoginAccount(this);
        // The cookie is added only for a non-empty session id; otherwise the page is fetched
        // without it.
        if (account != null && account.getSessionId() != null && account.getSessionId().length() > 0) {
            headers.put("Cookie", Config.COMMON_SESSION_ID + "=" + account.getSessionId());
        }
        AsyncHttpClient.getHttpClientInstance().get(this, url, headers, null, null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                progressBar.setVisibility(View.GONE);
                // The page URL serves as base URL, so relative links and resources in the HTML
                // resolve against it.
                webView.loadDataWithBaseURL(url, content, "text/html", "utf-8", null);
                if (type == 1) {
                    // A null result leaves the buy button and the bottom bar as the layout sets
                    // them.
                    article = DisCountUtils.getArticleModel(content, id);
                    if (article != null) {
                        priceTv.setText("￥" + article.getDiscountPrice());
                        buyBtn.setVisibility(View.VISIBLE);
                        bottom.setVisibility(View.VISIBLE);
                        // The server's hasCollect of 1 can only turn collected on here; a true
                        // extra is never cleared by the load.
                        collected = collected || article.getHasCollect() == 1;
                        showCollected();
                    }
                } else if (type == 3) {
                    doctorsBtn.setVisibility(View.VISIBLE);
                    bottom.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                progressBar.setVisibility(View.GONE);
                AsyncDownloadUtils.exceptionHandler(DetailActivity.this, error);
            }
        });
    }

    private void showCollected() {
        actionBar.getCollectBtn().setBackgroundResource(collected ? R.mipmap.common_btn_collected : R.mipmap.common_btn_uncollect);
    }

    @Override
    public void onClick(View v) {
        if (v == buyBtn) {
            // Buying needs a login; without one the login screen opens and nothing else happens.
            if (!AccountUtils.isLogin(this)) {
                IntentUtils.startActivity(this, LoginActivity.class, null);
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putSerializable("article", article);
            bundle.putBoolean("isSecKill", getIntent().getBooleanExtra("isSecKill", false));
            bundle.putString("phone", AccountUtils.getLoginAccount(this).getPhoneNum());
            IntentUtils.startActivity(this, CreateOrderActivity.class, bundle);
        } else if (v == doctorsBtn) {
            Bundle bundle = new Bundle();
            bundle.putInt("businessID", id);
            IntentUtils.startActivity(this, DoctorListActivity.class, bundle);
        } else if (v == actionBar.getCollectBtn()) {
            collect();
        }
    }

    /** Collects the page, or stops collecting it: typeID is the id, type 1 an activity and 2 a case. */
    private void collect() {
        if (!AccountUtils.isLogin(this)) {
            IntentUtils.startActivity(this, LoginActivity.class, null);
            return;
        }
        // The operation follows the current state: 2 when collected, 1 when not; the id goes as a
        // string with the page type.
        new DeleteOperationUtil(this, String.valueOf(id), type, collected ? 2 : 1, new DeleteOperationUtil.HandleDeleteOperation() {
            @Override
            public void onSuccess(int code, String responseMsg) {
                try {
                    // Only status 0 counts as success; any other status, or a missing one read as
                    // -1, leaves the state and icon unchanged and shows no toast.
                    if (new JSONObject(responseMsg).optInt("status", -1) == 0) {
                        collected = !collected;
                        showCollected();
                        if (type == 1) {
                            // My collections reload their deals on 38.
                            Message message = Message.obtain();
                            message.what = 38;
                            BusProvider.getEventBusInstance().post(message);
                        }
                        // The toast follows the new state: a success message after collecting, a
                        // cancel message after uncollecting.
                        ToastUtils.show(DetailActivity.this, collected ? "收藏成功" : "已取消收藏");
                    }
                } catch (JSONException e) {
                    // A reply that is not JSON is reported as a network problem and the state is
                    // kept.
                    ToastUtils.showNetworkException(DetailActivity.this);
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                AsyncDownloadUtils.exceptionHandler(DetailActivity.this, error);
            }
        });
    }
}
