/*
 * Shows one post in a pull-to-refresh list: a header view holds the post title, author,
 * organisation rows, project tags and a nested list of the post's paged entries, while the outer
 * list's rows are the paged comments. Loading is driven from onRefresh, which starts both the post
 * request (getPostData) and the comment request (getCommentList); their callbacks fill the header
 * and the two adapters and stop the refresh indicators. Paging state is kept in fields: pageNoPost
 * for post entries, advanced by the header's load-more row, and pageNo/pageCount for comments,
 * advanced by the list footer, with both failure paths stepping the page back. The collect, like,
 * comment, share and SMS-share actions all act on the contentID read from the intent, and
 * event-bus messages 22 and 23 reload the comments.
 */
package cn.com.syrerel.yimei.module.post;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.syrerel.widget.CustomActionBar;
import cn.com.syrerel.widget.FlowLayout;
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
import cn.com.syrerel.yimei.json.HttpToObjectUtil;
import cn.com.syrerel.yimei.json.Json2List;
import cn.com.syrerel.yimei.model.CommentInfo;
import cn.com.syrerel.yimei.model.PostDetail;
import cn.com.syrerel.yimei.model.SmsContent;
import cn.com.syrerel.yimei.model.SmsInfo;
import cn.com.syrerel.yimei.module.base.CustomActionBarActivity;
import cn.com.syrerel.yimei.module.diary.CommentListviewAdapter;
import cn.com.syrerel.yimei.module.diary.DynamicReplyActivity;
import cn.com.syrerel.yimei.module.diary.PublishDiaryActivity;
import cn.com.syrerel.yimei.module.illustration.ProjectDetailActivity;
import cn.com.syrerel.yimei.module.infocenter.LoginActivity;
import cn.com.syrerel.yimei.module.infocenter.UserHomePageActivity;
import cn.com.syrerel.yimei.utils.AccountUtils;
import cn.com.syrerel.yimei.utils.AsyncDownloadUtils;
import cn.com.syrerel.yimei.utils.CountUtils;
import cn.com.syrerel.yimei.utils.ImageLoaderOptionUtils;
import cn.com.syrerel.yimei.utils.ShareUtil;
import cn.com.syrerel.yimei.utils.TextUtils;
import cn.com.syrerel.yimei.utils.ToastUtils;

import com.android.common.framework.http.client.AsyncHttpClient;
import com.android.common.framework.http.client.AsyncHttpResponseHandler;
import com.android.common.framework.http.client.CacheParams;
import com.android.common.framework.http.client.RequestParams;
import com.android.common.util.DisplayUtils;
import com.android.common.util.IntentUtils;
import com.android.common.util.Logs;
import com.android.common.util.NetworkUtils;
import com.android.common.util.PreferencesUtils;
import com.android.common.util.StringUtils;
import com.velrelin.android.basic.Mofang;
import com.velrelin.android.develop.sns.MFSnsService;
import com.velrelin.android.develop.sns.MFSnsShareContent;
import com.velrelin.android.develop.sns.MFSnsShareListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 帖子详情页
 */
public class PostDetailActivity extends CustomActionBarActivity implements View.OnClickListener,
        cn.com.syrerel.widget.refreshlist.PullToRefreshListView.PullAndRefreshListViewListener,
        PostDetailHolderAdapter.OnImagesSizeChangListener {
    private View postDetailView;
    private ProgressBar mProgressBar;
    private PullToRefreshListView mListView;
    private ListView contentList;
    private LinearLayout writeLl, loadMore;
    /**
     * contentID comes from the intent extras and is null when none were passed; mContentType "2"
     * is sent as the content type by the comment list request, the like request and the reply
     * screen intent.
     */
    private String contentID, mContentType = "2";
    private ScaleAnimationImageView support_img;
    private TextView comment_tv, AddressTv, ageTv, doctorTv, hosptailTv, priceTv, ivFlowLayout,
            postNameTv, allComment, commentTv, authornameTv, cityTv, laudCountTv;
    private RelativeLayout commentRl;
    private FlowLayout flowLayout;
    private ImageView authorImg;
    private LinearLayout llayout_noData;
    private RelativeLayout rlayout_parent;

    private LinearLayout mExceptionView;
    /**
     * Project tags of the post, taken from each post response and rebuilt into flowLayout by
     * setHeadView.
     */
    private ArrayList<PostDetail.Project> porjectItems;
    /**
     * pageNoPost/pageSizePost page the post entries and pageNo/pageSize page the comments;
     * pageCount is the comment page total that loadData checks before asking for more. total is
     * written by both the post and the comment responses. hasCollect 1 means collected and 2 means
     * not collected; hasLaud 1 means the post is liked.
     */
    private int pageNoPost = 1, pageSizePost = 10, pageNo = 1, pageSize = 10, pageCount, total,
            laudCount, pageTotal, operation2, hasCollect, hasLaud, commentCount;
    /**
     * operation is "1" to like and "2" to unlike; currentUrl is the last built post URL and is
     * also passed to the read counter in onResume; sysTime2 is the server time from the last
     * comment response.
     */
    private String operation = "1", currentUrl, sysTime2;
    /**
     * Record whether the request in flight appends a page, so the shared callbacks know whether to
     * merge or replace and whether to roll the page back on failure.
     */
    private boolean isLoadMore = false, isLoadMorePost = false;
    /**
     * Starts as an empty list; a post response on refresh may replace it with the parsed list
     * itself.
     */
    private ArrayList<PostDetail.Post> postItems = new ArrayList<PostDetail.Post>();
    /**
     * The organisation strings default to "" so the isEmpty checks in setHeadView hide their rows
     * until a value arrives; hideContent is built when sharing and becomes the SMS body.
     */
    private String title, userID, hosptailName = "", price = "", city = "", doctor = "", sysTime = "",
            headUrl = "", hideContent;
    private PostDetailHolderAdapter postDetailAdapter;
    private PostDetail postDetail = null;
    /**
     * Intent flag that picks which read counter onResume records.
     */
    private boolean isSuccess = false;

    private LinearLayout orgLl, hospitalLl, priceLl, doctorLl, cityLl;
    private PostDetail.Org org;
    /**
     * Set once any post response parses; the collect button and the share action do nothing until
     * then.
     */
    private boolean isComplete = false;
    private ImageLoader imageLoader;
    private ArrayList<CommentInfo> commentList;
    private CommentListviewAdapter commentListviewAdapter;
    /**
     * Time of the last comment refresh, passed to the comment adapter with each update.
     */
    private long timeMillis = 0;
    /**
     * Text placed in the SMS compose screen; SmsObserver compares sent messages against it to
     * decide whether to award the share score.
     */
    private String smsBody;
    /**
     * Registered by shareMsg and unregistered in onDestroy, so at most one observer is live per
     * activity.
     */
    private SmsObserver smsObserver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content stays hidden behind the progress bar until the first post response arrives.
        setContentView(R.layout.activity_post_detail);
        imageLoader = ImageLoader.getInstance();
        // Registered before any load so bus messages posted during loading reach
        // onEventMainThread; onDestroy unregisters it.
        BusProvider.getEventBusInstance().register(this);
        getBunddleDate();
        initView();
        rlayout_parent.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);
        // setListeners must follow initView, because it uses postDetailAdapter, which getHeadView
        // creates.
        setListeners();
        // No request is sent directly here; loading runs from onRefresh, the listener this
        // activity registered in initView, which loads post and comments from page one.
        mListView.showHeaderAndRefresh();
    }

    /**
     * Bus handler for Message events: 22 reloads comments from page one and scrolls the list to
     * position 3; 23 hides the footer first and then reloads. Other codes are ignored.
     */
    public void onEventMainThread(Message message) {
        if (message.what == 22) {
            loadData(false);
            mListView.setSelection(3);
        } else if (message.what == 23) {
            mListView.hideFooterView();
            loadData(false);
        }
    }

    private void setListeners() {
        support_img.setOnClickListener(this);
        comment_tv.setOnClickListener(this);
        mExceptionView.setOnClickListener(this);
        postDetailAdapter.setImagesSizeChangListener(this);
        // Collecting needs a signed-in user and a loaded post; a guest is sent to the login screen
        // instead.
        actionBar.getCollectBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AccountUtils.isLogin(PostDetailActivity.this)) {
                    if (isComplete) {
                        Mofang.onEvent(PostDetailActivity.this, "collect_type", "帖子详情页");
                        // The operation is chosen from the current server state: hasCollect 2
                        // sends 1 (collect), while any other value, such as 1, sends 2 (cancel).
                        if (hasCollect == 2) {
                            operation2 = 1;// 收藏
                        } else {
                            operation2 = 2;// 取消收藏
                        }
                        final RequestParams params = new RequestParams();
                        // Type 3 marks the collected item as a post, identified by contentID.
                        params.put("typeID", contentID);
                        params.put("type", String.valueOf(3));
                        params.put("operation", String.valueOf(operation2));
                        Map<String, String> clientHeaderMap = new HashMap<String, String>();
                        // The session cookie is built as Config.COMMON_SESSION_ID + "=" + the
                        // signed-in account's session id and sent as the Cookie header.
                        String session = Config.COMMON_SESSION_ID + "="
                                + AccountUtils.getLoginAccount(PostDetailActivity.this).getSessionId();
                        clientHeaderMap.put("Cookie", session);
                        AsyncHttpClient.getHttpClientInstance().post(PostDetailActivity.this, Urls.QUICK_COLLECTED, clientHeaderMap,
                                params, null, new AsyncHttpResponseHandler() {
                                    @Override
                                    public void onSuccess(String jsonStr) {
                                        super.onSuccess(jsonStr);
                                        if (jsonStr != null && !"".equals(jsonStr)) {
                                            try {
                                                JSONObject jsonObject = new JSONObject(jsonStr);
                                                int status = jsonObject.optInt("status");
                                                // Only status 0 changes the local state and the
                                                // button image; any other status, an empty body or
                                                // unparsable JSON leaves everything as it was, with
                                                // no message shown.
                                                if (status == 0) {
                                                    if (operation2 == 1) {
                                                        hasCollect = 1;
                                                        actionBar.getCollectBtn().setBackgroundResource(
                                                                R.mipmap.common_btn_collected);
                                                        ToastUtils.show(PostDetailActivity.this,
                                                                "收藏成功！下次可以在个人中心“我的收藏”直接查看");
                                                    } else {
                                                        hasCollect = 2;
                                                        actionBar.getCollectBtn().setBackgroundResource(
                                                                R.mipmap.common_btn_uncollect);
                                                        ToastUtils.show(PostDetailActivity.this, "取消收藏成功");
                                                    }
                                                    // Message 37 is posted on the bus after both a
                                                    // collect and a cancel, so other subscribers learn
                                                    // the collect state changed.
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
                                    public void onFailure(Throwable arg0, String arg1) {
                                        super.onFailure(arg0, arg1);
                                        AsyncDownloadUtils.exceptionHandler(YiMeiApp.mAppContext, arg0);
                                    }
                                });
                    }
                } else {
                    // The flag tells onResume to reload the post once the user comes back signed
                    // in, so collect and like states match the new account.
                    Env.isFromLoginBack = true;
                    IntentUtils.startActivity(PostDetailActivity.this, LoginActivity.class, null);
                }
            }
        });
    }

    /**
     * 方法内容：获取Intent传递过来的数据
     */
    private void getBunddleDate() {
        // Without extras contentID stays null and isSuccess stays false.
        Bundle bunble = this.getIntent().getExtras();
        if (bunble != null) {
            contentID = bunble.getString("contentID");
            isSuccess = bunble.getBoolean("isSuccess");
        }
    }

    private void initView() {
        // Sets up the action bar buttons, binds the screen views, configures the pull list and
        // attaches the comment adapter and the post header.
        actionBar.setColorMode(CustomActionBar.COLORMODE.WHITE);
        actionBar.getTitleTV().setText("圈子");
        actionBar.showLeftButton();
        actionBar.showCollectButton();
        actionBar.showShareButton();
        rlayout_parent = (RelativeLayout) findViewById(R.id.rlayout_parent);
        mProgressBar = (ProgressBar) findViewById(R.id.loading_progress);
        mExceptionView = (LinearLayout) findViewById(R.id.exceptionView);

        support_img = (ScaleAnimationImageView) findViewById(R.id.iv_postDetail_support);
        comment_tv = (TextView) findViewById(R.id.tv_comment_tag);

        mListView = (PullToRefreshListView) findViewById(R.id.lv_postDetail);
        // The footer load-more calls onLoadMore, which pages only the comments.
        mListView.setPullLoadEnable(true);
        mListView.setTimeTag("PostDetailActivity");
        mListView.getmFooterView().setText("正在加载中");
        mListView.setHeaderDividersEnabled(false);
        mListView.setFooterDividersEnabled(false);
        mListView.setPullAndRefreshListViewListener(this);
        // PauseOnScrollListener with true, true pauses image loading while the list is dragged and
        // while it flings.
        mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));

        commentListviewAdapter = new CommentListviewAdapter(this);
        mListView.setAdapter(commentListviewAdapter);

        // The header holds the whole post, so the outer list's adapter rows are only comments.
        mListView.addHeaderView(getHeadView());

        llayout_noData = (LinearLayout) findViewById(R.id.llayout_noData);
    }

    private View getHeadView() {
        // Inflates the header layout with no parent, binds its views and creates postDetailAdapter
        // for the nested entry list; the returned view is added as the list header.
        LayoutInflater mInflater = getLayoutInflater();
        View view = mInflater.inflate(R.layout.activity_post_detail_head, null);
        postNameTv = (TextView) view.findViewById(R.id.tv_postDetail_title);
        authornameTv = (TextView) view.findViewById(R.id.tv_postDetail_name);
        flowLayout = (FlowLayout) view.findViewById(R.id.fl_postDetail_selectedFlowLayout);
        ivFlowLayout = (TextView) view.findViewById(R.id.iv_postDetail_project);
        ageTv = (TextView) view.findViewById(R.id.tv_postDetail_age);
        AddressTv = (TextView) view.findViewById(R.id.tv_postDetail_address);
        authorImg = (ImageView) view.findViewById(R.id.iv_postDetail_ava);
        hosptailTv = (TextView) view.findViewById(R.id.tv_postDetail_hospital);
        priceTv = (TextView) view.findViewById(R.id.tv_postDetail_pricetxt);
        doctorTv = (TextView) view.findViewById(R.id.tv_postDetail_doctor);
        cityTv = (TextView) view.findViewById(R.id.tv_postDetail_city);
        laudCountTv = (TextView) view.findViewById(R.id.tv_postDetail_laudcount);

        writeLl = (LinearLayout) view.findViewById(R.id.ll_postDetail_write);
        loadMore = (LinearLayout) view.findViewById(R.id.ll_postDetail_load_more);

        orgLl = (LinearLayout) view.findViewById(R.id.ll_postDetail_org);
        hospitalLl = (LinearLayout) view.findViewById(R.id.ll_postDetail_hospital);
        priceLl = (LinearLayout) view.findViewById(R.id.ll_postDetail_price);
        doctorLl = (LinearLayout) view.findViewById(R.id.ll_postDetail_doctor);
        cityLl = (LinearLayout) view.findViewById(R.id.ll_postDetail_city);

        contentList = (ListView) view.findViewById(R.id.lv_postDetail_content);

        commentTv = (TextView) view.findViewById(R.id.tv_all_comment_num);
        commentRl = (RelativeLayout) view.findViewById(R.id.rl_all_comment);
        postDetailView = view.findViewById(R.id.v2_diarydetail);

        // writeLl gets its listener here and again in setHeadView; the view's visibility decides
        // whether it can be tapped.
        loadMore.setOnClickListener(this);
        writeLl.setOnClickListener(this);
        authorImg.setOnClickListener(this);
        authornameTv.setOnClickListener(this);

        contentList.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
        postDetailAdapter = new PostDetailHolderAdapter(this);
        contentList.setAdapter(postDetailAdapter);
        return view;
    }

    private void initPagePostUrl() {
        // Rebuilt before every post request so the URL carries the current pageNoPost; with
        // pageNoPost 2 and pageSizePost 10 it contains pageNo=2&pageSize=10.
        currentUrl = Urls.POST_DETAIL + "postID=" + contentID + "&pageNo=" + pageNoPost + "&pageSize=" + pageSizePost
                + "&deviceID=" + Count.DEVIEC_ID + "&fmt=json";
    }

    /**
     * 方法内容：请求数据入口
     */
    private void loadData(boolean isLoadMore) {
        // Stored so the comment callbacks know whether to append and whether to step the page back
        // on failure.
        this.isLoadMore = isLoadMore;
        if (isLoadMore) {
            // The page is advanced before the checks: with pageCount 3 and pageNo at 3, pageNo
            // becomes 4, and 3 < 4 marks no more data when the network is up. Offline, the request
            // is still sent and its failure rolls pageNo back.
            pageNo++;
            // pageCount 0 means no comment response has set a page total, or it reported none, so
            // the footer is hidden without a request.
            if (pageCount == 0) {
                mListView.hideFooterView();
                return;
            } else if (pageCount < pageNo && NetworkUtils.isNetworkAvailable(this)) {
                mListView.notMoreData();
                return;
            }
        } else {
            // A refresh restarts from page one and stamps the refresh time later passed to the
            // comment adapter.
            timeMillis = System.currentTimeMillis();
            pageNo = 1;
        }
        getCommentList();
    }

    private void loadPostData(boolean isLoadMorePost) {
        // Hides the exception view before the request; showOrHideExceptionView shows it again if
        // the request fails with nothing loaded.
        mExceptionView.setVisibility(View.GONE);
        this.isLoadMorePost = isLoadMorePost;
        if (isLoadMorePost) {
            pageNoPost++;
        } else {
            pageNoPost = 1;
            // On refresh the loaded entries are cleared before the request, so a failed refresh
            // finds postItems empty and shows the exception view.
            if (postItems != null && postItems.size() > 0) {
                postItems.clear();
            }
        }
        getPostData();
    }

    /**
     * 方法内容：请求帖子数据
     */
    private void getPostData() {
        initPagePostUrl();
        // The session id is sent only when a user is signed in; otherwise the request goes out
        // with null.
        String sessionID = null;
        if (AccountUtils.isLogin(this)) {
            sessionID = AccountUtils.getLoginAccount(this).getSessionId();
        }
        CacheParams cp = new CacheParams(1, 3600, true);
        HttpToObjectUtil.RequestT(this, currentUrl, PostDetail.class, sessionID, cp,
                new HttpToObjectUtil.HttpToObjectHelper() {
                    @Override
                    public void onSuccess(int nStatusCode, Object obj) {
                        super.onSuccess(nStatusCode, obj);
                        // Only a parsed object updates the screen; a null object leaves the view
                        // and the refresh indicators as they were.
                        if (obj != null) {
                            isComplete = true;
                            postDetail = (PostDetail) obj;
                            sysTime = postDetail.getSysTime();
                            laudCount = postDetail.getLaudCount();
                            total = postDetail.getTotal();

                            ArrayList<PostDetail.Post> postItems2 = postDetail.getData();
                            // Appending adds the new page; a refresh refills the existing list in
                            // place; if the list is null or empty it adopts the parsed list.
                            if (isLoadMorePost) {
                                postItems.addAll(postItems2);
                            } else if (postItems != null && postItems.size() > 0) {
                                postItems.clear();
                                postItems.addAll(postItems2);
                            } else {
                                postItems = postItems2;
                            }
                            // The load-more row is shown only when the entry count is a multiple
                            // of 10, total is not 10 and not every entry is loaded. With 20 of 35
                            // loaded, ys is 0 and the row shows; with 25 loaded, ys is 5 and it
                            // hides.
                            int ys = postItems.size() % 10;
                            if (total != 10 && (ys >= 10 || ys <= 0) && total != postItems.size()) {
                                loadMore.setVisibility(View.VISIBLE);
                            } else {
                                loadMore.setVisibility(View.GONE);
                            }
                            // The adapter gets the list and server time on every success, since a
                            // refresh may have replaced the list object.
                            postDetailAdapter.setData(postItems, sysTime);
                            postDetailAdapter.notifyDataSetChanged();
                            actionBar.getTitleTV().setText(postDetail.getCircleName() + "圈子");
                            // setHeadView reads postDetail, so it runs only after the response has
                            // been stored above.
                            setHeadView();// 设置头部View
                            mProgressBar.setVisibility(View.GONE);
                            rlayout_parent.setVisibility(View.VISIBLE);
                            StopRefresh();
                        }
                    }

                    @Override
                    public void onFailure(Context c, String paramString) {
                        super.onFailure(c, paramString);
                        // A failed load-more steps pageNoPost back so the next tap asks for the
                        // same page again.
                        if (isLoadMorePost) {
                            pageNoPost--;
                        }
                        StopRefresh();
                        actionBar.getShareBtn().setVisibility(View.GONE);
                        actionBar.getCollectBtn().setVisibility(View.GONE);
                        rlayout_parent.setVisibility(View.GONE);
                        mProgressBar.setVisibility(View.GONE);
                        mExceptionView.setVisibility(View.GONE);
                        llayout_noData.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onFailure(Context c, Throwable e, String s) {
                        e.printStackTrace();
                        super.onFailure(c, e, s);
                        if (isLoadMorePost) {
                            pageNoPost--;
                        }
                        showOrHideExceptionView();
                    }
                });
    }

    private void setHeadView() {
        // Fills the header from postDetail, which must already be set; collect and like states are
        // refreshed from the server values on each call.
        porjectItems = postDetail.getProjectList();
        org = postDetail.getOrg();
        hasCollect = postDetail.getHasCollect();
        // The collected image needs both the server flag and a signed-in user, so a guest always
        // sees the uncollected button.
        if (hasCollect == 1 && AccountUtils.isLogin(this)) {
            actionBar.getCollectBtn().setBackgroundResource(R.mipmap.common_btn_collected);
        } else {
            actionBar.getCollectBtn().setBackgroundResource(R.mipmap.common_btn_uncollect);
        }
        String nickNameStr = postDetail.getNickName();
        int ageTemp = postDetail.getUserAge();
        String addressStr = postDetail.getUserCity();
        // A trailing space is appended to the title; the essence icon is placed after it and the
        // same text is used for sharing and continuing the post.
        title = postDetail.getTitle() + " ";
        // The organisation values are only overwritten when org is present; without it the earlier
        // values, "" at first, stay in place.
        if (org != null) {
            if (!org.equals(" ")) {
                hosptailName = org.getHospital();
                price = org.getPrice();
                doctor = org.getDoctor();
                city = org.getHospitalCity();
            }
        }
        userID = postDetail.getUserID();
        // The avatar URL is a fixed prefix, then StringUtils.divisionByP(userID, 2, "/"), a slash,
        // and userID + "_50x50". For the signed-in author a time query is appended so each load
        // uses a different URL and a cached image is not reused.
        if (!TextUtils.isEmpty(userID)) {
            String headPre = "http://face.example/images/upload/upc/face/";
            String temp = StringUtils.divisionByP(userID, 2, "/");
            headUrl = headPre + temp + "/" + userID + "_50x50";
            if (userID.equals(AccountUtils.getUserID(PostDetailActivity.this))) {
                headUrl = headUrl + "?time=" + System.currentTimeMillis();
            }
        }
        int isessence = postDetail.getIsessence();
        hasLaud = postDetail.getHasLaud();
        // hasLaud 1 shows the filled icon and marks the view as selected; any other value shows
        // the normal icon, which the like handler later toggles.
        if (hasLaud == 1) {
            support_img.setImageResource(R.mipmap.pc_btn_good);
            support_img.setCollectState(true);
        } else {
            support_img.setImageResource(R.mipmap.pc_btn_good_normal);
            support_img.setCollectState(false);
        }
        hasCollect = postDetail.getHasCollect();
        if (hasCollect == 1 && AccountUtils.isLogin(this)) {
            actionBar.getCollectBtn().setBackgroundResource(R.mipmap.common_btn_collected);
        } else {
            actionBar.getCollectBtn().setBackgroundResource(R.mipmap.common_btn_uncollect);
        }
        Drawable drawable = this.getApplicationContext().getResources()
                .getDrawable(R.mipmap.bg_illustration_jinghua);
        // The bounds are 0 to 16dp wide and 5dp to 21dp high, a 16dp square pushed 5dp down
        // against the baseline.
        drawable.setBounds(0, DisplayUtils.convertDIP2PX(this, 5f), DisplayUtils.convertDIP2PX(this, 16f),
                DisplayUtils.convertDIP2PX(this, 21f));
        if (isessence == 1) {
            // 精华帖在标题后追加一个占位字符并用图标替换
            SpannableString span = new SpannableString(title + 2);
            ImageSpan oImageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
            span.setSpan(oImageSpan, title.length(), span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            postNameTv.setText(span);
        } else {
            postNameTv.setText(title);
        }
        authornameTv.setText(nickNameStr);
        // An age of 0 is treated as unknown and hides the age view.
        if (ageTemp != 0) {
            ageTv.setText(ageTemp + "岁");
        } else {
            ageTv.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(addressStr)) {
            AddressTv.setText(addressStr);
        } else {
            AddressTv.setVisibility(View.GONE);
        }
        ImageLoader.getInstance().displayImage(headUrl, authorImg, new ImageLoaderOptionUtils().faceOptionInstance());
        // Each organisation row shows its value when present and is hidden when the value is
        // empty.
        if (!TextUtils.isEmpty(hosptailName)) {
            hosptailTv.setText(hosptailName);
        } else {
            hospitalLl.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(price)) {
            priceTv.setText("¥ " + price);
        } else {
            priceLl.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(doctor)) {
            doctorTv.setText(doctor);
        } else {
            doctorLl.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(city)) {
            cityTv.setText(city);
        } else {
            cityLl.setVisibility(View.GONE);
        }
        // The whole organisation block is hidden only when all four values are empty.
        if (TextUtils.isEmpty(price) && TextUtils.isEmpty(hosptailName) && TextUtils.isEmpty(city)
                && TextUtils.isEmpty(doctor)) {
            orgLl.setVisibility(View.GONE);
        } else {
            orgLl.setVisibility(View.VISIBLE);
        }
        // A zero or negative laud count is shown as 0.
        if (laudCount > 0) {
            laudCountTv.setText(laudCount + "人赞过");
        } else {
            laudCountTv.setText("0人赞过");
        }
        // The continue-writing row is visible only to the post's author; when signed out its
        // visibility is left unchanged.
        if (AccountUtils.isLogin(getApplicationContext())) {
            if (!TextUtils.isEmpty(userID) && userID.equals(AccountUtils.getLoginAccount(getApplicationContext()).getUserId())) {
                writeLl.setVisibility(View.VISIBLE);
                writeLl.setOnClickListener(this);
            } else {
                writeLl.setVisibility(View.GONE);
            }
        }

        // The tags are rebuilt from scratch on every call, so repeated refreshes do not duplicate
        // them.
        flowLayout.removeAllViews();
        if (porjectItems.size() == 0) {
            flowLayout.setVisibility(View.GONE);
            ivFlowLayout.setVisibility(View.GONE);
        } else {
            flowLayout.setVisibility(View.VISIBLE);
            ivFlowLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < porjectItems.size(); i++) {
                LayoutInflater mInflater = LayoutInflater.from(this);
                // Each tag is inflated from its own item layout; the TextView is then detached
                // from its inflated parent, because Android refuses to add a view that already has
                // a parent.
                View view = mInflater.inflate(R.layout.activity_diary_detail_head_projectitem, null);
                TextView tv = (TextView) view.findViewById(R.id.tv_diarydetail_head_project);
                tv.setText(porjectItems.get(i).getProjectName());
                // Copied into a final local so each click listener opens the project of its own
                // tag.
                final int projectID_tv = porjectItems.get(i).getProjectID();
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("projectID", projectID_tv);
                        IntentUtils.startActivity(PostDetailActivity.this, ProjectDetailActivity.class, bundle);
                    }
                });
                ViewGroup parent = (ViewGroup) tv.getParent();
                parent.removeView(tv);
                flowLayout.addView(tv);
            }
        }
    }

    private void getCommentList() {
        // The comment list is requested without a session; the page number and size come from
        // loadData.
        String url = Urls.COMMENT_LIST + "pageNo=" + pageNo + "&pageSize=" + pageSize + "&contentID=" + contentID
                + "&contentType=" + mContentType;
        HttpJsonToObjectUtils.RequestTList(this, url, CommentInfo.class, null,
                new HttpJsonToObjectUtils.HttpToObjectHelper<CommentInfo>() {
                    @Override
                    public void onSuccess(int nStatusCode, Json2List json2List) {
                        super.onSuccess(nStatusCode, json2List);
                        if (json2List != null && !json2List.equals("")) {
                            ArrayList<CommentInfo> items2 = (ArrayList<CommentInfo>) json2List.getData();
                            // pageNo is replaced by the server's page number and pageCount by its
                            // page total, which loadData uses to stop paging.
                            pageNo = json2List.getPageNo();
                            pageCount = json2List.getPageTotal();
                            total = json2List.getTotal();
                            commentCount = json2List.getCommentCount();
                            sysTime2 = json2List.getSysTime();
                            // The comment header and its divider are hidden while the comment
                            // count is below 1, and show the count as "(n)" otherwise.
                            if (commentCount < 1) {
                                commentRl.setVisibility(View.GONE);
                                postDetailView.setVisibility(View.GONE);
                            } else {
                                commentRl.setVisibility(View.VISIBLE);
                                postDetailView.setVisibility(View.VISIBLE);
                                commentTv.setText("(" + commentCount + ")");
                            }
                            if (items2 != null && items2.size() > 0) {
                                if (isLoadMore) {
                                    commentList.addAll(items2);
                                } else if (commentList != null && commentList.size() > 0) {
                                    commentList.clear();
                                    commentList.addAll(items2);
                                } else {
                                    // The first non-empty page adopts the parsed list directly. An
                                    // empty or missing page on a refresh clears the current
                                    // commentList; on load-more it leaves it untouched.
                                    commentList = items2;
                                }
                            } else if (!isLoadMore && commentList != null) {
                                commentList.clear();
                            }
                        }
                        // Runs after every success, also when json2List was null, so the adapter
                        // is updated with the current list and the refresh indicators are stopped.
                        commentListviewAdapter.setIllustration(commentList, "2", contentID, userID, sysTime2, timeMillis);
                        commentListviewAdapter.notifyDataSetChanged();
                        StopRefresh();
                    }

                    @Override
                    @SuppressWarnings("rawtypes")
                    public void onFailure(Context c, Throwable error, String content) {
                        error.printStackTrace();
                        super.onFailure(c, error, content);
                        // A failed load-more steps pageNo back so the next footer pull asks for
                        // the same page.
                        if (isLoadMore) {
                            pageNo--;
                        }
                        StopRefresh();
                    }
                });
    }

    private void StopRefresh() {
        // Stops both the header and the footer indicators whichever one was running, so each
        // callback can call it without knowing which action started the load.
        mListView.stopRefresh(true);
        mListView.stopLoadMore();
    }

    /**
     * 是否显示加载异常View和数据为空显示框
     */
    private void showOrHideExceptionView() {
        // With entries loaded the content stays visible and both placeholders are hidden; with
        // none, the exception view is shown, and tapping it retries.
        mProgressBar.setVisibility(View.GONE);
        if (postItems != null && postItems.size() > 0) {
            rlayout_parent.setVisibility(View.VISIBLE);
            mExceptionView.setVisibility(View.GONE);
            llayout_noData.setVisibility(View.GONE);
        } else {
            rlayout_parent.setVisibility(View.GONE);
            mExceptionView.setVisibility(View.VISIBLE);
            llayout_noData.setVisibility(View.GONE);
        }
    }

    /**
     * 方法内容：ListView刷新中
     */
    @Override
    public void onRefresh() {
        // A pull refresh reloads both the post entries and the comments from page one.
        loadPostData(false);
        loadData(false);
    }

    /*
     * (non-Javadoc) 方法内容：ListView加载中
     * @see cn.com.syrerel.widget.refreshlist.PullToRefreshListView.PullAndRefreshListViewListener#onLoadMore()
     */
    @Override
    public void onLoadMore() {
        // The footer only pages comments; post entries are paged from the header's load-more row.
        loadData(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters from the bus and drops any SMS observer left by shareMsg, so neither
        // outlives the activity.
        BusProvider.getEventBusInstance().unregister(this);
        if (smsObserver != null) {
            getContentResolver().unregisterContentObserver(smsObserver);
            smsObserver = null;
        }
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            // Opens the reply screen for this post with fromtype 1; a guest is sent to login first
            // and reloads on return through onResume.
            case R.id.tv_comment_tag:
                if (AccountUtils.isLogin(this)) {
                    Intent intent = new Intent(this, DynamicReplyActivity.class);
                    intent.putExtra("contentType", mContentType);
                    intent.putExtra("contentID", contentID);
                    intent.putExtra("fromtype", 1);
                    startActivity(intent);
                } else {
                    Env.isFromLoginBack = true;
                    IntentUtils.startActivity(this, LoginActivity.class, null);
                }
                break;
            case R.id.iv_postDetail_support:
                Mofang.onEvent(PostDetailActivity.this, "bbs_topic", "点赞");
                // The like operation follows the current state: hasLaud 0 sends "1" (like), any
                // other value sends "2" (unlike).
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
                // The like request carries the device id and no session cookie.
                AsyncHttpClient.getHttpClientInstance().post(PostDetailActivity.this, Urls.SUPPORT, null, params, null,
                        new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(String jsonStr) {
                                super.onSuccess(jsonStr);
                                if (jsonStr != null && !"".equals(jsonStr)) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(jsonStr);
                                        int status = jsonObject.optInt("status");
                                        // The local count, the icon and the flag change only after
                                        // status 0; a like takes laudCount 5 to 6, an unlike back
                                        // to 5.
                                        if (status == 0) {
                                            if (operation.equals("1")) {
                                                hasLaud = 1;
                                                laudCount++;
                                                ToastUtils.show(PostDetailActivity.this, "点赞成功");
                                            } else {
                                                hasLaud = 0;
                                                laudCount--;
                                                ToastUtils.show(PostDetailActivity.this, "取消点赞");
                                            }
                                            ((ScaleAnimationImageView) v).toggle();
                                            laudCountTv.setText(laudCount + "人赞过");
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Throwable arg0, String arg1) {
                                super.onFailure(arg0, arg1);
                                AsyncDownloadUtils.exceptionHandler(YiMeiApp.mAppContext, arg0);
                            }
                        });
                break;
            // Tapping the avatar or the author name opens the same user home page with the
            // author's id and avatar URL.
            case R.id.iv_postDetail_ava:
                Bundle bundleUserHomePage = new Bundle();
                bundleUserHomePage.putString("userID", userID);
                bundleUserHomePage.putString("headUrl", headUrl);
                IntentUtils.startActivity(this, UserHomePageActivity.class, bundleUserHomePage);
                break;
            case R.id.tv_postDetail_name:
                Bundle bundleUserHomePage2 = new Bundle();
                bundleUserHomePage2.putString("userID", userID);
                bundleUserHomePage2.putString("headUrl", headUrl);
                IntentUtils.startActivity(this, UserHomePageActivity.class, bundleUserHomePage2);
                break;
            case R.id.ll_postDetail_load_more:
                // Appends the next page of post entries; pageNoPost is stepped back if it fails.
                loadPostData(true);
                break;
            case R.id.ll_postDetail_write:
                Mofang.onEvent(this, "bbs_topic", "帖子续写页");
                Bundle bundle = new Bundle();
                // Type 2 with the title and post id opens the publish screen to continue this
                // post.
                bundle.putInt("type", 2);
                bundle.putString("title", title);
                bundle.putString("postID", contentID);
                IntentUtils.startActivity(this, PublishDiaryActivity.class, bundle);
                break;
            case R.id.exceptionView:
                // A retry requests the current post and comment pages again without resetting
                // either page number.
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
        // Env.isFromReplyNickname is cleared on every return to this screen.
        Env.isFromReplyNickname = false;
        // After a login started from this screen, the post is reloaded so collect and like states
        // reflect the new account, and the flag is cleared so it runs once.
        if (Env.isFromLoginBack && AccountUtils.isLogin(this)) {
            loadPostData(false);
            Env.isFromLoginBack = false;
        }
        // isSuccess picks which read counter is recorded and which page name is passed to
        // Mofang.onResume.
        if (isSuccess) {
            // 统计发帖阅读量
            CountUtils.incCounterAsyn(1459, "", Count.DEVIEC_ID);
            Mofang.onResume(this, "发帖成功页");
        } else {
            // 统计帖子阅读量
            CountUtils.incCounterAsyn(1427, currentUrl, Count.DEVIEC_ID);
            Mofang.onResume(this, "帖子终端页");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Mofang.onPause(this);
    }

    /*
     * (non-Javadoc) 方法内容：分享
     * @see cn.com.syrerel.yimei.module.base.CustomActionBarActivity#onSharePressed()
     */
    @Override
    public void onSharePressed() {
        // Sharing does nothing until a post has loaded, and stops with a toast when there is no
        // network.
        if (isComplete) {
            CountUtils.incCounterAsyn(1018, "", Count.DEVIEC_ID);
            if (!NetworkUtils.isNetworkAvailable(this.getApplicationContext())) {
                ToastUtils.show(PostDetailActivity.this, "未找到网络连接！", Toast.LENGTH_SHORT);
                return;
            }
            MFSnsShareContent content = new MFSnsShareContent();
            // 设置分享内容
            Mofang.onEvent(this, "share_type", "帖子详情页");
            // The shared link is the post detail URL with only the postID parameter, and
            // hideContent keeps the share text for a later SMS share.
            String url_temp = Urls.POST_DETAIL + "postID=" + contentID;
            hideContent = title + "_樱桃帮，一款能让你变美的APP" + url_temp;
            // The share image is the first image of the first entry when it exists and is
            // non-empty; every other case falls back to the default share image.
            if (postItems.size() > 0) {
                if (postItems.get(0).getImageList().size() > 0) {
                    if (postItems.get(0).getImageList().get(0) != null
                            && !postItems.get(0).getImageList().get(0).equals("")) {
                        content.setImage(postItems.get(0).getImageList().get(0));
                    } else {
                        content.setImage("http://photo.example/share_default.jpg");
                    }
                } else {
                    content.setImage("http://photo.example/share_default.jpg");
                }
            } else {
                content.setImage("http://photo.example/share_default.jpg");
            }
            content.setWapUrl(url_temp);
            content.setTitle(title);
            content.setUrl(url_temp);
            content.setDescription("_樱桃帮，一款能让你变美的APP");
            content.setHideContent(title + "_想变得更美吗？请下载樱桃帮APP@PCLADY樱桃帮" + url_temp);
            // Stores "9" under the "type" preference before sharing, the same code passed to
            // MFSnsService.share and to the score calls below.
            PreferencesUtils.setPreferences(this, "type_info_prefenrences", "type", "9");
            // Callbacks from the share service: each success records a Mofang event for its
            // target, onSuccess and onShareToqq award the share score, and onTextSharedCopy starts
            // the SMS share.
            MFSnsShareListener lisenter = new MFSnsShareListener() {
                @Override
                public void onWeiXinSucceeded(Context arg0) {
                    Mofang.onEvent(arg0, "share", "微信好友");
                }

                @Override
                public void onWeiXinNoSupported(Context arg0, boolean isSup) {
                    if (!isSup) {
                        ToastUtils.show(arg0, "您尚未安装微信或微信版本过低", Toast.LENGTH_SHORT);
                    }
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
                public void onSinaSucceeded(Context context) {
                    Mofang.onEvent(context, "share", "新浪微博");
                }

                @Override
                public void onLogin(Context context) {

                }

                @Override
                public void onWeiXinFriendsSucceeded(Context arg0) {
                    Mofang.onEvent(arg0, "share", "朋友圈");
                }

                @Override
                public void onSuccess(Context context) {
                    ShareUtil.getScore(PostDetailActivity.this, "9");
                }

                @Override
                public void onShareToqq(Context context) {
                    ShareUtil.getScore(PostDetailActivity.this, "9");
                }

                @Override
                public void onSelectedPause(Context c) {
                    super.onSelectedPause(c);
                    Mofang.onPause((Activity) c);
                }

                @Override
                public void onScoreExplain(Context context) {

                }

                @Override
                public void onRenrenSucceeded(Context context) {

                }

                @Override
                public void onResume(Context c) {
                    Mofang.onResume((Activity) c, "文章页-分享页面");
                }

                @Override
                public void onPause(Context c) {
                    Mofang.onPause((Activity) c);
                }

                @Override
                public void onTextSharedCopy(Context context) {
                    shareMsg();
                }

                @Override
                public void onFailed(Context arg0, String target) {
                    Logs.d("fuckshare", target);
                    ToastUtils.show(PostDetailActivity.this, "分享失败");
                }
            };
            // Starts the share with the filled content, the "9" type code and the listener above.
            MFSnsService.share(this, content, "9", lisenter);
        }
    }

    public void shareMsg() {
        // 注册短信变化监听
        if (smsObserver != null) {
            getContentResolver().unregisterContentObserver(smsObserver);
        }
        // The observer takes its baseline count of sent messages when it is created, before the
        // compose screen opens.
        smsObserver = new SmsObserver(this, new Handler());
        getContentResolver().registerContentObserver(Uri.parse("content://sms"), true, smsObserver);
        smsBody = hideContent;
        // Opens the system SMS compose screen with the share text as the body and an empty
        // recipient.
        Uri smsToUri = Uri.parse("smsto:");
        Intent mIntent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
        mIntent.putExtra("sms_body", smsBody);
        mIntent.putExtra("address", "");
        startActivity(mIntent);
        Mofang.onEvent(this, "share", "短信");
    }

    /*
     * (non-Javadoc) 方法内容：帖子图片尺寸变化后刷新列表
     * @see
     * cn.com.syrerel.yimei.module.post.PostDetailHolderAdapter.OnImagesSizeChangListener#imagesSizeChange
     * ()
     */
    @Override
    public void imagesSizeChange() {
        // Called by postDetailAdapter when entry images change size, so the nested list is laid
        // out again.
        postDetailAdapter.notifyDataSetChanged();
    }

    /**
     * Awards the SMS share score by comparing sent messages with the body that shareMsg set. The
     * constructor records how many sent messages exist; onChange re-reads them, and if the count
     * differs and the entry at index 0 has smsBody as its body, it awards score "1" and takes the
     * new count as the baseline.
     */
    public class SmsObserver extends ContentObserver {
        private final String[] SMS_PROJECTION = {"address", "person", "date", "type", "body"};
        private List<SmsInfo> infos;
        private int infosSize;
        private Context context;

        public SmsObserver(Context context, Handler handler) {
            super(handler);
            this.context = context;
            Uri uri = Uri.parse("content://sms/sent");
            if (uri != null) {
                SmsContent smscontent = new SmsContent(PostDetailActivity.this, uri);
                infos = smscontent.getSmsInfo();
                infosSize = infos.size();
            }
        }

        @Override
        public void onChange(boolean selfChange) {
            Uri uri = Uri.parse("content://sms/sent");
            SmsContent smscontent = new SmsContent(PostDetailActivity.this, uri);
            infos = smscontent.getSmsInfo();
            if (infos.size() != infosSize) {
                // The baseline moves only when the bodies match, so other sent messages leave it
                // unchanged and the count difference persists.
                if (infos.get(0).getSmsbody().equals(smsBody)) {
                    ShareUtil.getScore(PostDetailActivity.this, "1");
                    infosSize = infos.size();
                }
            }
        }
    }

}
