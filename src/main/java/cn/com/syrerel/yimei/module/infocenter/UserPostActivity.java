/*
 * Shows the signed-in user's own posts in a pull-to-refresh list, loading them page by page from
 * the server and switching between the list, a spinner, an error view and an empty view. Refresh
 * and load-more both go through loadData, which sets pageNo and the isLoadMore field, and then
 * through getData, whose callbacks read that field to decide whether to replace or extend
 * userPosts. userPosts is the same list the adapter displays. Each response overwrites pageNo,
 * total and pageCount, and the next load-more uses them to decide whether to ask the server at
 * all. onResume reloads the first page every time the screen returns.
 */
package cn.com.syrerel.yimei.module.infocenter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.syrerel.widget.CustomActionBar;
import cn.com.syrerel.widget.refreshlist.PullToRefreshListView;
import cn.com.syrerel.yimei.R;
import cn.com.syrerel.yimei.YiMeiApp;
import cn.com.syrerel.yimei.config.Config;
import cn.com.syrerel.yimei.config.Count;
import cn.com.syrerel.yimei.config.Urls;
import cn.com.syrerel.yimei.json.HttpToObjectUtil;
import cn.com.syrerel.yimei.model.UserPostList;
import cn.com.syrerel.yimei.module.base.CustomActionBarActivity;
import cn.com.syrerel.yimei.module.diary.PublishDiaryActivity;
import cn.com.syrerel.yimei.module.post.PostsActivity;
import cn.com.syrerel.yimei.utils.AccountUtils;
import cn.com.syrerel.yimei.utils.CountUtils;
import cn.com.syrerel.yimei.utils.GetPageTotalUtils;

import com.android.common.framework.http.client.RequestParams;
import com.android.common.util.IntentUtils;
import com.android.common.util.NetworkUtils;
import com.velrelin.android.basic.Mofang;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的帖子Activity
 */
public class UserPostActivity extends CustomActionBarActivity {
    private PullToRefreshListView pl_userPost;  //下拉刷新ListView
    private UserPostAdapter adapter;    //自定义Adapter
    private UserPostList userPostList;
    /**
     * Handed to the adapter by reference through setUserPosts, so clearing or adding here changes
     * what the list shows after notifyDataSetChanged.
     */
    private List<UserPostList.UserPost> userPosts = new ArrayList<>();
    /**
     * 1-based page index. It is incremented before a load-more request, replaced by the page
     * number of each successful response, and decremented when a load-more fails with an error.
     */
    private int pageNo; //当前页
    private int total;  //总数量
    private List<String> contentIDs;
    private TextView tv_cancel; //取消
    private TextView tv_delete; //删除
    private TextView tv_confirmDelete;  //确认删除
    private PopupWindow delete_pw;
    private PopupWindow confirmDelete_pw;
    private LinearLayout ll_delete;  //删除
    private LinearLayout ll_confirmDelete;  //确认删除
    /**
     * Passed once to the adapter constructor by value, so later changes here do not reach the
     * adapter.
     */
    private boolean isCancel = false; //编辑状态
    private String sysTime; //服务器当前时间
    private ProgressBar pb_userPost;
    /**
     * Computed in onSuccess from total and pageSize. While it is below 1, a load-more only hides
     * the footer and still sends the request.
     */
    private int pageCount = 0;  //总页数
    private int pageSize = 10;
    private LinearLayout ll_userPostException; //网络加载异常视图
    private LinearLayout ll_noData;  //无数据视图
    private TextView tv_publishPost; //去发布

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userpost);
        actionBar.setColorMode(CustomActionBar.COLORMODE.WHITE);
        actionBar.getTitleTV().setText("我的帖子");
        actionBar.showLeftButton();
        actionBar.getCollectBtn().setBackgroundResource(R.mipmap.icon_add);
        actionBar.showCollectButton();
        actionBar.getCollectBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records the tap before opening the publish screen. Type 2 is the same value that
                // the item click and the empty-view link pass.
                CountUtils.incCounterAsyn(1439, "", Count.DEVIEC_ID);
                Bundle bundle = new Bundle();
                bundle.putInt("type", 2);
                IntentUtils.startActivity(UserPostActivity.this, PublishDiaryActivity.class, bundle);
            }
        });
        initView();
    }

    /**
     * Installs the same item-click handling that initView already sets up.
     */
    private void handlePostItemCLickListener() {
        pl_userPost.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                bundle.putString("contentID", userPosts.get(position - 2).getContentID());
                bundle.putInt("type", 2);
                IntentUtils.startActivity(UserPostActivity.this, PostsActivity.class, bundle);
            }
        });
    }

    private void initView() {
        ll_userPostException = (LinearLayout) findViewById(R.id.exceptionView);
        // Tapping the error view retries from page 1, with the spinner shown in its place while
        // the request runs.
        ll_userPostException.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pb_userPost.setVisibility(View.VISIBLE);
                ll_userPostException.setVisibility(View.GONE);
                loadData(false);
            }
        });
        pb_userPost = (ProgressBar) findViewById(R.id.pb_userPost);
        ll_noData = (LinearLayout) findViewById(R.id.ll_noData);
        tv_publishPost = (TextView) findViewById(R.id.tv_publishPost);
        pl_userPost = (PullToRefreshListView) findViewById(R.id.pl_userPost);
        pl_userPost.setPullLoadEnable(true);
        pl_userPost.setPullAndRefreshListViewListener(listener);
        // Created before any data arrives. Its getCount reports 0 until getData calls
        // setUserPosts.
        adapter = new UserPostAdapter(UserPostActivity.this, isCancel);
        pl_userPost.setAdapter(adapter);
        pl_userPost.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // The list position is offset by 2, so position 2 opens userPosts[0]. The handler
                // treats the first two list positions as rows that are not posts.
                bundle.putString("contentID", userPosts.get(position - 2).getContentID());
                bundle.putInt("type", 2);
                IntentUtils.startActivity(UserPostActivity.this, PostsActivity.class, bundle);
            }
        });
        pl_userPost.setTimeTag("UserPostActivity");
    }

    /**
     * 刷新
     */
    private PullToRefreshListView.PullAndRefreshListViewListener listener = new PullToRefreshListView.PullAndRefreshListViewListener() {
        @Override
        public void onRefresh() {
            // loadData(false) sets pageNo to 1 anyway, so a refresh always requests the first
            // page.
            if (userPosts != null && userPosts.size() > 0) {
                pageNo = 1;
            }
            loadData(false);
        }

        @Override
        public void onLoadMore() {
            // Asks for the next page. loadData may decide there is none and skip the request.
            loadData(true);
        }
    };

    /**
     * 停止刷新和加载更多
     */
    private void stopRefresh() {
        pl_userPost.stopRefresh(true);
        pl_userPost.stopLoadMore();
    }

    /**
     * Kept in a field rather than passed along, because getData's callbacks read it to choose
     * between append and replace, and the error callback reads it to undo the page increment. A
     * second loadData call before the response arrives overwrites it.
     */
    private boolean isLoadMore = false;
    /**
     * 下拉刷新或加载更多
     *
     * @param isLoadMore
     */
    private void loadData(boolean isLoadMore) {
        this.isLoadMore = isLoadMore;
        if (this.isLoadMore) {
            // Incremented before the check, so pageNo now names the page about to be requested.
            pageNo++;
            if (pageCount < 1) {
                pl_userPost.hideFooterView();
            } else {
                // Example: with pageCount 3 after page 3 has loaded, pageNo becomes 4, which
                // exceeds pageCount. With the network up, the list shows no more data and nothing
                // is sent. Without network the request still goes out, and if it fails with an
                // error, pageNo is rolled back.
                if (pageCount < pageNo) {
                    if (NetworkUtils.isNetworkAvailable(UserPostActivity.this)) {
                        pl_userPost.notMoreData();
                        // With 1 to 5 posts in total, the footer is removed entirely instead of
                        // showing the no-more-data state.
                        if (total > 0 && total < 6) {
                            pl_userPost.hideFooterView();
                        }
                        return;
                    }
                }
            }

        } else {
            pageNo = 1;
        }
        getData();
    }

    private void getData() {
        // Cleared at the start of every request so an earlier empty state does not linger behind
        // the new result.
        ll_noData.setVisibility(View.GONE);
        RequestParams params = new RequestParams();
        params.put("pageNo", String.valueOf(pageNo));
        params.put("pageSize", String.valueOf(pageSize));
        String sessionId = AccountUtils.getLoginAccount(UserPostActivity.this).getSessionId();
        Map<String, String> headers = new HashMap<String, String>();
        if (sessionId != null && sessionId.length() > 0) {
            headers.put("Cookie", Config.COMMON_SESSION_ID + "="+ sessionId);
        }
        // The user id travels in the URL query, while paging goes in the request params.
        String url = Urls.GET_USER_POST + "?userId=" + AccountUtils.getUserID(UserPostActivity.this);
        HttpToObjectUtil.RequestT(this, url, UserPostList.class, sessionId, params, null, new HttpToObjectUtil.HttpToObjectHelper() {
            @Override
            public void onSuccess(int statusCode, Object responseData) {
                super.onSuccess(statusCode, responseData);
                if (responseData != null && !"".equals(responseData)) {
                    userPostList = (UserPostList) responseData;
                    // Taking the server's page number keeps pageNo in step with what was actually
                    // returned.
                    pageNo = userPostList.getPageNo();
                    total = userPostList.getTotal();
                    pageCount = GetPageTotalUtils.getPageTotal(total, pageSize);
                    //没有数据时显示无数据视图
                    if (pageCount == 0 && NetworkUtils.isNetworkAvailable(UserPostActivity.this)) {
                        if (userPosts != null && userPosts.size() > 0) {
                            userPosts.clear();
                        }
                        ll_noData.setVisibility(View.VISIBLE);
                        actionBar.getCollectBtn().setVisibility(View.GONE);
                        tv_publishPost.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Bundle bundle = new Bundle();
                                bundle.putInt("type", 2);
                                IntentUtils.startActivity(UserPostActivity.this, PublishDiaryActivity.class, bundle);
                            }
                        });
                        ll_userPostException.setVisibility(View.GONE);
                        pb_userPost.setVisibility(View.GONE);
                        pl_userPost.hideFooterView();
                        pl_userPost.stopRefresh(true);
                        pl_userPost.stopLoadMore();
                        return;
                    }
                    ll_noData.setVisibility(View.GONE);
                    // Restores the add button that an earlier empty response hid.
                    actionBar.getCollectBtn().setVisibility(View.VISIBLE);
                    List<UserPostList.UserPost> arrayList = userPostList.getData();
                    if (arrayList != null) {
                        // isLoadMore is the activity field, set by the loadData call that started
                        // this request.
                        if (isLoadMore) {
                            userPosts.addAll(arrayList);
                        } else {
                            if (userPosts != null && userPosts.size() > 0) {
                                userPosts.clear();
                                userPosts.addAll(arrayList);
                            } else {
                                userPosts.addAll(arrayList);
                            }
                        }
                        // The server's current time goes along with the list so the adapter
                        // measures each post's age against server time, not the device clock.
                        adapter.setUserPosts(userPosts, userPostList.getSysTime());
                        adapter.notifyDataSetChanged();
                    }
                }
                // Reached after every non-empty response, and also when responseData is null, so
                // the indicators always stop.
                pl_userPost.setVisibility(View.VISIBLE);
                pb_userPost.setVisibility(View.GONE);
                ll_userPostException.setVisibility(View.GONE);
                stopRefresh();
            }

            @Override
            public void onFailure(Context context, String content) {
                super.onFailure(context, content);
                // Hides the list even if posts were already loaded. Tapping the error view then
                // reloads page 1.
                pl_userPost.setVisibility(View.GONE);
                pb_userPost.setVisibility(View.GONE);
                ll_userPostException.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(Context context, Throwable error, String content) {
                super.onFailure(context, error, content);
                // Rolls back loadData's increment so the next load-more asks for the same page
                // again.
                if (isLoadMore) {
                    pageNo--;
                }
                pb_userPost.setVisibility(View.GONE);
                // Already loaded posts stay visible. The error view appears only when nothing is
                // loaded.
                showOrHideExceptionView();
                stopRefresh();
            }
        });
    }

    /**
     * 根据是否有数据显示列表或异常视图
     */
    private void showOrHideExceptionView() {
        if (userPosts != null && userPosts.size() > 0) {
            pl_userPost.setVisibility(View.VISIBLE);
            ll_userPostException.setVisibility(View.GONE);
        } else {
            pl_userPost.setVisibility(View.GONE);
            ll_userPostException.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with Mofang.onPause in onPause, labelled with the screen title.
        Mofang.onResume(this, "我的帖子");
        // With the network available, the list is emptied first so stale rows do not show while
        // page 1 reloads. Without network, the old rows stay and may remain visible if the reload
        // fails.
        if (NetworkUtils.isNetworkAvailable(YiMeiApp.mAppContext)) {
            userPosts.clear();
            pl_userPost.hideFooterView();
            adapter.notifyDataSetChanged();
        }
        loadData(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Mofang.onPause(this);
    }
}
