/*
 * Shows one user's home page: a header with nickname, signature, city, share count, identity
 * badges and avatar, above a paged pull-to-refresh list of that user's shared items. onCreate
 * reads the user ID from the launching intent, builds the avatar URL and picks the title by
 * whether the logged-in viewer owns the page. Pull-down and pull-up callbacks go through loadData,
 * which sets pageNo and calls getData(RequestType). getData(RequestType) fetches one page, stores
 * the paging state, posts the header data to the handler and merges the items into the list the
 * adapter shows. On failure an exception view appears, and tapping it reloads from page one.
 */
package cn.com.syrerel.yimei.module.infocenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.syrerel.common.okhttp.HttpManager;
import cn.com.syrerel.widget.CustomActionBar;
import cn.com.syrerel.widget.refreshlist.PullToRefreshListView;
import cn.com.syrerel.yimei.R;
import cn.com.syrerel.yimei.YiMeiApp;
import cn.com.syrerel.yimei.config.Count;
import cn.com.syrerel.yimei.config.Env;
import cn.com.syrerel.yimei.config.Urls;
import cn.com.syrerel.yimei.json.HttpToObjectUtil;
import cn.com.syrerel.yimei.json.okhttp.OkHttpJsonToObjectUtils;
import cn.com.syrerel.yimei.model.UserHomePageList;
import cn.com.syrerel.yimei.module.base.CustomActionBarActivity;
import cn.com.syrerel.yimei.utils.AccountUtils;
import cn.com.syrerel.yimei.utils.CountUtils;
import cn.com.syrerel.yimei.utils.GetPageTotalUtils;
import cn.com.syrerel.yimei.utils.ImageLoaderOptionUtils;
import cn.com.syrerel.yimei.utils.TextUtils;
import cn.com.syrerel.yimei.view.cropphoto.CircularImage;

import com.android.common.framework.http.client.CacheParams;
import com.android.common.framework.http.client.RequestParams;
import com.android.common.util.DisplayUtils;
import com.android.common.util.NetworkUtils;
import com.android.common.util.StringUtils;
import com.velrelin.android.basic.Mofang;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserHomePageActivity extends CustomActionBarActivity {
    private LinearLayout ll_userHomePageException;
    private ProgressBar pb_userHomePage;
    private PullToRefreshListView pl_userHomePage;
    private UserHomePageAdapter adapter;
    private UserHomePageList userHomePageList;
    /**
     * The same list object is handed to the adapter, so a refresh clears and refills it in place
     * and a load-more appends to it; the adapter only redraws after notifyDataSetChanged.
     */
    private List<UserHomePageList.UserHomePage> userHomePages = new ArrayList<UserHomePageList.UserHomePage>();
    /**
     * Stays 0 until a response arrives; loadData treats any value below 1 as "page total not yet
     * known" and requests the page anyway.
     */
    private int pageCount = 0;
    /**
     * Sent as the pageSize query parameter and also used as the divisor when the page total is
     * computed from the server's total.
     */
    private int pageSize = 10;
    /**
     * Reset to 1 for a refresh, increased by loadData for a load-more, replaced by the server's
     * page number on success, and decreased again when a load-more request fails.
     */
    private int pageNo;
    private int total;
    /**
     * Holds the mode of the latest loadData call; the response callbacks read it when they run to
     * choose between appending and replacing the items.
     */
    private boolean isLoadMore = false;
    /**
     * Built once in onCreate and passed to the adapter and to the avatar view.
     */
    private String headUrl;
    private long timeMillis = 0;
    private LinearLayout ll_noData;
    private ImageView iv_noData;
    private TextView tv_tip;
    private CircularImage iv_avatar;
    private View headerView;
    private TextView tv_nickName;
    private TextView tv_signature;
    private ImageView iv_divider;
    private TextView tv_city;
    private TextView tv_shareCount;
    private LinearLayout llayout_identity;
    private String userID;
    /**
     * Badge image URLs from the latest response, passed to the adapter along with the items.
     */
    private String[] userTypeImage;

    /**
     * 异步更新View
     */
    private Handler handler = new Handler() {
        // Runs on the looper of the thread that created the handler, here the main thread during
        // activity construction, so the header views are updated there. Message 291 is the only
        // kind handled and must carry a UserHomePageList, as getData(RequestType) sends.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 291:
                    UserHomePageList userHomePageList = (UserHomePageList) msg.obj;
                    if (TextUtils.isEmpty(userHomePageList.getNickName())) {
                        tv_nickName.setVisibility(View.GONE);
                    } else {
                        tv_nickName.setVisibility(View.VISIBLE);
                        tv_nickName.setText(userHomePageList.getNickName());
                    }
                    // Each header field is hidden when it has no content, so an empty nickname,
                    // city or signature leaves no blank line.
                    int shareCount = userHomePageList.getShareCount();
                    String city = userHomePageList.getCity().trim();
                    if (shareCount <= 0) {
                        tv_shareCount.setVisibility(View.GONE);
                        iv_divider.setVisibility(View.GONE);
                    } else {
                        tv_shareCount.setVisibility(View.VISIBLE);
                        tv_shareCount.setText("分享 "+shareCount);
                    }
                    if (TextUtils.isEmpty(city)) {
                        tv_city.setVisibility(View.GONE);
                        iv_divider.setVisibility(View.GONE);
                    } else {
                        tv_city.setVisibility(View.VISIBLE);
                        tv_city.setText(city);
                    }

                    if (TextUtils.isEmpty(userHomePageList.getSignature())) {
                        tv_signature.setVisibility(View.GONE);
                    } else {
                        tv_signature.setVisibility(View.VISIBLE);
                        tv_signature.setText(userHomePageList.getSignature());
                    }


                    // The divider sits between share count and city, so it shows only when both
                    // do; this check runs last and overrides the hides above. For example,
                    // shareCount 3 with city "" hides it, and shareCount 3 with a non-empty city
                    // shows it.
                    if (shareCount > 0 && !TextUtils.isEmpty(city)) {
                        iv_divider.setVisibility(View.VISIBLE);
                    } else {
                        iv_divider.setVisibility(View.GONE);
                    }
                    String[] userTypeImage = userHomePageList.getUserTypeImage();
                    if (userTypeImage != null && userTypeImage.length > 0) {
                        // Old badges are cleared first so that repeated refreshes do not stack
                        // duplicate icons.
                        llayout_identity.removeAllViews();
                        for (int i = 0; i < userTypeImage.length; i++) {
                            Log.i("test","userTypeImage==>"+userTypeImage[i]);
                            ImageView iv_userIdentity = new ImageView(UserHomePageActivity.this);
                            // Each badge is a fixed 29 by 13 dp image with 2 dp of space on its
                            // right, vertically centred, loaded from its URL.
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            params.gravity = Gravity.CENTER_VERTICAL;
                            params.rightMargin = DisplayUtils.convertDIP2PX(UserHomePageActivity.this, 2);
                            params.width= DisplayUtils.convertDIP2PX(UserHomePageActivity.this, 29);
                            params.height =  DisplayUtils.convertDIP2PX(UserHomePageActivity.this, 13);
                            iv_userIdentity.setLayoutParams(params);
                            llayout_identity.addView(iv_userIdentity);
                            ImageLoader.getInstance().displayImage(userTypeImage[i], iv_userIdentity);
                        }
                    }else {
                        llayout_identity.removeAllViews();
                    }

                    // The avatar uses the face image options, so it is drawn with whatever
                    // placeholder or fallback those options define.
                    ImageLoader.getInstance().displayImage(headUrl, iv_avatar, new ImageLoaderOptionUtils().faceOptionInstance());
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userhomepage);
        actionBar.setColorMode(CustomActionBar.COLORMODE.WHITE);
        actionBar.showLeftButton();
        // With no intent, userID and headUrl stay null and the title is left unset.
        Intent intent = getIntent();
        if (intent != null) {
            userID = intent.getStringExtra("userID");
            timeMillis = System.currentTimeMillis();
            String headPre = "http://images.example/images/upload/upc/face/";
            String temp = StringUtils.divisionByP(userID, 2, "/");
            // The path segment comes from StringUtils.divisionByP applied to the user ID.
            // Appending the current time as a query parameter gives a different URL each time the
            // page opens, so a cache keyed by URL does not reuse an older avatar.
            headUrl = headPre + temp + "/" + userID + "_100x100?time=" + timeMillis;
            // The title reads as the viewer's own page only when someone is logged in and their
            // user ID equals the one from the intent; otherwise the page is shown as another
            // user's.
            if (AccountUtils.isLogin(this)) {
                if (userID.equals(AccountUtils.getLoginAccount(this).getUserId())) {
                    actionBar.getTitleTV().setText("我的主页");
                } else {
                    actionBar.getTitleTV().setText("TA的主页");
                }
            } else {
                actionBar.getTitleTV().setText("TA的主页");
            }
        }

        initView();

        // initView must run before this so that the list, its listener and the header view fields
        // exist before any load begins.
        pl_userHomePage.showHeaderAndRefresh();
    }

    private void initView() {
        pb_userHomePage = (ProgressBar) findViewById(R.id.pb_userHomePage);
        ll_userHomePageException = (LinearLayout) findViewById(R.id.exceptionView);
        // Retrying from the error view always reloads from page one, with the progress bar shown
        // in place of the error view until the callbacks hide it.
        ll_userHomePageException.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pb_userHomePage.setVisibility(View.VISIBLE);
                ll_userHomePageException.setVisibility(View.GONE);
                loadData(false);
            }
        });
        pl_userHomePage = (PullToRefreshListView) findViewById(R.id.pl_userHomePage);
        // The header is inflated here but added to the list only after a successful response, so
        // nothing from it shows before data arrives.
        headerView = getHeaderView();
        /**
         * 设置是否可以上拉加载
         */
        pl_userHomePage.setPullLoadEnable(true);

        /**
         * 设置下拉刷新和上拉加载刷新回调
         */
        pl_userHomePage.setPullAndRefreshListViewListener(listener);

        /**
         * 获取Adapter对象
         */
        adapter = new UserHomePageAdapter(this);
        pl_userHomePage.setAdapter(adapter);
        pl_userHomePage.setTimeTag("UserHomePageActivity");
    }

    private View getHeaderView() {
        // It is inflated without a parent because the list owns it once it is added as a header.
        View view = getLayoutInflater().inflate(R.layout.userhomepage_head, null);
        // 忽略点击事件
        view.setOnClickListener(null);
            // These fields point into the header layout and stay valid for the activity's lifetime
            // because the same header view is reused on every response.
            llayout_identity = (LinearLayout) view.findViewById(R.id.llayout_identity);
            tv_nickName = (TextView) view.findViewById(R.id.tv_nickName);
            tv_signature = (TextView) view.findViewById(R.id.tv_signature);
            iv_divider = (ImageView) view.findViewById(R.id.iv_divider);
            tv_city = (TextView) view.findViewById(R.id.tv_city);
            tv_shareCount = (TextView) view.findViewById(R.id.tv_shareCount);
            ll_noData = (LinearLayout) view.findViewById(R.id.ll_noData);
            iv_noData = (ImageView) view.findViewById(R.id.iv_noData);
            tv_tip = (TextView) view.findViewById(R.id.tv_tip);
            iv_avatar = (CircularImage) view.findViewById(R.id.iv_avatar);

        return view;
    }

    /**
     * 停止刷新
     */
    private void stopRefresh() {
        // Both indicators are stopped no matter which gesture started the request, so neither
        // spinner is left running.
        pl_userHomePage.stopRefresh(true);
        pl_userHomePage.stopLoadMore();
    }

    PullToRefreshListView.PullAndRefreshListViewListener listener = new PullToRefreshListView.PullAndRefreshListViewListener() {
        // Pull-down always reloads page one through loadData(false); pull-up asks for the next
        // page through loadData(true).
        @Override
        public void onRefresh() {
            timeMillis = System.currentTimeMillis();
            if (userHomePages != null && userHomePages.size() > 0) {
                pageNo = 1;
            }
            loadData(false);
        }

        @Override
        public void onLoadMore() {
            loadData(true);
        }
    };

    /**
     * 加载数据
     *
     * @param isLoadMore true 加载下一页信息 false 刷新
     */
    private void loadData(boolean isLoadMore) {
        // For a load-more, pageNo is advanced before deciding whether to fetch. For example, with
        // pageCount 3 and pageNo 3, the next pull makes pageNo 4, which is past the last page, so
        // no request is sent.
        this.isLoadMore = isLoadMore;
        if (this.isLoadMore) {
            pageNo++;

            // A page total below 1 means no response has set it yet, so the footer is hidden and
            // the request still goes out.
            if (pageCount < 1) {
                pl_userHomePage.hideFooterView();
            } else if (pageCount < pageNo && NetworkUtils.isNetworkAvailable(this)) {
                pl_userHomePage.notMoreData();
                // When the total is exactly 1, the "no more data" footer is hidden as well.
                if (total > 0 && total < 2) {
                    pl_userHomePage.hideFooterView();//总数小于2时隐藏底部加载
                }
                return;
            }
            getData(HttpManager.RequestType.FORCE_NETWORK);
        } else {
            // A refresh always restarts at page one, and its response replaces the list instead of
            // appending to it.
            pageNo = 1;
            getData(HttpManager.RequestType.FORCE_NETWORK);
        }

    }

    private String city;
    private int shareCount;
    private String signature;
    private String nickName;

    /**
     * 获取数据
     */
    private void getData() {
        ll_noData.setVisibility(View.GONE);
        RequestParams params = new RequestParams();
        params.put("pageNo", String.valueOf(pageNo));
        params.put("pageSize", String.valueOf(pageSize));
        params.put("userID", userID);
        //缓存设置
        CacheParams cacheParams = new CacheParams(1, 3600, true);
        HttpToObjectUtil.RequestT(this, Urls.GET_USER_HOMEPAGE, UserHomePageList.class, null, params,cacheParams,
                new HttpToObjectUtil.HttpToObjectHelper() {
                    @Override
                    public void onSuccess(int statusCode, Object response) {
                        super.onSuccess(statusCode, response);
                        if (response != null && !"".equals(response)) {

                            userHomePageList = (UserHomePageList) response;
                            total = userHomePageList.getTotal();
                            pageNo = userHomePageList.getPageNo();
                            pageCount = GetPageTotalUtils.getPageTotal(total, pageSize);
                            city = userHomePageList.getCity();
                            shareCount = userHomePageList.getShareCount();
                            signature = userHomePageList.getSignature();
                            nickName = userHomePageList.getNickName();

                            Map<String,String> map = new HashMap<String,String>();
                            map.put("city",city);
                            map.put("shareCount",shareCount+"");
                            map.put("signature",signature);
                            map.put("nickName",nickName);

                            Message msg = Message.obtain();
                            msg.what = 291;
                            msg.obj = map;
                            handler.sendMessage(msg);

                            pl_userHomePage.removeHeaderView(headerView);
                            pl_userHomePage.addHeaderView(headerView);
                            // 没有数据
                            if (pageCount == 0 && NetworkUtils.isNetworkAvailable(UserHomePageActivity.this)) {
                                ll_noData.setVisibility(View.VISIBLE);
                                pl_userHomePage.setPullLoadEnable(false);
                                 if (AccountUtils.isLogin(getApplicationContext())){
                                     if (userID.equals(AccountUtils.getLoginAccount(UserHomePageActivity.this).getUserId())){
                                         tv_tip.setText("你还没有分享内容哦");
                                     }else {
                                         tv_tip.setText("TA还没有分享内容哦");
                                     }
                                 }else {
                                     tv_tip.setText("TA还没有分享内容哦");
                                 }
                                if (Env.screenWidth < 720) {
                                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                                    params.width = DisplayUtils.convertDIP2PX(UserHomePageActivity.this, 110);
                                    params.height = DisplayUtils.convertDIP2PX(UserHomePageActivity.this, 110);
                                    iv_noData.setLayoutParams(params);
                                }
                                ll_userHomePageException.setVisibility(View.GONE);
                                pb_userHomePage.setVisibility(View.GONE);
                                pl_userHomePage.hideFooterView();
                                pl_userHomePage.stopRefresh(true);
                                pl_userHomePage.stopLoadMore();
                            } else {
                                ll_noData.setVisibility(View.GONE);
                                ArrayList<UserHomePageList.UserHomePage> arrayList = userHomePageList.getData();
                                if (arrayList != null) {
                                    if (isLoadMore) {
                                        userHomePages.addAll(arrayList);
                                    } else {
                                        if (userHomePages != null) {
                                            userHomePages.clear();
                                            userHomePages.addAll(arrayList);
                                        } else {
                                            userHomePages.addAll(arrayList);
                                        }
                                    }
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                        pl_userHomePage.setVisibility(View.VISIBLE);
                        pb_userHomePage.setVisibility(View.GONE);
                        ll_userHomePageException.setVisibility(View.GONE);
                        stopRefresh();
                    }

                    @Override
                    public void onFailure(Context context, String content) {
                        super.onFailure(context, content);
                        pl_userHomePage.setVisibility(View.GONE);
                        pb_userHomePage.setVisibility(View.GONE);
                        ll_userHomePageException.setVisibility(View.VISIBLE);
                        stopRefresh();
                    }

                    @Override
                    public void onFailure(Context context, Throwable error, String content) {
                        super.onFailure(context, error, content);
                        pb_userHomePage.setVisibility(View.GONE);
                        showOrHideExceptionView();
                        stopRefresh();
                    }
                });

    }

    /**
     * 获取数据
     */
    private void getData(HttpManager.RequestType requestType) {
        ll_noData.setVisibility(View.GONE);
        // The query carries the current pageNo, pageSize and userID; the request type passed in
        // decides how the request is served.
        StringBuffer url = new StringBuffer();
        url.append(Urls.GET_USER_HOMEPAGE)
                .append("?")
                .append("pageNo").append("=").append(pageNo)
                .append("&")
                .append("pageSize").append("=").append(pageSize)
                .append("&")
                .append("userID").append("=").append(userID);
        OkHttpJsonToObjectUtils.RequestT(this, url.toString(), UserHomePageList.class,requestType ,new OkHttpJsonToObjectUtils.OkHttpCallBack<UserHomePageList>() {

            @Override
            public void onSuccess(UserHomePageList response) {
                super.onSuccess(response);
                // Paging state follows the server: pageNo takes the page the server reports, and
                // pageCount is recomputed from the reported total and the local page size.
                if (response != null && !"".equals(response)) {
                    userHomePageList = response;
                    total = userHomePageList.getTotal();
                    pageNo = userHomePageList.getPageNo();
                    pageCount = GetPageTotalUtils.getPageTotal(total, pageSize);
                    userTypeImage = userHomePageList.getUserTypeImage();

                    // Header fields are filled through the handler, which receives the whole
                    // response object.
                    Message msg = Message.obtain();
                    msg.what = 291;
                    msg.obj = userHomePageList;
                    handler.sendMessage(msg);

                    // Removing the header before adding it keeps exactly one copy in the list
                    // across repeated responses.
                    pl_userHomePage.removeHeaderView(headerView);
                    pl_userHomePage.addHeaderView(headerView);
                    // 没有数据
                    if (pageCount == 0 && NetworkUtils.isNetworkAvailable(UserHomePageActivity.this)) {
                        ll_noData.setVisibility(View.VISIBLE);
                        pl_userHomePage.setPullLoadEnable(false);
                        // The empty-state tip speaks to the viewer directly only when the
                        // logged-in user owns this page.
                        if (AccountUtils.isLogin(getApplicationContext())){
                            if (userID.equals(AccountUtils.getLoginAccount(UserHomePageActivity.this).getUserId())){
                                tv_tip.setText("你还没有分享内容哦");
                            }else {
                                tv_tip.setText("TA还没有分享内容哦");
                            }
                        }else {
                            tv_tip.setText("TA还没有分享内容哦");
                        }
                        // On screens narrower than 720 in Env.screenWidth units, the empty-state
                        // image is fixed at 110 by 110 dp.
                        if (Env.screenWidth < 720) {
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                            params.width = DisplayUtils.convertDIP2PX(UserHomePageActivity.this, 110);
                            params.height = DisplayUtils.convertDIP2PX(UserHomePageActivity.this, 110);
                            iv_noData.setLayoutParams(params);
                        }
                        ll_userHomePageException.setVisibility(View.GONE);
                        pb_userHomePage.setVisibility(View.GONE);
                        pl_userHomePage.hideFooterView();
                        pl_userHomePage.stopRefresh(true);
                        pl_userHomePage.stopLoadMore();
                    } else {
                        ll_noData.setVisibility(View.GONE);
                        ArrayList<UserHomePageList.UserHomePage> arrayList = userHomePageList.getData();
                        if (arrayList != null) {
                            // The field is read when the response arrives, so it reflects the most
                            // recent loadData call: load-more appends and refresh replaces. A null
                            // item list leaves the current items and the adapter untouched.
                            if (isLoadMore) {
                                userHomePages.addAll(arrayList);
                            } else {
                                if (userHomePages != null) {
                                    userHomePages.clear();
                                    userHomePages.addAll(arrayList);
                                } else {
                                    userHomePages.addAll(arrayList);
                                }
                            }
                            // The adapter gets the shared list plus the server time, avatar URL
                            // and badges from this response, then redraws.
                            adapter.setUserHomePageLists(userHomePages, userHomePageList.getSysTime(),
                                    headUrl, userTypeImage);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                // Whatever the branch above, a success ends with the list visible and both the
                // progress bar and the error view hidden.
                pl_userHomePage.setVisibility(View.VISIBLE);
                pb_userHomePage.setVisibility(View.GONE);
                ll_userHomePageException.setVisibility(View.GONE);
                stopRefresh();
            }

            @Override
            public void onFailure(String content) {
                super.onFailure(content);
                // Undoing the increment from loadData means a later pull-up asks for the same page
                // again instead of skipping it.
                if (isLoadMore) {
                    pageNo--;
                }
                // This failure always replaces the list with the error view, even when items were
                // already loaded.
                pl_userHomePage.setVisibility(View.GONE);
                pb_userHomePage.setVisibility(View.GONE);
                ll_userHomePageException.setVisibility(View.VISIBLE);
                stopRefresh();
            }

            @Override
            public void onFailure(Context context, Throwable error) {
                super.onFailure(context, error);
                // This pageNo rollback mirrors the one in the other failure callback.
                if (isLoadMore) {
                    pageNo--;
                }
                // Unlike the other failure callback, this one keeps the list visible when items
                // are already loaded and shows the error view only for an empty list.
                pb_userHomePage.setVisibility(View.GONE);
                showOrHideExceptionView();
                stopRefresh();
            }
        });

    }


    /**
     * 是否显示异常页面
     */
    private void showOrHideExceptionView() {
        // Items already on screen keep the list visible, so a failed refresh or load-more does not
        // hide them.
        if (userHomePages != null && userHomePages.size() > 0) {
            pl_userHomePage.setVisibility(View.VISIBLE);
            ll_userHomePageException.setVisibility(View.GONE);
        } else {
            pl_userHomePage.setVisibility(View.GONE);
            ll_userHomePageException.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A counter increment is sent asynchronously on every resume, whether or not the network
        // is available.
        CountUtils.incCounterAsyn(1436, "", Count.DEVIEC_ID);
        // With a network available, the footer is hidden and the list redrawn each time the page
        // returns to the foreground.
        if (NetworkUtils.isNetworkAvailable(YiMeiApp.mAppContext)) {
            pl_userHomePage.hideFooterView();
            adapter.notifyDataSetChanged();
        }
        // Reports the resume with the activity's simple class name, paired with the pause call in
        // onPause.
        Mofang.onResume(this, getClass().getSimpleName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        Mofang.onPause(this);
    }

}
