/*
 * Shows one forum post as server-rendered HTML in a WebView that sits in the header of a
 * pull-to-refresh comment list, and lets the user like, collect, reply to and share the post.
 * onCreate reads contentID from the intent extras and builds the views, and building the header
 * already requests the post HTML. Comments are fetched page by page through loadData and
 * getCommentList, driven by the list's refresh and load-more callbacks and by event-bus messages
 * from other screens. Collecting needs a login and a loaded post (isComplete). The SMS share path
 * registers a ContentObserver that awards a share score when a sent message matching the prepared
 * text appears; onDestroy unregisters it.
 */
package cn.com.syrerel.yimei.module.post;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.syrerel.widget.CustomActionBar;
import cn.com.syrerel.widget.ScaleAnimationImageView;
import cn.com.syrerel.widget.refreshlist.PullToRefreshListView;
import cn.com.syrerel.yimei.R;
import cn.com.syrerel.yimei.YiMeiApp;
import cn.com.syrerel.yimei.config.BusProvider;
import cn.com.syrerel.yimei.config.Config;
import cn.com.syrerel.yimei.config.Count;
import cn.com.syrerel.yimei.config.Env;
import cn.com.syrerel.yimei.config.Urls;
import cn.com.syrerel.yimei.json.HttpJsonToObjectUtils;
import cn.com.syrerel.yimei.json.Json2List;
import cn.com.syrerel.yimei.model.CommentInfo;
import cn.com.syrerel.yimei.model.PostDetail;
import cn.com.syrerel.yimei.model.SmsContent;
import cn.com.syrerel.yimei.model.SmsInfo;
import cn.com.syrerel.yimei.module.base.CustomActionBarActivity;
import cn.com.syrerel.yimei.module.diary.CommentListviewAdapter;
import cn.com.syrerel.yimei.module.diary.DynamicReplyActivity;
import cn.com.syrerel.yimei.module.diary.PublishDiaryActivity;
import cn.com.syrerel.yimei.module.infocenter.LoginActivity;
import cn.com.syrerel.yimei.module.infocenter.UserHomePageActivity;
import cn.com.syrerel.yimei.utils.AccountUtils;
import cn.com.syrerel.yimei.utils.AsyncDownloadUtils;
import cn.com.syrerel.yimei.utils.CountUtils;
import cn.com.syrerel.yimei.utils.ShareUtil;
import cn.com.syrerel.yimei.utils.ToastUtils;

import com.android.common.framework.http.client.AsyncHttpClient;
import com.android.common.framework.http.client.AsyncHttpResponseHandler;
import com.android.common.framework.http.client.RequestParams;
import com.android.common.util.IntentUtils;
import com.android.common.util.Logs;
import com.android.common.util.MetadataUtils;
import com.android.common.util.NetworkUtils;
import com.android.common.util.PreferencesUtils;
import com.android.common.util.StringUtils;
import com.velrelin.android.basic.Mofang;
import com.velrelin.android.develop.sns.MFSnsService;
import com.velrelin.android.develop.sns.MFSnsShareContent;
import com.velrelin.android.develop.sns.MFSnsShareListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own list listener for refresh and load more, and as the click listener for the like
 * image, the reply tag and the exception view; the collect button gets its own anonymous listener
 * in setListeners.
 */
public class PostDetailWebActivity extends CustomActionBarActivity implements View.OnClickListener, PullToRefreshListView.PullAndRefreshListViewListener, PostDetailAdapter.OnImagesSizeChangListener {



    private ImageLoader imageLoader;// 图片加载对象
    private TextView comment_tv;
    private ScaleAnimationImageView support_img;
    private LinearLayout llayout_noData;
    private String headUrl = "", contentID;
    private PullToRefreshListView mListView;
    private LinearLayout mExceptionView;
    private ProgressBar mProgressBar;
    // 整个屏幕视图
    private RelativeLayout rlayout_parent;

    private final String mimeType = "text/html";
    private final String encoding = "UTF-8";

    // 请求传递的参数
    private String mContentType = "2";
    // 页码
    private int pageNo = 1;
    // 每页加载条数
    private int pageSize = 10;
    // 类型（1=点赞，2=取消点赞）
    private String operation = "1";

    // 加载更多按钮
    private LinearLayout loadMore;
    // 是否是加载更多模式
    private boolean isLoadMore = false;

    // 赞
    private int hasLaud;
    /**
     * Incremented on a confirmed like and decremented on a confirmed unlike.
     */
    private int laudCount;

    // 评论列表
    private ArrayList<CommentInfo> commentList;
    // 评论适配器
    private CommentListviewAdapter commentListviewAdapter;
    // 总数
    private int total;
    // 总页数
    private int pageCount;
    // 总评论数
    private int commentCount;
    // 系统时间
    private String sysTime2;

    // 收藏状态（2=未收藏）
    private int hasCollect;

    // 操作类型（1=收藏，2=取消收藏）
    private int operation2;


    // 加载webview为截取的帖子
    private WebView webview;
    // 加载帖子的接口url
    private String currentUrl;
    // 请求分享短信时的本解内容
    private String hideContent;

    // 请求帖子详情参数
    // 是否是加载更多模式
    private boolean isLoadMorePost = false;
    // 换页的页码
    private int pageNoPost = 1;
    // 每页加载条数
    private int pageSizePost = 10;
    /**
     * Read by onSharePressed to pick the share image and by showOrHideExceptionView to choose
     * between the content and the exception view; when it is empty, sharing uses the default image
     * and a failed post load shows the exception view.
     */
    private ArrayList<PostDetail.Post> postItems = new ArrayList<PostDetail.Post>();
    private String sysTime = "";
    /**
     * Taken from the post HTML's metadata in getArticleHandle and null until then, so the share
     * text and the continue-writing bundle use whatever value it holds when they run.
     */
    private String title;
    /**
     * From the intent extras; passed to the comment adapter and to the user home page.
     */
    private String userID;
    // 刷新评论时的时间
    private long timeMillis;
    // 下载的数据
    private PostDetail postDetail = null;

    // 是否是从发帖成功页面跳转进来的
    private boolean isSuccess = false;

    // 数据是否加载完成
    private boolean isComplete = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order matters: the extras must be read before initView, because building the list
        // header already calls getPostData, which puts contentID into the post URL; listeners are
        // set only after initView has found the views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_detail);
        imageLoader = ImageLoader.getInstance();
        // Registered so onEventMainThread receives the reply and delete messages; onDestroy
        // unregisters it.
        BusProvider.getEventBusInstance().register(this);
        getBunddleDate();
        initView();
        setListeners();
        // The list reports refreshes to this activity through onRefresh, which was set as its
        // listener in initView and loads page 1 of comments.
        mListView.showHeaderAndRefresh();
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(Message message) {
        // Other screens post these messages on the event bus: what 22 follows a quick reply and 23
        // a deleted reply. Both reload comments from page 1 instead of patching the current list.
        if (message.what == 22) {
            // 发表快速回复更新页面
            loadData(false);
            // Runs right away, before the reloaded comments arrive, because the request only
            // completes later.
            mListView.setSelection(3);
        } else if (message.what == 23) {
            // 删除回复
            mListView.hideFooterView();// 当评论删除一条时，隐藏加载更多
            loadData(false);
        }
    }

    private void setListeners() {
        support_img.setOnClickListener(this);
        comment_tv.setOnClickListener(this);
        mExceptionView.setOnClickListener(this);
        actionBar.getCollectBtn().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Collecting needs both a login and a loaded post. Without a login,
                // Env.isFromLoginBack is set and the login screen opens; onResume clears the flag
                // once login has succeeded.
                if (AccountUtils.isLogin(PostDetailWebActivity.this)) {
                    if (isComplete) {
                        Mofang.onEvent(PostDetailWebActivity.this, "collect_type", "帖子详情页");
                        // 收藏
                        if (hasCollect != 1) {
                            operation2 = 1;
                        } else {
                            operation2 = 2;
                        }
                        String url = Urls.QUICK_COLLECTED;
                        RequestParams params = new RequestParams();
                        params.put("typeID", contentID);
                        params.put("type", String.valueOf(3));
                        params.put("operation", String.valueOf(operation2));
                        Map<String, String> clientHeaderMap = new HashMap<String, String>();
                        // The session is sent as a Cookie header of the form
                        // COMMON_SESSION_ID=<session id of the logged-in account>.
                        clientHeaderMap.put("Cookie", Config.COMMON_SESSION_ID + "="
                                + AccountUtils.getLoginAccount(PostDetailWebActivity.this).getSessionId());
                        AsyncHttpClient.getHttpClientInstance().post(PostDetailWebActivity.this, url,
                                clientHeaderMap, params, null, new AsyncHttpResponseHandler() {

                                    @Override
                                    public void onSuccess(String response) {
                                        super.onSuccess(response);
                                        if (response != null && !"".equals(response)) {
                                            try {
                                                JSONObject js = new JSONObject(response);
                                                // Only status 0 changes local state. Any other
                                                // status, an empty body or unparsable JSON leaves
                                                // hasCollect and the icon unchanged, and no message
                                                // is shown.
                                                if (js.optInt("status") == 0) {
                                                    if (operation2 == 1) {
                                                        hasCollect = 1;
                                                        actionBar.getCollectBtn().setBackgroundResource(R.mipmap.common_btn_collected);
                                                        ToastUtils.show(PostDetailWebActivity.this, "收藏成功！下次可以在个人中心“我的收藏”直接查看");
                                                    } else {
                                                        hasCollect = 2;
                                                        actionBar.getCollectBtn().setBackgroundResource(R.mipmap.common_btn_uncollect);
                                                        ToastUtils.show(PostDetailWebActivity.this, "取消收藏成功");
                                                    }
                                                    // Message 37 is posted on the event bus after each
                                                    // successful collect or uncollect, so other screens
                                                    // can react.
                                                    Message message = new Message();
                                                    message.what = 37;
                                                    BusProvider.getEventBusInstance().post(message);
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }

                                    @Override
                                    public void onFailure(Throwable error, String content) {
                                        super.onFailure(error, content);
                                        // Failures go to the shared exception handler and leave
                                        // the collect state and the icon unchanged.
                                        AsyncDownloadUtils.exceptionHandler(YiMeiApp.mAppContext, error);
                                    }

                                });
                    } else {
                        // 未请求到数据
                    }
                } else {
                    // 未登录
                    Env.isFromLoginBack = true;
                    IntentUtils.startActivity(PostDetailWebActivity.this, LoginActivity.class, null);
                }
            }

        });
    }

    private void getBunddleDate() {
        // With no extras, contentID and userID stay null and isSuccess stays false; URLs built
        // from them then contain the text "null".
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            contentID = bundle.getString("contentID");
            isSuccess = bundle.getBoolean("isSuccess");
            userID = bundle.getString("userID");
        }
    }

    private void initView() {
        // The action bar shows back, collect and share buttons; the collect button's listener is
        // attached in setListeners.
        actionBar.setColorMode(CustomActionBar.COLORMODE.WHITE);
        actionBar.getTitleTV().setText("圈子");
        actionBar.showLeftButton();
        actionBar.showCollectButton();
        actionBar.showShareButton();

        rlayout_parent = (RelativeLayout) findViewById(R.id.rlayout_parent);

        // 显示加载页面
        mProgressBar = (ProgressBar) findViewById(R.id.loading_progress);
        // 加载失败页面
        mExceptionView = (LinearLayout) findViewById(R.id.exceptionView);

        support_img = (ScaleAnimationImageView) findViewById(R.id.iv_postDetail_support);
        comment_tv = (TextView) findViewById(R.id.tv_comment_tag);

        // listView
        mListView = (PullToRefreshListView) findViewById(R.id.lv_postDetail);
        mListView.setPullLoadEnable(true);
        mListView.setTimeTag("PostDetailActivity");
        mListView.getmFooterView().setText("正在加载中");
        mListView.setHeaderDividersEnabled(false);
        mListView.setFooterDividersEnabled(false);
        mListView.setPullAndRefreshListViewListener(this);
        // The header is added before setAdapter. Building the header also starts the post request.
        mListView.addHeaderView(getHeadView());
        commentListviewAdapter = new CommentListviewAdapter(this);
        mListView.setAdapter(commentListviewAdapter);

        llayout_noData = (LinearLayout) findViewById(R.id.llayout_noData);
    }

    private View getHeadView() {
        // Inflated with a null parent, so the list supplies layout parameters when the view is
        // added as a header.
        View view = getLayoutInflater().inflate(R.layout.activity_webpost_detail_head, null);
        webview = (WebView) view.findViewById(R.id.postdetail_webview);
        initWebview(webview);

        loadMore = (LinearLayout) view.findViewById(R.id.ll_postDetail_load_more);

        // Starts the post download while the header is built, so the request goes out during
        // onCreate.
        getPostData();
        return view;

    }

    @SuppressLint("SetJavaScriptEnabled") private void initWebview(WebView webview2) {
        WebSettings webSettings = webview2.getSettings();
        // JavaScript is enabled for the post HTML. The client leaves URL loading and errors to the
        // default WebViewClient behaviour.
        webSettings.setJavaScriptEnabled(true);
        webview2.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Simulates a click on the WebView when the page finishes; getArticleHandle does
                // the same right after handing over the HTML.
                view.performClick();
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

        });

    }

    /**
     * 填充webview的地址
     */
    private void initPagePostUrl() {
        // For example, contentID "123" with the default paging yields
        // "...topicv21.xsp?postID=123&pageNo=1&pageSize=10&deviceID=<device id>&hiddenReply=1". The same string
        // is later used as the WebView base URL and reported in onResume.
        currentUrl = Urls.POST_DETAIL +
                "postID=" + contentID +
                "&pageNo=" + pageNoPost +
                "&pageSize=" + pageSizePost +
                "&deviceID=" + Count.DEVIEC_ID +
                "&hiddenReply=1";
    }

    // 加载评论是否是加载更多
    private void loadData(boolean isLoadMore) {
        // For load more, pageNo is advanced first and then checked against pageCount from the last
        // response. For example, with pageCount 3, pageNo goes from 3 to 4, the list shows "no
        // more data" and no request is sent. pageCount 0 (no successful response yet, or no pages)
        // only hides the footer. The end-of-data check is skipped when there is no network, so the
        // request goes out and its failure handler steps pageNo back.
        this.isLoadMore = isLoadMore;
        if (isLoadMore) {
            pageNo++;
            if (pageCount == 0) {
                mListView.hideFooterView();
                return;
            } else {
                if (pageCount < pageNo && NetworkUtils.isNetworkAvailable(this)) {
                    mListView.notMoreData();
                    return;
                }
            }
        } else {
            // A refresh resets to page 1 and records the current time, which setIllustration
            // passes to the adapter together with the server time.
            timeMillis = System.currentTimeMillis();
            pageNo = 1;
        }
        getCommentList();
    }

    // 请求帖子详细信息
    private void getPostData() {
        // The URL is rebuilt on each call from pageNoPost and pageSizePost; nothing in this class
        // changes them, so every call, including retries, fetches the same first page.
        initPagePostUrl();
        AsyncDownloadUtils.getString(this, currentUrl, null, getArticleHandle);
        webview.setVisibility(View.VISIBLE);

    }

    /**
     * Initialised as a field, so it exists before onCreate runs and getPostData can use it from
     * inside initView.
     */
    private AsyncDownloadUtils.AsyncHttpHandler getArticleHandle = new AsyncDownloadUtils.AsyncHttpHandler() {
        @Override
        public void onSuccess(int statusCode, String content) {
            if (webview != null) {
                // currentUrl is both the base URL and the history URL, so relative links and
                // resources in the HTML resolve against the post's address.
                webview.loadDataWithBaseURL(currentUrl, content, "text/html", "UTF-8", currentUrl);
                // The share text and the continue-writing screen take the post's title from the page.
                MetadataUtils.Metadata metadata = MetadataUtils.praseHtml(content, 2);
                if (metadata != null) {
                    title = StringUtils.replaceFromHTMLToCode(metadata.getString("title", ""));
                }
                webview.setVisibility(View.VISIBLE);
                webview.performClick();
                // Setting isComplete here is what lets the collect button send its request.
                isComplete = true;

            }
            if (mProgressBar != null && mProgressBar.isShown()) {
                mProgressBar.setVisibility(View.GONE);
            }
            // On success the progress bar is hidden and the content area is shown.
            rlayout_parent.setVisibility(View.VISIBLE);

        }

        // Failure logs the error and shows the exception view, from which the user can retry.
        @Override
        public void onFailure(Throwable error, String content) {
            error.printStackTrace();
            showOrHideExceptionView();
        }
    };

    // 请求评论
    private void getCommentList() {
        // Uses the current pageNo and isLoadMore, which loadData normally sets. The exception-view
        // retry calls this directly, with whatever values those fields hold.
        String url = Urls.COMMENT_LIST + "pageNo=" + pageNo + "&pageSize=" + pageSize + "&contentID=" + contentID + "&contentType=" + mContentType;

        HttpJsonToObjectUtils.RequestTList(this, url, CommentInfo.class, null, new HttpJsonToObjectUtils.HttpToObjectHelper<CommentInfo>() {
            @Override
            public void onSuccess(int statusCode, Json2List list) {
                super.onSuccess(statusCode, list);
                if (list != null && !list.equals("")) {
                    ArrayList<CommentInfo> data = (ArrayList<CommentInfo>) list.getData();
                    // The server's page number replaces the local one. pageCount from this
                    // response drives the end-of-list check in loadData.
                    pageNo = list.getPageNo();
                    pageCount = list.getPageTotal();
                    total = list.getTotal();
                    commentCount = list.getCommentCount();
                    sysTime2 = list.getSysTime();
                    // Load more appends. A refresh replaces the contents of the existing list in
                    // place, or adopts the returned list when there was none or it was empty.
                    if (isLoadMore) {
                        commentList.addAll(data);
                    } else {
						 if (commentList != null && commentList.size() > 0) {
							 commentList.clear();
							 commentList.addAll(data);
						 }else {
						 	commentList = data;
						 }

                    }
                }
                // The adapter receives the list, the content type string "2", contentID, userID
                // from the intent, the server time and the time of the last refresh.
                commentListviewAdapter.setIllustration(commentList, "2", contentID, userID, sysTime2, timeMillis);
                commentListviewAdapter.notifyDataSetChanged();

                // Runs even when the response was null, so the refresh header and footer are
                // always reset.
                StopRefresh();
            }

            @Override
            public void onFailure(Context context, Throwable e, String responseString) {
                e.printStackTrace();
                super.onFailure(context, e, responseString);
                // A failed load more steps pageNo back, so the next attempt asks for the same
                // page. For example, pageNo 2 is advanced to 3, the request fails, and pageNo
                // returns to 2.
                if (isLoadMore) {
                    pageNo--;
                }
                StopRefresh();
            }
        });
    }

    // 停止上拉刷新
    private void StopRefresh() {
        // Called on both success and failure, so neither the pull header nor the load-more footer
        // keeps showing progress.
        mListView.stopRefresh(true);// 停止刷新，便于再次刷新
        mListView.stopLoadMore();// 停止加载更多
    }

    // 显示加载提示页面
    private void showOrHideExceptionView() {
        // Called when the post request fails. If post items are present, the content stays
        // visible; otherwise the whole content area is hidden and the exception view appears, and
        // clicking it retries.
        mProgressBar.setVisibility(View.GONE);
        if (postItems != null && postItems.size() > 0) {
            rlayout_parent.setVisibility(View.VISIBLE);
            mExceptionView.setVisibility(View.GONE);
        } else {
            rlayout_parent.setVisibility(View.GONE);
            mExceptionView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRefresh() {
        loadData(false);
    }

    @Override
    public void onLoadMore() {
        loadData(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BusProvider.getEventBusInstance().unregister(this);
        // The SMS observer exists only after an SMS share. Unregistering it here stops the score
        // checks once the screen is gone.
        if (smsObserver != null) {
            getContentResolver().unregisterContentObserver(smsObserver);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_comment_tag:
                // Replying needs a login. The reply screen receives the content type, contentID
                // and fromtype 1; without a login, the same login-return flag as for collecting is
                // set.
                if (AccountUtils.isLogin(this)) {
                    // 快速回复
                    Intent intent = new Intent(this, DynamicReplyActivity.class);
                    intent.putExtra("contentType", mContentType);
                    intent.putExtra("contentID", contentID);
                    intent.putExtra("fromtype", 1);
                    startActivity(intent);
                } else {
                    // 未登录
                    Env.isFromLoginBack = true;
                    IntentUtils.startActivity(this, LoginActivity.class, null);
                }
                break;
            case R.id.iv_postDetail_support:
                // 点赞
                Mofang.onEvent(this, "bbs_topic", "点赞");
                // hasLaud 0 means not liked, so the request likes (operation 1); any other value
                // unlikes (operation 2). No login is required, and the device ID is sent with the
                // request.
                if (hasLaud == 0) {
                    operation = "1";
                } else {
                    operation = "2";
                }
                RequestParams params = new RequestParams();
                params.put("operation", operation);
                params.put("contentID", contentID);
                params.put("contentType", mContentType);
                params.put("deviceID", Count.DEVIEC_ID);
                AsyncHttpClient.getHttpClientInstance().post(this, Urls.SUPPORT, null, params, null, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String response) {
                        super.onSuccess(response);
                        if (response != null && !"".equals(response)) {
                            try {
                                JSONObject js = new JSONObject(response);
                                // The state, the count and the image toggle change only after the
                                // server returns status 0, so a failed request leaves the icon as
                                // it was.
                                if (js.optInt("status") == 0) {
                                    if (operation.equals("1")) {
                                        hasLaud = 1;
                                        laudCount++;
                                        ToastUtils.show(PostDetailWebActivity.this, "点赞成功");
                                    } else {
                                        hasLaud = 0;
                                        laudCount--;
                                        ToastUtils.show(PostDetailWebActivity.this, "取消点赞");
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
            case R.id.iv_postDetail_ava:
                // 点击进入他的主页
                Bundle bundle = new Bundle();
                bundle.putString("userID", userID);
                bundle.putString("headUrl", headUrl);
                IntentUtils.startActivity(this, UserHomePageActivity.class, bundle);
                break;
            case R.id.tv_postDetail_name:
                // 点击进入他的主页
                Bundle bundle2 = new Bundle();
                bundle2.putString("userID", userID);
                bundle2.putString("headUrl", headUrl);
                IntentUtils.startActivity(this, UserHomePageActivity.class, bundle2);
                break;
            case R.id.ll_postDetail_write:
                // 跳转写日记（帖子）页面
                Mofang.onEvent(this, "bbs_topic", "帖子续写页");
                // Type 2 with the post title and ID opens the writing screen; the title is still
                // null if the post HTML has not loaded yet.
                Bundle bundle3 = new Bundle();
                bundle3.putInt("type", 2);
                bundle3.putString("title", title);
                bundle3.putString("postID", contentID);
                IntentUtils.startActivity(this, PublishDiaryActivity.class, bundle3);
                break;
            case R.id.exceptionView:
                // Retries both requests. The progress bar stays visible until the post handler
                // hides it again.
                mExceptionView.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.VISIBLE);
                getPostData();
                getCommentList();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Env.isFromReplyNickname = false;
        // Clears the login-return flag only once login has succeeded; if the user came back
        // without logging in, the flag stays set.
        if (Env.isFromLoginBack) {
            if (AccountUtils.isLogin(this)) {
                Env.isFromLoginBack = false;
            }
        }

        // A screen opened right after publishing is counted under a separate counter with no URL;
        // otherwise the counter records currentUrl, which was set during onCreate.
        if (isSuccess) {
            CountUtils.incCounterAsyn(1459, "", Count.DEVIEC_ID);
            Mofang.onResume(this, "发帖成功页");
        } else {
            CountUtils.incCounterAsyn(1427, currentUrl, Count.DEVIEC_ID);
            Mofang.onResume(this, "帖子终端页");
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        Mofang.onPause(this);
    }

    /** 分享 **/
    @Override
    public void onSharePressed() {
        /** 分享按钮计数：CounterID=1018 **/
        CountUtils.incCounterAsyn(1018, "", Count.DEVIEC_ID);

        // Without a network only a toast appears; the share counter above has already been
        // incremented.
        if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            ToastUtils.show(this, "未找到网络连接！", Toast.LENGTH_SHORT);
        } else {
            MFSnsShareContent mfSnsShareContent = new MFSnsShareContent();
            Mofang.onEvent(this, "share_type", "帖子详情页");
            // The shared link carries only postID, unlike currentUrl with its paging and device
            // parameters.
            String url = Urls.POST_DETAIL + "postID=" + contentID;
            // Kept for the SMS path: shareMsg copies it into smsBody, which the observer later
            // compares with sent messages.
            hideContent = title + "_樱桃帮，一款能让你变美的APP" + url;
            // The image is the first entry of the first post's image list when that entry is
            // non-null and non-empty; every other case uses the default share image.
            if (postItems.size() > 0) {
                if (postItems.get(0).getImageList().size() > 0) {
                    if (postItems.get(0).getImageList().get(0) != null && !postItems.get(0).getImageList().get(0).equals("")) {
                        mfSnsShareContent.setImage(postItems.get(0).getImageList().get(0));
                    } else {
                        mfSnsShareContent.setImage("http://images.example/share_default.png");
                    }
                } else {
                    mfSnsShareContent.setImage("http://images.example/share_default.png");
                }
            } else {
                mfSnsShareContent.setImage("http://images.example/share_default.png");
            }
            mfSnsShareContent.setWapUrl(url);
            mfSnsShareContent.setTitle(title);
            mfSnsShareContent.setUrl(url);
            mfSnsShareContent.setDescription("_樱桃帮，一款能让你变美的APP");
            mfSnsShareContent.setHideContent(title + "_想变得更美吗？请下载樱桃帮APP@PCLADY樱桃帮" + url);
            // The same "9" is the type passed to MFSnsService.share and to ShareUtil.getScore on a
            // successful share.
            PreferencesUtils.setPreferences(this, "type_info_prefenrences", "type", "9");

            MFSnsShareListener lisenter = new MFSnsShareListener() {

                @Override
                public void onWeiXinSucceeded(Context activity) {
                    Mofang.onEvent(activity, "share", "微信好友");
                }

                @Override
                public void onWeiXinNoSupported(Context activity, boolean weixinIsInstalled) {
                    if (!weixinIsInstalled) {
                        ToastUtils.show(activity, "您尚未安装微信或微信版本过低", Toast.LENGTH_SHORT);
                    }
                }

                @Override
                public void onWeiXinFriendsSucceeded(Context activity) {
                    Mofang.onEvent(activity, "share", "朋友圈");
                }

                @Override
                public void onTencentWeiBoSucceeded(Context activity) {
                    Mofang.onEvent(activity, "share", "腾讯微博");
                }

                @Override
                public void onTencentQzoneSucceeded(Context activity) {
                    Mofang.onEvent(activity, "share", "QQ空间");
                }

                @Override
                public void onTencentQQSucceeded(Context activity) {
                    Mofang.onEvent(activity, "share", "qq好友");
                }

                @Override
                public void onTextSharedCopy(Context activity) {
                    // Text/copy sharing goes to SMS sharing, which awards its score through
                    // SmsObserver with type "1" instead of "9".
                    shareMsg();
                }

                @Override
                public void onSucceeded(Context activity) {

                }

                @Override
                public void onSinaSucceeded(Context activity) {
                    Mofang.onEvent(activity, "share", "新浪微博");
                }

                @Override
                public void onSelectedPause(Context arg0) {
                    super.onSelectedPause(arg0);
                    // These lifecycle callbacks cast the context to Activity, so the share service
                    // must pass an Activity to them.
                    Mofang.onPause((Activity) arg0);
                }

                @Override
                public void onScoreExplain(Context arg0) {

                }

                @Override
                public void onResume(Context arg0) {
                    Mofang.onResume((Activity) arg0, "文章页-分享页面");
                }

                @Override
                public void onRenrenSucceeded(Context arg0) {

                }

                @Override
                public void onPause(Context arg0) {
                    Mofang.onPause((Activity) arg0);
                }

                @Override
                public void onLogin(Context arg0) {
                }

                @Override
                public void onFailed(Context activity, String platformName) {
                    Logs.d("fuckshare", platformName);
                    ToastUtils.show(PostDetailWebActivity.this, "分享失败");
                }

                @Override
                public void onSuccess(Context activity) {
                    // Both the general success callback and sharing to qq award the share score
                    // with type "9".
                    ShareUtil.getScore(PostDetailWebActivity.this, "9");
                }

                @Override
                public void onShareToqq(Context activity) {
                    ShareUtil.getScore(PostDetailWebActivity.this, "9");
                }
            };

            MFSnsService.share(this, mfSnsShareContent, "9", lisenter);
        }
    }

    /**
     * 短信分享
     **/
    private String smsBody;
    private SmsObserver smsObserver;

    public void shareMsg() {
        // Any earlier observer is unregistered first, so only one is active at a time. The new
        // observer counts sent messages before the composer opens, and smsBody is set before the
        // intent starts so onChange has it to compare against.
        if (smsObserver != null) {
            getContentResolver().unregisterContentObserver(smsObserver);
        }
        smsObserver = new SmsObserver(this, new Handler());
        getContentResolver().registerContentObserver(Uri.parse("content://sms"), true, smsObserver);
        smsBody = hideContent;

        Uri smsToUri = Uri.parse("smsto:");
        // ACTION_SENDTO with an empty smsto: address opens the messaging app with the body filled
        // in and no recipient.
        Intent mIntent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
        mIntent.putExtra("sms_body", smsBody);
        mIntent.putExtra("address", "");
        startActivity(mIntent);
        Mofang.onEvent(this, "share", "短信");
    }

    /**
     * Confirms that the prepared share text was actually sent by comparing the count of sent
     * messages before and after, then checking the message body.
     */
    public class SmsObserver extends ContentObserver {

        private final String[] SMS_PROJECTION = new String[]{"address", "person", "date", "type", "body"};
        private Context context;
        private List<SmsInfo> infos;
        private int infosSize;

        public SmsObserver(Context c, Handler handler) {
            super(handler);
            context = c;

            // Records the starting count of sent messages, which onChange compares against.
            Uri uri = Uri.parse("content://sms/sent");
            if (uri != null) {
                SmsContent smscontent = new SmsContent(PostDetailWebActivity.this, uri);
                this.infos = smscontent.getSmsInfo();
                infosSize = infos.size();
            }

        }

        @Override
        public void onChange(boolean selfChange) {
            Uri uri = Uri.parse("content://sms/sent");
            SmsContent smscontent = new SmsContent(PostDetailWebActivity.this, uri);
            this.infos = smscontent.getSmsInfo();
            // A changed count is not enough: the first message that SmsContent returns must have
            // exactly smsBody. infosSize is updated only on a match, so unrelated changes keep
            // comparing against the older count. After a match the count is equal again, so the
            // same message is not scored twice.
            if (infos.size() != infosSize) {
                if (infos.get(0).getSmsbody().equals(smsBody)) {
                    ShareUtil.getScore(PostDetailWebActivity.this, "1");
                    infosSize = infos.size();
                }
            }

        }
    }

    /**
     * Callback of PostDetailAdapter.OnImagesSizeChangListener; this screen takes no action when
     * image sizes change.
     */
    @Override
    public void imagesSizeChange() {

    }
}
