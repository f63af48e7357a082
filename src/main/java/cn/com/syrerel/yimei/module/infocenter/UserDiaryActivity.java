/*
 * Shows the logged-in user's diaries as a paged pull-to-refresh list. Every load goes through
 * loadData, which picks the page number, and then getData, which requests that page with pageNo,
 * pageSize and appVersion. The request callbacks then fill userDiaries and the adapter and switch
 * between the progress, error, empty and list views. The fields pageNo, pageCount, total and
 * isLoadMore are shared between the request path and the callbacks. isLoadMore tells a callback
 * whether to append or replace, and whether to roll the page back on failure. The list is reloaded
 * from page one on every onResume.
 */
package cn.com.syrerel.yimei.module.infocenter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.syrerel.widget.CustomActionBar;
import cn.com.syrerel.widget.refreshlist.PullToRefreshListView;
import cn.com.syrerel.widget.refreshlist.PullToRefreshListView.PullAndRefreshListViewListener;
import cn.com.syrerel.yimei.R;
import cn.com.syrerel.yimei.YiMeiApp;
import cn.com.syrerel.yimei.config.Config;
import cn.com.syrerel.yimei.config.Count;
import cn.com.syrerel.yimei.config.Env;
import cn.com.syrerel.yimei.config.Urls;
import cn.com.syrerel.yimei.json.HttpToObjectUtil;
import cn.com.syrerel.yimei.json.HttpToObjectUtil.HttpToObjectHelper;
import cn.com.syrerel.yimei.model.UserDiaryList;
import cn.com.syrerel.yimei.model.UserDiaryList.UserDiary;
import cn.com.syrerel.yimei.module.base.CustomActionBarActivity;
import cn.com.syrerel.yimei.module.illustration.FindProjectActivity;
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

public class UserDiaryActivity extends CustomActionBarActivity {
    private UserDiaryAdapter adapter;
    private ProgressBar pb_userDiary;
    private LinearLayout ll_userDiaryException, ll_noData;
    private PullToRefreshListView pl_userDiary;
    /**
     * pageNo is the page last requested: 1 for a fresh load, raised by one for load-more, then
     * overwritten with the page number the server returns.
     */
    private int total, pageNo;
    private TextView tv_publishDiary;
    /**
     * Last parsed response, kept so the success callback can read its page, total, data and
     * sysTime.
     */
    private UserDiaryList userDiaryList;
    /**
     * The same list object is handed to the adapter by setUserDiaries, so a refresh clears and
     * refills it in place once it holds items and the adapter sees the change.
     */
    private List<UserDiary> userDiaries = new ArrayList<UserDiary>();
    /**
     * Set by loadData and read later in the response callbacks, so it reflects the most recent
     * loadData call.
     */
    private boolean isLoadMore = false;
    /**
     * Pages derived from total and pageSize; stays 0 until the first response and after an empty
     * one, which loadData treats as having no footer.
     */
    private int pageCount = 0;
    private int pageSize = 10;
    private String sysTime;
    private boolean isDelete=false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userdiary);
        actionBar.setColorMode(CustomActionBar.COLORMODE.WHITE);
        actionBar.getTitleTV().setText("\u6211\u7684\u65e5\u8bb0");
        actionBar.showLeftButton();
        // The action bar's collect button is reused as an add button that opens
        // FindProjectActivity with jumpType 1.
        actionBar.getCollectBtn().setBackgroundResource(R.mipmap.icon_add);
        actionBar.showCollectButton();
        actionBar.getCollectBtn().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                //统计：点击日记列表的+号
                CountUtils.incCounterAsyn(1438,"", Count.DEVIEC_ID);
                Bundle bundle = new Bundle();
                bundle.putInt("jumpType", 1);
                IntentUtils.startActivity(UserDiaryActivity.this, FindProjectActivity.class, bundle);
            }
        });
        initView();
    }

    private void initView() {
        pb_userDiary = (ProgressBar) findViewById(R.id.pb_userDiary);
        ll_userDiaryException = (LinearLayout) findViewById(R.id.exceptionView);
        // Tapping the error view retries from page one; the spinner stays visible until one of the
        // callbacks hides it.
        ll_userDiaryException.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                pb_userDiary.setVisibility(View.VISIBLE);
                ll_userDiaryException.setVisibility(View.GONE);
                loadData(false);
            }
        });
        ll_noData = (LinearLayout) findViewById(R.id.ll_noData);
        tv_publishDiary = (TextView) findViewById(R.id.tv_publishDiary);

        pl_userDiary = (PullToRefreshListView) findViewById(R.id.pl_userDiary);
        pl_userDiary.setPullLoadEnable(true);
        pl_userDiary.setPullAndRefreshListViewListener(listener);

        adapter = new UserDiaryAdapter(UserDiaryActivity.this,isDelete);
        pl_userDiary.setAdapter(adapter);
        handleDiaryItemClickListener();
        pl_userDiary.setTimeTag("UserDiaryActivity");
    }

    private void handleDiaryItemClickListener() {
        pl_userDiary.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // Diary i is read at list position i + 2, so rows at positions 0 and 1 do not map
                // to any diary.
                bundle.putString("contentID", userDiaries.get(position - 2).getContentID());
                bundle.putInt("type", 1);
                IntentUtils.startActivity(UserDiaryActivity.this, PostsActivity.class, bundle);
            }
        });
    }

    /**
     * A pull-down reloads from page one; a pull-up asks loadData for the next page.
     */
    PullToRefreshListView.PullAndRefreshListViewListener listener = new PullAndRefreshListViewListener() {

        @Override
        public void onRefresh() {
            if(userDiaries!=null&&userDiaries.size()>0){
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
     * Ends both indicators, because every callback runs this without knowing which gesture started
     * the request.
     */
    private void stopRefresh() {
        pl_userDiary.stopRefresh(true);
        pl_userDiary.stopLoadMore();
    }

    /**
     * For a load-more with pageCount 3, pageNo goes from 3 to 4; since 3 < 4 and the network is
     * up, the footer shows no more data and no request is sent.
     */
    protected void loadData(boolean isLoadMore) {
        this.isLoadMore = isLoadMore;
        if (isLoadMore) {
            pageNo++;
            //没有数据时隐藏FootView
            if (pageCount < 1) {
                pl_userDiary.hideFooterView();
            } else if (pageCount < pageNo) {//当前页超出总页数
                if(NetworkUtils.isNetworkAvailable(this)){//网络可用时提示没有更多数据
                    pl_userDiary.notMoreData();
                    //数据较少时隐藏footer
                    if(total > 0 && total<7){
                        pl_userDiary.hideFooterView();
                    }
                    // Without a network the code falls through to getData, so the failure callback
                    // runs and decrements pageNo again.
                    return;
                }
            }
        } else {
            // Any load that is not load-more starts again from the first page.
            pageNo = 1;
        }
        getData();
    }

    private void getData() {
        ll_noData.setVisibility(View.GONE);
        RequestParams params = new RequestParams();
        params.put("pageNo", String.valueOf(pageNo));//当前页
        params.put("pageSize", String.valueOf(pageSize));//每页条数
        // Dots are stripped from the version name, so 2.1.0 is sent as 210.
        String appVersion = Env.versionName.replace(".", "");
        params.put("appVersion", appVersion);

        String sessionId = AccountUtils.getLoginAccount(this).getSessionId();
        Map<String, String> headers = new HashMap<String, String>();
        if (null != sessionId && sessionId.length() > 0) {
            headers.put("Cookie", Config.COMMON_SESSION_ID + "=" + sessionId);
        }

        // The user id travels in the query string, while the paging values go in params.
        String url = Urls.GET_USER_DIARY + "?userId=" + AccountUtils.getUserID(this);
        HttpToObjectUtil.RequestT(this, url, UserDiaryList.class, sessionId, params, null, new HttpToObjectHelper() {
            @Override
            public void onSuccess(int statusCode, Object obj) {
                super.onSuccess(statusCode, obj);
                // A null or empty-string result skips the list update, but the code below still
                // hides the spinner and the error view and shows the list.
                if (obj != null && !"".equals(obj)) {
                    userDiaryList = (UserDiaryList) obj;
                    // The server's page number replaces the local one, so the next load-more
                    // counts on from what was actually returned.
                    pageNo = userDiaryList.getPageNo();//当前页
                    total = userDiaryList.getTotal();//条数
                    pageCount = GetPageTotalUtils.getPageTotal(total,pageSize);
                    // The empty screen is shown only while the network is available; the list is
                    // cleared so no old rows remain behind it.
                    if(pageCount == 0 && NetworkUtils.isNetworkAvailable(UserDiaryActivity.this)){//没有数据给出界面提示
                        if(userDiaries!=null && userDiaries.size()>0){
                            userDiaries.clear();
                        }
                        ll_noData.setVisibility(View.VISIBLE);
                        // The + button is hidden while the empty view's own publish text offers
                        // the same FindProjectActivity jump.
                        actionBar.getCollectBtn().setVisibility(View.GONE);
                        tv_publishDiary.setOnClickListener(
                                new OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Bundle bundle = new Bundle();
                                        bundle.putInt("jumpType", 1);
                                        IntentUtils.startActivity(UserDiaryActivity.this, FindProjectActivity.class, bundle);
                                    }
                                }
                        );
                        ll_userDiaryException.setVisibility(View.GONE);
                        pb_userDiary.setVisibility(View.GONE);
                        pl_userDiary.hideFooterView();
                        pl_userDiary.stopRefresh(true);
                        pl_userDiary.stopLoadMore();
                        // Returning here skips the shared block below, which is why this branch
                        // hides the spinner and stops both indicators itself.
                        return;
                    }else{//有数据情况下
                        ll_noData.setVisibility(View.GONE);
                        actionBar.getCollectBtn().setVisibility(View.VISIBLE);
                    }
                    List<UserDiary> temp = userDiaryList.getData();
                    if (temp != null) {
                        // Load-more appends the new page. A refresh replaces the contents in place
                        // when rows exist, or adopts the response's list when userDiaries is
                        // empty.
                        if (isLoadMore) {
                            userDiaries.addAll(temp);
                        } else {
                            if(userDiaries!=null&&userDiaries.size()>0){
                                userDiaries.clear();
                                userDiaries.addAll(temp);
                            }else{
                                userDiaries = temp;
                            }
                        }
                        // sysTime is passed so that the adapter measures each diary's age against
                        // the server clock.
                        adapter.setUserDiaries(userDiaries, userDiaryList.getSysTime());
                        adapter.notifyDataSetChanged();
                    }
                }
                ll_userDiaryException.setVisibility(View.GONE);
                pb_userDiary.setVisibility(View.GONE);
                pl_userDiary.setVisibility(View.VISIBLE);
                stopRefresh();
            }

            @Override
            public void onFailure(Context context, String errorInfo) {
                super.onFailure(context, errorInfo);
                // The page increment from loadData is undone, so the next pull-up requests the
                // same page again.
                if (isLoadMore) {
                    pageNo--;
                }
                // This failure variant always swaps the list for the error view, even when rows
                // were already loaded.
                pl_userDiary.setVisibility(View.GONE);
                pb_userDiary.setVisibility(View.GONE);

                ll_userDiaryException.setVisibility(View.VISIBLE);
                stopRefresh();
            }

            @Override
            public void onFailure(Context context, Throwable error, String content) {
                super.onFailure(context, error, content);
                if (isLoadMore) {
                    pageNo--;
                }
                pb_userDiary.setVisibility(View.GONE);
                // Unlike the other failure variant, this one keeps already-loaded rows visible and
                // shows the error view only when there is nothing to show.
                showOrHideExceptionView();
                stopRefresh();
            }
        });
    }

    private void showOrHideExceptionView() {
        if(userDiaries!=null&&userDiaries.size()>0){
            pl_userDiary.setVisibility(View.VISIBLE);
            ll_userDiaryException.setVisibility(View.GONE);
        }else{
            pl_userDiary.setVisibility(View.GONE);
            ll_userDiaryException.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Mofang.onResume(this, "\u6211\u7684\u65e5\u8bb0");
        // The list is cleared only when the network is up. Offline, the current rows stay on
        // screen until a callback decides what to show.
        if(NetworkUtils.isNetworkAvailable(YiMeiApp.mAppContext)){
            userDiaries.clear();
            pl_userDiary.hideFooterView();
            adapter.notifyDataSetChanged();
        }
        
        // Reloading on every resume picks up diaries published or edited in screens opened from
        // here.
        loadData(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Mofang.onPause(this);
    }

}
