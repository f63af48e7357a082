package cn.com.syrerel.yimei.module.post;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import cn.com.syrerel.widget.ResizeLayout;
import cn.com.syrerel.widget.ScaleAnimationImageView;
import cn.com.syrerel.widget.activity.BaseWebView;
import cn.com.syrerel.widget.refreshwebview.PullToPageBase;
import cn.com.syrerel.widget.refreshwebview.PullToPageWebView;
import cn.com.syrerel.yimei.R;
import cn.com.syrerel.yimei.YiMeiApp;
import cn.com.syrerel.yimei.config.BusProvider;
import cn.com.syrerel.yimei.config.Config;
import cn.com.syrerel.yimei.config.Count;
import cn.com.syrerel.yimei.config.Env;
import cn.com.syrerel.yimei.config.Urls;
import cn.com.syrerel.yimei.model.SmsContent;
import cn.com.syrerel.yimei.model.SmsInfo;
import cn.com.syrerel.yimei.module.base.BaseFragmentActivity;
import cn.com.syrerel.yimei.module.diary.DynamicReplyActivity;
import cn.com.syrerel.yimei.module.diary.OrganizationActivity;
import cn.com.syrerel.yimei.module.diary.PublishDiaryActivity;
import cn.com.syrerel.yimei.module.discount.DetailActivity;
import cn.com.syrerel.yimei.module.discount.DisCountUtils;
import cn.com.syrerel.yimei.module.illustration.ProjectDetailActivity;
import cn.com.syrerel.yimei.module.infocenter.LoginActivity;
import cn.com.syrerel.yimei.module.infocenter.UserHomePageActivity;
import cn.com.syrerel.yimei.utils.AccountUtils;
import cn.com.syrerel.yimei.utils.AsyncDownloadUtils;
import cn.com.syrerel.yimei.utils.CountUtils;
import cn.com.syrerel.yimei.utils.ShareUtil;
import cn.com.syrerel.yimei.utils.SoftInputUtils;
import cn.com.syrerel.yimei.utils.ToastUtils;

import com.android.common.framework.http.client.AsyncHttpClient;
import com.android.common.framework.http.client.AsyncHttpResponseHandler;
import com.android.common.framework.http.client.RequestParams;
import com.android.common.util.IntentUtils;
import com.android.common.util.Logs;
import com.android.common.util.NetworkUtils;
import com.android.common.util.PreferencesUtils;
import com.android.common.util.StringUtils;
import com.velrelin.android.basic.MFNetSpeedMonitor;
import com.velrelin.android.basic.Mofang;
import com.velrelin.android.develop.sns.MFSnsService;
import com.velrelin.android.develop.sns.MFSnsShareContent;
import com.velrelin.android.develop.sns.MFSnsShareListener;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 帖子
 */
public class PostsActivity extends BaseFragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ResizeLayout.OnResizeListener {

    private static final String TAG = PostsActivity.class.getSimpleName();
    private ImageView moreIv;
    private ScaleAnimationImageView support_img;
    private LinearLayout moreLl;
    private LinearLayout contentLl;
    private BaseWebView webView;
    private Button backBtn;
    /**
     * Content kind read from the extras: 1 means a diary and 2 means a post, as the title, share
     * and analytics branches read it. With no extras it stays 0, and none of those branches match.
     */
    private int type;
    private TextView titleTv;
    private PostsPopMenu mPopMenu = null;
    private View selectTopView = null;
    /**
     * Author name used only for the diary title, "<userName>的变美日记".
     */
    private String userName;
    private boolean isUser;
    private ProgressBar mProgressBar;
    /**
     * Read from the extras; onResume uses it to choose between the "just published" counters and
     * the normal page-view counters.
     */
    private boolean isSuccess = false;
    private LinearLayout mExceptionView;
    private TextView comment_tv;
    private RelativeLayout comment_rl;
    private ResizeLayout mRootlayout;
    private final static int MSG_RESIZE = 1;
    /**
     * Scroll position saved before a reply screen opens. onPageFinished restores only currentY,
     * and only when refreshToCurrentHeight is set.
     */
    private int currentX;
    private int currentY;
    /**
     * Mirrors the server's like flag, 1 for liked and 0 for not. It decides whether a tap sends a
     * like or an unlike, and it is flipped only after the server answers with status 0.
     */
    private int hasLaud;
    /**
     * Set only when the server reports the item as collected and the user is logged in. collect()
     * uses it to choose between collecting and uncollecting.
     */
    private boolean hasCollected;
    /**
     * 1 to collect and 2 to uncollect. It is a field because the response callback reads it back
     * to decide which state to switch to.
     */
    private int operation2;
    /**
     * "1" to like and "2" to unlike. The response callback reads this field when the reply
     * arrives, not when the request was sent.
     */
    private String operation;
    private final static int BIGGER = 1;
    private final static int SMALLER = 2;
    private String contentID;
    /**
     * One-based index of the page on display. The pull handlers change it before the fetch, and
     * nextHandler or previousHandler roll it back if the fetch fails.
     */
    private int currentPage = 1;
    /**
     * Only pagedWebview1 is added to the ViewFlipper and supplies webView; pagedWebview2 only gets
     * a background color.
     */
    private PullToPageWebView pagedWebview1;
    private PullToPageWebView pagedWebview2;
    private ViewFlipper webviewLayout = null;
    /**
     * Text put into the SMS draft. SmsObserver compares the first sent message's body with it
     * before it awards a share score.
     */
    private String smsBody;
    /**
     * Built in Share() from the title and the share URL, and later used as the SMS text.
     */
    private String hideContent;
    private SmsObserver smsObserver;
    /**
     * Lets the pull-to-page listener be attached once, on the first successful load.
     */
    private boolean isFirstLoad = true;
    private boolean isLoadSucess = false;
    /**
     * Set by onRefresh(int) and cleared by onPageFinished, so only the next finished page load
     * jumps back to currentY.
     */
    private boolean refreshToCurrentHeight = false;
    private LinearLayout llayout_noData;

    /**
     * Keep this order. getBundleData must set type and contentID before initViews, because
     * initWebview syncs cookies for the post URL and the popup menu is built with type.
     * initViewsData starts the first fetch last.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bbs_posts_layout);
        getBundleData();
        initViews();
        initViewsData();
    }

    /**
     * A missing extra leaves type at 0 and contentID as null, and those values still go to posts.
     */
    private void getBundleData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            this.type = bundle.getInt("type");
            this.contentID = bundle.getString("contentID");
            this.userName = bundle.getString("userName");
            this.isSuccess = bundle.getBoolean("isSuccess");
        }

        posts.setContentID(contentID);
        posts.setType(this.type);
    }

    /**
     * Looks up the views, sets up the WebView, and starts in a loading state: progress shown, the
     * more button invisible and the content gone, until onRequestListener shows them.
     */
    private void initViews() {
        mProgressBar = (ProgressBar) findViewById(R.id.postdetail_loading_progress);
        mExceptionView = (LinearLayout) findViewById(R.id.exceptionView);
        llayout_noData = (LinearLayout) findViewById(R.id.llayout_noData);
        contentLl = (LinearLayout) findViewById(R.id.ll_postanddiary_detail_content);
        backBtn = (Button) findViewById(R.id.btn_postanddiary_detail_back);
        titleTv = (TextView) findViewById(R.id.tv_postanddiary_detail_title);
        moreIv = (ImageView) findViewById(R.id.iv_postanddiary_detail_more);
        moreLl = (LinearLayout) findViewById(R.id.ll_postanddiary_detail_more);
        support_img = (ScaleAnimationImageView) findViewById(R.id.iv_postDetail_support);
        comment_tv = (TextView) findViewById(R.id.tv_comment_tag);
        comment_rl = (RelativeLayout) findViewById(R.id.rlayout_postDetail_comment);
        webviewLayout = (ViewFlipper) findViewById(R.id.vf_content);
        pagedWebview1 = new PullToPageWebView(this);
        pagedWebview2 = new PullToPageWebView(this);
        webviewLayout.addView(pagedWebview1);
        // webView has to be assigned here, before initWebview configures it.
        webView = pagedWebview1.getLoadableView();
        initWebview();

        mRootlayout = (ResizeLayout) findViewById(R.id.root_layout);
        mRootlayout.setOnResizeListener(this);
        // The menu is built with type, which is why getBundleData must run first.
        mPopMenu = new PostsPopMenu(getApplicationContext(), type);
        mPopMenu.setOnItemClickListener(this);
        mProgressBar.setVisibility(View.VISIBLE);
        moreLl.setVisibility(View.INVISIBLE);
        contentLl.setVisibility(View.GONE);
        // Tapping the error view retries from page 1 and shows the spinner again.
        mExceptionView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mProgressBar.setVisibility(View.VISIBLE);
                mExceptionView.setVisibility(View.GONE);
                onRefresh();
            }
        });

        // Temporary title; onRequestListener replaces it once content arrives.
        if (type == 2) {
            titleTv.setText("帖子");
        } else if (type == 1) {
            titleTv.setText("日记");
        }
        registerListener();
    }

    /**
     * Starts the first content request. Its result arrives in onRequestListener.
     */
    private void initViewsData() {
        posts.getContent();
    }

    /**
     * webview的相关设置
     */
    private void initWebview() {
        // Cookies are synced for the post URL before any content loads, so requests made from the
        // page go against that URL.
        webView.syncCookie(this, posts.getPostUrl());
        initWebViewColor();
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setGeolocationEnabled(true);
        pagedWebview1.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webSettings.setDomStorageEnabled(true);//开启本地DOM存储
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                MFNetSpeedMonitor.start(view.getContext(), url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (refreshToCurrentHeight) {
                    view.scrollTo(0, currentY);
                    refreshToCurrentHeight = false;
                }
                mExceptionView.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                MFNetSpeedMonitor.webViewEnd(view.getContext(), failingUrl, errorCode);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    // DisCountUtils.getId pulls the numeric id out of the link.
                    if (url.startsWith("pcladybrowser://project-info")) {
                        int projectID = DisCountUtils.getId(url);
                        Bundle bundle = new Bundle();
                        bundle.putInt("projectID", projectID);
                        IntentUtils.startActivity(PostsActivity.this, ProjectDetailActivity.class, bundle);
                    }
                    else if (url.startsWith("pcladybrowser://othersHomePage-list")) {
                        int userID = DisCountUtils.getId(url);
                        Bundle bundle = new Bundle();
                        bundle.putString("userID", String.valueOf(userID));
                        IntentUtils.startActivity(PostsActivity.this, UserHomePageActivity.class, bundle);
                    } else if (url.startsWith("pcladybrowser://reply") && !url.startsWith("pcladybrowser://reply-second")) {
                        String[] s = url.split("/");
                        String replyID = s[3];
                        String[] s1 = s[4].split("-");
                        String userID = s1[0];
                        String userName = s1[1];
                        // The scroll position is saved before the login check, so a reload after
                        // logging in also returns here.
                        currentX = webView.getScrollX();
                        currentY = webView.getScrollY();

                        // Nothing happens when the reply belongs to the logged-in user. When no
                        // one is logged in, the shared Env flag makes onResume reload the current
                        // page after login.
                        if (AccountUtils.isLogin(PostsActivity.this)) {
                            if (!AccountUtils.getUserID(PostsActivity.this).equals(userID)) {
                                Intent intent = new Intent(PostsActivity.this, DynamicReplyActivity.class);
                                intent.putExtra("contentID", contentID); //contentID
                                intent.putExtra("contentType", String.valueOf(type));
                                intent.putExtra("replyName", URLDecoder.decode(userName, "utf-8"));//回复人
                                intent.putExtra("replyID", replyID);//回复ID
                                startActivityForResult(intent, GOCOMMENT);
                            }
                        } else {
                            Env.isFromLoginBack = true;
                            IntentUtils.startActivity(PostsActivity.this, LoginActivity.class, null);
                        }
                    } else if (url.startsWith("pcladybrowser://reply-second")) {
                        String[] s = url.split("/");
                        String[] s1 = s[3].split("-");
                        String replyID = s1[0];
                        String replySecondID = s1[1];
                        String[] s2 = s[4].split("-");
                        String userID = s2[0];
                        String userName = s2[1];
                        if (AccountUtils.isLogin(PostsActivity.this)) {
                            String userId = AccountUtils.getUserID(PostsActivity.this);
                            if (!userId.equals(userID)) {
                                currentX = webView.getScrollX();
                                currentY = webView.getScrollY();

                                Intent intent = new Intent(PostsActivity.this, DynamicReplyActivity.class);
                                intent.putExtra("contentID", contentID); //contentID
                                intent.putExtra("contentType", String.valueOf(type));
                                intent.putExtra("replyName", URLDecoder.decode(userName, "utf-8"));//回复人
                                intent.putExtra("replyID", replyID);//回复ID
                                intent.putExtra("replySecondID", replySecondID);
                                startActivityForResult(intent, GOCOMMENT);
                            }
                        } else {
                            Env.isFromLoginBack = true;
                            IntentUtils.startActivity(PostsActivity.this, LoginActivity.class, null);
                        }
                    } else if (url.startsWith("pcladybrowser://update-org")) {
                        String[] s = url.split("/");
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("isComplete", true);
                        if (s.length > 3 && !TextUtils.isEmpty(s[3])) {
                            String jsonStr = URLDecoder.decode(s[3], "utf-8");
                            JSONObject json = new JSONObject(jsonStr);
                            Iterator<String> iterator = json.keys();
                            while (iterator.hasNext()) {
                                String key = iterator.next();
                                if (key.equals("orgID")) {
                                    bundle.putString("orgId", json.getString(key));
                                } else if (key.equals("hospital")) {
                                    bundle.putString("orgName", StringUtils.replaceFromHTMLToCode(json.getString(key)));
                                } else if (key.equals("hospitalCity")) {
                                    bundle.putString("orgCity", json.getString(key));
                                } else if (key.equals("doctorID")) {
                                    bundle.putString("doctorId", json.getString(key));
                                } else if (key.equals("doctor")) {
                                    bundle.putString("doctorName", StringUtils.replaceFromHTMLToCode(json.getString(key)));
                                } else if (key.equals("price")) {
                                    bundle.putString("price", json.getString(key));
                                }
                            }
                        }
                        bundle.putString("diaryID", contentID);
                        IntentUtils.startActivityForResult(PostsActivity.this, OrganizationActivity.class, bundle, GOORGANIZATION);
                    } else if (url.startsWith("pcladybrowser://activities-info")) {
                        int activitiesID = DisCountUtils.getId(url);
                        CountUtils.incCounterAsyn(1019, Urls.DISCOUNT_DETAIL + "activitiesID=" + activitiesID + "&ad=" + 84, Count.DEVIEC_ID);
                        Intent intent = new Intent(PostsActivity.this, DetailActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("activitiesID", activitiesID);
                        bundle.putInt("type", 1);
                        bundle.putString("title", "优惠详情");
                        bundle.putInt("ad", 84);
                        intent.putExtras(bundle);
                        IntentUtils.startActivity(PostsActivity.this, intent);
                    } else if (url.startsWith("pcladybrowser://business-index")) {
                        int businessID = DisCountUtils.getId(url);
                        // An id of 0 is consumed and nothing opens.
                        if (businessID == 0) {
                            return true;
                        }
                        Intent intent = new Intent(PostsActivity.this, DetailActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("businessID", businessID);
                        bundle.putInt("type", 3);
                        bundle.putString("title", "医院主页");
                        bundle.putInt("counttype", 970);
                        intent.putExtras(bundle);
                        IntentUtils.startActivity(PostsActivity.this, intent);
                    } else if (url.startsWith("pcladybrowser://continue-diary")) {
                        Mofang.onEvent(PostsActivity.this, "diary_topic", "日记续写页");
                        Bundle bundle = new Bundle();
                        bundle.putString("diaryID", contentID);
                        bundle.putString("title", posts.getTitle());
                        bundle.putString("surgeryDate", posts.getSurgeryDate());
                        bundle.putInt("type", 1);//1发日记2发帖
                        IntentUtils.startActivityForResult(PostsActivity.this, PublishDiaryActivity.class, bundle, GOCONTINUE);
                    } else if (url.startsWith("pcladybrowser://continue-topic")) {
                        Mofang.onEvent(PostsActivity.this, "bbs_topic", "帖子续写页");
                        Bundle bundle = new Bundle();
                        bundle.putInt("type", 2);
                        bundle.putString("title", posts.getTitle());
                        bundle.putString("postID", contentID);
                        IntentUtils.startActivityForResult(PostsActivity.this, PublishDiaryActivity.class, bundle, GOCONTINUE);
                    } else {
                        return false;
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return true;
            }
        });
    }

    private void registerListener() {
        backBtn.setOnClickListener(this);
        moreLl.setOnClickListener(this);
        support_img.setOnClickListener(this);
        comment_tv.setOnClickListener(this);
    }

    /**
     * This field must be declared above posts. Field initializers run in textual order, and the
     * posts initializer passes this listener to Posts, so moving it below would hand Posts null.
     * previousHandler and nextHandler also call it to render a fetched page.
     */
    private Posts.OnRequestListener onRequestListener = new Posts.OnRequestListener() {
        @Override
        public void onSuccess(String content) {
            isLoadSucess = true;
            // The pull listener is attached only after the first success, so paging cannot start
            // before any page count is known.
            if (isFirstLoad) {
                pagedWebview1.setOnRefreshListener(onPageListener);
                isFirstLoad = false;
            }
            if (type == 1) {
                if (TextUtils.isEmpty(userName)) {
                    titleTv.setText("日记");
                } else {
                    titleTv.setText(userName + "的变美日记");
                }
            } else if (type == 2) {
                if (TextUtils.isEmpty(posts.getCircleName())) {
                    titleTv.setText("帖子");
                } else {
                    titleTv.setText(posts.getCircleName() + "圈子");
                }

            }
            // The request succeeded, but Posts reports an error, so the no-data view replaces the
            // content and the comment bar is hidden.
            if (posts.isError()) {
                mProgressBar.setVisibility(View.GONE);
                comment_rl.setVisibility(View.GONE);
                moreLl.setVisibility(View.INVISIBLE);
                contentLl.setVisibility(View.GONE);
                llayout_noData.setVisibility(View.VISIBLE);
            } else {
                loadData(content);
                llayout_noData.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.GONE);
                moreLl.setVisibility(View.VISIBLE);
                contentLl.setVisibility(View.VISIBLE);
                // isUser tells the menu whether the viewer wrote this diary or post.
                if (posts.getUserID() != null && posts.getUserID().equals(AccountUtils.getUserID(PostsActivity.this)))//帖子、日记作者ID与当前登录用户ID相同
                {
                    isUser = true;
                } else {
                    isUser = false;
                }
                mPopMenu.setIsUser(isUser);

                hasLaud = posts.getHasLaud();
                if (hasLaud == 1)//是否赞过，1已赞0未赞
                {
                    support_img.setCollectState(true);
                } else {
                    support_img.setCollectState(false);
                }
                // A collected flag counts only for a logged-in user; otherwise the collect item
                // stays in the menu.
                if (posts.getHasCollect() == 1 && AccountUtils.isLogin(PostsActivity.this))//已登录且已收藏时隐藏收藏项
                {
                    hasCollected = true;
                    mPopMenu.setCollectionIsVisible(false);
                } else {
                    hasCollected = false;
                    mPopMenu.setCollectionIsVisible(true);
                }
            }

        }

        @Override
        public void onFail() {
            isLoadSucess = false;
            mProgressBar.setVisibility(View.GONE);
            if (!NetworkUtils.isNetworkAvailable(getApplicationContext()))//网络错误
            {
                mExceptionView.setVisibility(View.VISIBLE);
            } else {
                mExceptionView.setVisibility(View.VISIBLE);
            }
            ToastUtils.show(getApplicationContext(), "加载失败");
        }
    };

    /**
     * Shared loader that holds contentID, type, the current page and the parsed metadata. Every
     * fetch and title lookup goes through it.
     */
    private final Posts posts = new Posts(this, onRequestListener);

    /**
     * The post URL serves as both base and history URL, so relative links and cookies in the HTML
     * resolve against it.
     */
    private void loadData(String content) {
        webView.loadDataWithBaseURL(posts.getPostUrl(), content,
                "text/html", "UTF-8", posts.getPostUrl());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_postanddiary_detail_back:
            onBackPressed();
            break;
        case R.id.ll_postanddiary_detail_more:
            mPopMenu.showAsDropDown(moreIv);
            break;
        // The literal request code 18 equals GOCOMMENT, so an isRefresh result reloads the current
        // page and restores the scroll position.
        case R.id.tv_comment_tag:

            currentX = webView.getScrollX();
            currentY = webView.getScrollY();
            if (AccountUtils.isLogin(PostsActivity.this)) {
                Intent intent = new Intent(this, DynamicReplyActivity.class);
                intent.putExtra("contentType", String.valueOf(type));
                intent.putExtra("contentID", contentID);
                intent.putExtra("fromtype", 1);
                startActivityForResult(intent, 18);

            } else {
                Env.isFromLoginBack = true;
                IntentUtils.startActivity(PostsActivity.this, LoginActivity.class, null);
            }
            break;
        // hasLaud chooses like ("1") or unlike ("2"). On status 0, hasLaud flips, page JavaScript
        // updates the count and the icon toggles. Any other status changes nothing and shows no
        // message.
        case R.id.iv_postDetail_support:
            Mofang.onEvent(PostsActivity.this, "bbs_topic", "点赞");
            if (hasLaud == 0) {
                operation = "1";
            } else {
                operation = "2";
            }
            RequestParams params = new RequestParams();
            params.put("operation", operation);
            params.put("contentID", contentID);
            params.put("contentType", String.valueOf(type));
            params.put("deviceID", Count.DEVIEC_ID);
            // Unlike collect(), this request sends no session cookie header; the device id is a
            // request parameter.
            AsyncHttpClient.getHttpClientInstance().post(this, Urls.SUPPORT, null, params, null, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String content) {
                    super.onSuccess(content);
                    if (content != null && !"".equals(content)) {
                        try {
                            JSONObject jason = new JSONObject(content);
                            int status = jason.optInt("status");
                            if (status == 0) {
                                if (operation.equals("1")) {
                                    hasLaud = 1;
                                    webView.loadUrl("javascript:addSupport()");
                                    ToastUtils.show(PostsActivity.this, "点赞成功");
                                } else {
                                    hasLaud = 0;
                                    webView.loadUrl("javascript:deleteSupport()");
                                    ToastUtils.show(PostsActivity.this, "取消点赞");
                                }
                                ((ScaleAnimationImageView) v).toggle();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    super.onFailure(error, content);
                    AsyncDownloadUtils.exceptionHandler(YiMeiApp.mAppContext, error);
                }
            });
            break;

        default:
            break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        switch (position) {
        case 0://收藏
            Logs.d(TAG, "收藏帖子");
        case 1://取消收藏
            Logs.d(TAG, "取消收藏");
            collect();
            break;
        case 2://分享
            Logs.d(TAG, "分享帖子/日记");
            Share();
            break;
        // Diaries switch to reverse order starting at page 1. Posts open the continue screen
        // without a result, so returning from it does not reload.
        case 3://日记倒叙查看，帖子续写
            if (type == 1) {
                Logs.d(TAG, "倒叙查看");
                currentPage = 1;
                posts.getContentDesc();
                mPopMenu.setDetailAsc(false);
            } else if (type == 2) {
                Mofang.onEvent(PostsActivity.this, "bbs_topic", "帖子续写页");
                Bundle bundle = new Bundle();
                bundle.putInt("type", 2);
                bundle.putString("title", posts.getTitle());
                bundle.putString("postID", contentID);
                IntentUtils.startActivity(PostsActivity.this, PublishDiaryActivity.class, bundle);
            }
            break;
        // Switches back to normal order from page 1 and updates the menu's order state.
        case 4://正序查看
            Logs.d(TAG, "正序查看");
            currentPage = 1;
            posts.getContenAsc();
            mPopMenu.setDetailAsc(true);
            break;
        case 5://续写
            Logs.d(TAG, "续写日记");
            Mofang.onEvent(PostsActivity.this, "diary_topic", "日记续写页");
            Bundle bundle = new Bundle();
            bundle.putString("diaryID", contentID);
            bundle.putString("title", posts.getTitle());
            bundle.putString("surgeryDate", posts.getSurgeryDate());
            bundle.putInt("type", 1);//1发日记2发帖
            // Request code 1 matches none of GOCONTINUE, GOORGANIZATION or GOCOMMENT, so
            // onActivityResult ignores this screen's result.
            IntentUtils.startActivityForResult(PostsActivity.this, PublishDiaryActivity.class, bundle, 1);
            break;
        default:
            break;
        }
        mPopMenu.dismiss();
    }

    /**
     * When logged in, sends collect (1) or uncollect (2) with type 3 and the session cookie. On
     * status 0 it flips hasCollected, swaps the menu item and posts a bus Message so other
     * listeners can update. Any other status shows the server's msg. When not logged in, it opens
     * login and sets the reload flag.
     */
    private void collect() {
        if (AccountUtils.isLogin(PostsActivity.this)) {
            if (!hasCollected) {
                operation2 = 1;//未收藏，去收藏
            } else {
                operation2 = 2;//已收藏，去取消收藏
            }
            if (type == 1) {

                Mofang.onEvent(PostsActivity.this, "collect_type", "日记详情页");
            } else if (type == 2) {

                Mofang.onEvent(PostsActivity.this, "collect_type", "帖子详情页");
            }
            RequestParams params = new RequestParams();
            params.put("typeID", contentID);
            params.put("type", String.valueOf(3));//3为帖子、日记
            params.put("operation", String.valueOf(operation2));
            Map<String, String> clientHeaderMap = new HashMap<>();
            // The session id is read only inside the logged-in branch, where getLoginAccount is
            // expected to return an account.
            clientHeaderMap.put(
                    "Cookie",
                    Config.COMMON_SESSION_ID
                            + "="
                            + AccountUtils.getLoginAccount(this)
                                    .getSessionId());
            AsyncHttpClient.getHttpClientInstance().post(
                    PostsActivity.this, Urls.QUICK_COLLECTED, clientHeaderMap,
                    params, null, new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(String content) {
                            super.onSuccess(content);
                            if (content != null && !"".equals(content)) {
                                try {
                                    JSONObject jsonObject = new JSONObject(content);
                                    int status = jsonObject.optInt("status");

                                    if (status == 0) {
                                        if (operation2 == 1) {
                                            hasCollected = true;
                                            mPopMenu.setCollectionIsVisible(false);
                                            ToastUtils.show(PostsActivity.this, "收藏成功！下次可以在个人中心“我的收藏”直接查看");
                                        } else {
                                            hasCollected = false;
                                            mPopMenu.setCollectionIsVisible(true);
                                            ToastUtils.show(PostsActivity.this, "取消收藏成功");
                                        }
                                        // 收藏状态改变，发送事件
                                        Message message = new Message();
                                        message.what = 37;
                                        BusProvider.getEventBusInstance().post(message);
                                    } else {
                                        ToastUtils.show(PostsActivity.this, jsonObject.optString("msg"));
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onFailure(Throwable error,
                                String content) {
                            super.onFailure(error, content);
                            AsyncDownloadUtils.exceptionHandler(YiMeiApp.mAppContext, error);
                        }

                    });
        } else {
            Env.isFromLoginBack = true;
            IntentUtils.startActivity(PostsActivity.this, LoginActivity.class, null);
        }
    }

    /**
     * Counts the tap, then needs a network connection. The URL is the share prefix plus contentID
     * plus ".html"; for post 123 that is SHARE_POST + "123.html". If type is neither 1 nor 2, the
     * URL stays empty.
     */
    public void Share() {
        CountUtils.incCounterAsyn(1018, "", Count.DEVIEC_ID);
        if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            ToastUtils.show(this, "未找到网络连接！", Toast.LENGTH_SHORT);
        } else {
            MFSnsShareContent content = new MFSnsShareContent();
            String url = "";
            String shareType = "1";
            if (type == 1) {
                Mofang.onEvent(PostsActivity.this, "share_type", "日记详情页");//日记分享
                url = Urls.SHARE_DIARY + contentID + ".html";
            } else if (type == 2) {
                Mofang.onEvent(PostsActivity.this, "share_type", "帖子详情页");//帖子分享
                url = Urls.SHARE_POST + contentID + ".html";
            }
            // hideContent becomes the SMS text in shareMsg; the text given to setHideContent below
            // is separate.
            hideContent = posts.getTitle() + "_想变得更美吗？请下载樱桃帮APP" + url;

            content.setImage("http://photo.example/share_logo.png");
            content.setWapUrl(url);
            content.setTitle(posts.getTitle());
            content.setUrl(url);
            content.setDescription("想变得更美吗？请下载樱桃帮APP");
            content.setHideContent("_想变得更美吗？请下载樱桃帮APP@PCLADY樱桃帮 《" + posts.getTitle() + "》--" + url);

            // shareType "1" is also written to preferences before the share UI opens.
            PreferencesUtils.setPreferences(this, "type_info_prefenrences", "type", shareType);

            // The per-channel success callbacks log analytics events. onShareToqq and onSuccess
            // request the share score, and the text-copy callback goes on to the SMS flow.
            MFSnsShareListener lisenter = new MFSnsShareListener() {
                @Override
                public void onWeiXinSucceeded(Context arg0) {
                    Mofang.onEvent(arg0, "share", "微信好友");
                }

                @Override
                public void onWeiXinFriendsSucceeded(Context arg0) {
                    Mofang.onEvent(arg0, "share", "朋友圈");
                }

                @Override
                public void onTencentWeiBoSucceeded(Context arg0) {
                    Mofang.onEvent(arg0, "share", "腾讯微博");
                }

                @Override
                public void onTencentQzoneSucceeded(Context arg0) {
                    Mofang.onEvent(arg0, "share", "QQ空间");
                }

                @Override
                public void onTencentQQSucceeded(Context arg0) {
                    Mofang.onEvent(arg0, "share", "qq好友");
                }

                @Override
                public void onSucceeded(Context arg0) {

                }

                @Override
                public void onSinaSucceeded(Context arg0) {
                    Mofang.onEvent(arg0, "share", "新浪微博");
                }

                @Override
                public void onRenrenSucceeded(Context arg0) {

                }

                @Override
                public void onFailed(Context arg0, String arg1) {
                    Logs.d("fuckshare", arg1);
                    ToastUtils.show(PostsActivity.this, "分享失败");
                }

                @Override
                public void onWeiXinNoSupported(Context arg0, boolean arg1) {
                    if (!arg1) {
                        ToastUtils.show(arg0, "您尚未安装微信或微信版本过低", Toast.LENGTH_SHORT);
                    }
                }

                @Override
                public void onShareToqq(Context context) {
                    ShareUtil.getScore(PostsActivity.this, "1");
                }

                @Override
                public void onScoreExplain(Context context) {

                }

                @Override
                public void onLogin(Context context) {

                }

                @Override
                public void onTextSharedCopy(Context arg0) {
                    shareMsg();
                }

                @Override
                public void onSelectedPause(Context context) {
                    super.onSelectedPause(context);
                    Mofang.onPause((Activity) context);
                }

                @Override
                public void onResume(Context arg0) {
                    // The analytics page name for the share screen depends on the content kind.
                    if (type == 1) {
                        Mofang.onResume((Activity) arg0, "日记终端页-分享页面");
                    } else if (type == 2) {
                        Mofang.onResume((Activity) arg0, "帖子终端页-分享页面");
                    }
                }

                @Override
                public void onPause(Context arg0) {
                    Mofang.onPause((Activity) arg0);
                }

                @Override
                public void onSuccess(Context context) {
                    ShareUtil.getScore(PostsActivity.this, "1");
                }

            };

            MFSnsService.share(this, content, shareType, lisenter);
        }
    }

    /**
     * Any previous observer is removed first, so only one watches the SMS provider. The new
     * observer records the sent-message count before the SMS app opens, so a later change in that
     * count can be matched to this share. The empty address leaves the recipient to the user.
     */
    public void shareMsg() {
        if (smsObserver != null) {
            this.getContentResolver().unregisterContentObserver(smsObserver);
        }
        smsObserver = new SmsObserver(this, new Handler());
        this.getContentResolver().registerContentObserver(Uri.parse("content://sms"), true, smsObserver);
        smsBody = hideContent;
        Uri smsToUri = Uri.parse("smsto:");
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
        sendIntent.putExtra("sms_body", smsBody);
        sendIntent.putExtra("address", "");
        startActivity(sendIntent);
        Mofang.onEvent(this, "share", "短信");
    }

    /**
     * 自定义短信内容观察者,实现分享积分操作
     */
    public class SmsObserver extends ContentObserver {

        private Context context;
        private final String[] SMS_PROJECTION = {"address", "person", "date", "type", "body"};
        /**
         * Sent messages read at the last check; onChange compares the entry at index 0 with
         * smsBody.
         */
        private List<SmsInfo> infos;
        /**
         * Number of sent messages when the observer was created. It moves up only after a score is
         * awarded.
         */
        private int infosSize;

        /**
         * Takes the baseline snapshot of the sent box when the observer is created.
         */
        public SmsObserver(Context context, Handler handler) {
            super(handler);
            this.context = context;
            Uri uri = Uri.parse("content://sms/sent");
            if (uri != null) {
                SmsContent smscontent = new SmsContent(PostsActivity.this, uri);
                infos = smscontent.getSmsInfo();
                infosSize = infos.size();
            }
        }

        @Override
        public void onChange(boolean selfChange) {
            Uri uri = Uri.parse("content://sms/sent");
            SmsContent smscontent = new SmsContent(PostsActivity.this, uri);
            infos = smscontent.getSmsInfo();
            if (infos.size() != infosSize && infos.get(0).getSmsbody().equals(smsBody)) {
                ShareUtil.getScore(PostsActivity.this, "1");
                infosSize = infos.size();
            }
        }

    }

    /**
     * 监听OnResizeListener,获取软键盘尺寸变化
     */
    @Override
    public void OnResize(int w, int h, int oldw, int oldh) {
        int change = BIGGER;
        if (h < oldh) {
            change = SMALLER;
        }

        Message msg = new Message();
        msg.what = MSG_RESIZE;
        msg.arg1 = change;
        mHandler2.sendMessage(msg);
    }


    private Handler mHandler2 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            default:
                break;
            }

            super.handleMessage(msg);
        }

    };

    /**
     * Full reload from page 1 that hides the content behind the spinner until onRequestListener
     * shows it again. It is used by the retry view, by pulling down on the first or only page, and
     * by continue or organization results.
     */
    private void onRefresh() {
        currentPage = 1;
        posts.setCurrentPage(1);
        posts.getContent();
        mProgressBar.setVisibility(View.VISIBLE);
        contentLl.setVisibility(View.GONE);
    }

    /**
     * Reloads the given page with the content still visible and marks the scroll position for
     * restoring in onPageFinished. It is used after login and after posting a comment.
     */
    private void onRefresh(int currentPage) {
        refreshToCurrentHeight = true;
        posts.setCurrentPage(currentPage);
        posts.getContent();
    }

    /**
     * Sets the header and footer hints for a pull. The type parameter is the pull direction, not
     * the content kind. For example, with 5 pages on page 3, "down" shows 第2页 and "up" shows 第4页;
     * on page 5, "up" shows the end text. A single page shows the end text both ways, and a page
     * count of 0 just ends the refresh.
     */
    private void setArticleTitle(PullToPageWebView currentWebview, String type) {
        if (posts != null) {
            String defaultTitle = "已经尽头啦！";
            String defaultLoading = "正在加载";
            String tempLoading = "释放翻页";

            int pageSize = posts.getPageCount();
            if (pageSize > 0) {
                if (pageSize == 1) {
                    currentWebview.setUpLoading(tempLoading);
                    currentWebview.setDownLoading(tempLoading);
                    currentWebview.setDownTitle(defaultTitle);
                    currentWebview.setUpTitle(defaultTitle);
                } else {
                    if (type.equals("down")) {
                        if (currentPage == 1)
                            currentWebview.setDownTitle(defaultTitle);
                        else
                            currentWebview.setDownTitle("第" + (currentPage - 1) + "页");

                        currentWebview.setUpLoading(defaultLoading);
                        currentWebview.setDownLoading(tempLoading);
                    } else if (type.equals("up")) {
                        if (currentPage >= pageSize)
                            currentWebview.setUpTitle(defaultTitle);
                        else
                            currentWebview.setUpTitle("第" + (currentPage + 1) + "页");

                        currentWebview.setUpLoading(defaultLoading);
                        currentWebview.setDownLoading(tempLoading);
                    }
                }
            } else {
                currentWebview.onRefreshComplete();
            }
        }

    }

    /**
     * Moves forward only when another page exists. For example, with 3 pages on page 2,
     * currentPage becomes 3 and page 3 is fetched through nextHandler; on page 3 the pull only
     * ends.
     */
    private void pullUpPage(PullToPageWebView currentWebview, PullToPageWebView nextWebview, AsyncDownloadUtils.AsyncHttpHandler nextHandler) {
        if (posts != null && posts.getPageCount() > 0) {
            int pageTotal = posts.getPageCount();
            if (pageTotal == 1) {
                currentWebview.onRefreshComplete();
            } else {
                if (currentPage <= pageTotal - 1) {
                    currentPage++;
                    currentWebview.onRefreshComplete();
                    posts.setCurrentPage(currentPage);
                    posts.getContent(nextHandler);
                } else {
                    currentWebview.onRefreshComplete();
                }
            }
        } else {
            currentWebview.onRefreshComplete();
        }
    }

    /**
     * On the first or only page, pulling down does a full reload instead. For example, on page 2
     * of 3, currentPage becomes 1 and page 1 is fetched through previousHandler.
     */
    private void pullDownPage(PullToPageWebView currentWebview, PullToPageWebView previousWebview, AsyncDownloadUtils.AsyncHttpHandler previousHandler) {
        if (posts != null && posts.getPageCount() > 0) {
            int pageTotal = posts.getPageCount();
            if (pageTotal == 1) {
                onRefresh();
                currentWebview.onRefreshComplete();
            } else {
                if (currentPage > 1) {
                    currentPage--;
                    currentWebview.onRefreshComplete();

                    posts.setCurrentPage(currentPage);
                    posts.getContent(previousHandler);
                } else {
                    onRefresh();
                    currentWebview.onRefreshComplete();
                }
            }
        } else {
            currentWebview.onRefreshComplete();
        }
    }

    /**
     * Ends any refresh animation still running on either paged view.
     */
    private void completeWebView() {
        if (pagedWebview1 != null) {
            pagedWebview1.onRefreshComplete();
        }
        if (pagedWebview2 != null) {
            pagedWebview2.onRefreshComplete();
        }
    }

    /**
     * Attached to pagedWebview1 after the first success. "down" and "up" turn the page on that
     * view, and any other value only ends the refresh.
     */
    private PullToPageBase.OnPageListener onPageListener = new PullToPageBase.OnPageListener() {

        @Override
        public void onPage(String type) {
            if (type.equals("down")) {
                pullDownPage(pagedWebview1, pagedWebview2, previousHandler);
            } else if (type.equals("up")) {
                pullUpPage(pagedWebview1, pagedWebview2, nextHandler);
            } else {
                completeWebView();
            }
        }

        @Override
        public void initTitle(String type) {
            setArticleTitle(pagedWebview1, type);
        }
    };

    /**
     * On success, Posts parses the page metadata and the page is rendered through the shared
     * success path. On null content or a failure, the decrement from pullDownPage is undone; for
     * example, a failed move from page 2 to 1 puts currentPage back at 2.
     */
    private AsyncDownloadUtils.AsyncHttpHandler previousHandler = new AsyncDownloadUtils.AsyncHttpHandler() {
        @Override
        public void onSuccess(int statusCode, String content) {
            if (content != null) {
                Logs.d(TAG, "content:" + content);
                posts.parseArticleMetadata(content);
                onRequestListener.onSuccess(content);
            } else {
                currentPage++;
                completeWebView();
                onRequestListener.onFail();
            }

        }

        @Override
        public void onFailure(Throwable error, String content) {
            currentPage++;
            completeWebView();
            onRequestListener.onFail();
        }
    };

    /**
     * Mirror of previousHandler for pulling up. A failed fetch undoes pullUpPage's increment; for
     * example, a failed move from page 2 to 3 puts currentPage back at 2.
     */
    private AsyncDownloadUtils.AsyncHttpHandler nextHandler = new AsyncDownloadUtils.AsyncHttpHandler() {
        @Override
        public void onSuccess(int statusCode, String content) {
            if (content != null) {
                Logs.d(TAG, "content:" + content);
                posts.parseArticleMetadata(content);
                onRequestListener.onSuccess(content);
            } else {
                currentPage--;
                completeWebView();
                onRequestListener.onFail();
            }

        }

        @Override
        public void onFailure(Throwable error, String content) {
            currentPage--;
            completeWebView();
            onRequestListener.onFail();
        }
    };

    /**
     * Gives both paged views the same light gray background. It runs from initWebview, after both
     * views exist.
     */
    private void initWebViewColor() {
        pagedWebview1.setBackgroundColor(Color.parseColor("#F5F5F5"));
        if (pagedWebview2 != null)
            pagedWebview2.setBackgroundColor(Color.parseColor("#F5F5F5"));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Env.isFromLoginBack && AccountUtils.isLogin(this)) {
            Env.isFromLoginBack = false;
            onRefresh(currentPage);
        }
        // isSuccess picks the "just published" counters; otherwise normal page views are counted
        // with the post URL.
        if (isSuccess) {

            if (type == 1) {
                CountUtils.incCounterAsyn(1456, "", Count.DEVIEC_ID);
                Mofang.onResume(PostsActivity.this, "发日记成功页");
            } else if (type == 2) {
                CountUtils.incCounterAsyn(1459, "", Count.DEVIEC_ID);
                Mofang.onResume(PostsActivity.this, "发帖成功页");
            }
        } else {
            if (type == 1) {
                CountUtils.incCounterAsyn(1426, posts.getPostUrl(), Count.DEVIEC_ID);
                Mofang.onResume(PostsActivity.this, "日记终端页");
            } else if (type == 2) {
                CountUtils.incCounterAsyn(1427, posts.getPostUrl(), Count.DEVIEC_ID);
                Mofang.onResume(PostsActivity.this, "帖子终端页");
            }
        }
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Mofang.onPause(this);
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BusProvider.getEventBusInstance().unregister(this);
        if (smsObserver != null) {
            getContentResolver().unregisterContentObserver(smsObserver);
            smsObserver = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 收回软键盘
            SoftInputUtils.closedSoftInput(this);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * GOCONTINUE and GOORGANIZATION results reload from page 1; GOCOMMENT reloads the current
     * page.
     */
    private static final int GOCONTINUE = 16;
    private static final int GOORGANIZATION = 17;
    private static final int GOCOMMENT = 18;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == GOORGANIZATION || requestCode == GOCONTINUE) { // 更新机构或续写
                if (data != null && data.getBooleanExtra("isRefresh", false)) {
                    onRefresh();
                }
            } else if (requestCode == GOCOMMENT && data != null && data.getBooleanExtra("isRefresh", false)) {
                onRefresh(currentPage);
            }
        }

    }

}
