/*
 * Shows a paged, pull-to-refresh list of selected posts from Urls.POST_SELECTED, ten per page.
 * onCreate builds the views and loads page 1. Pulling down reloads page 1, and reaching the footer
 * asks loadData for the next page. loadData sets pageNo and the isLoadMore field, which getData's
 * callback reads later. On success, the server's page number, page total and item total replace
 * the local paging state, and the rows are appended or replace the list. On failure, a load-more
 * rolls pageNo back, and an empty list swaps in a tap-to-retry exception view.
 */
package cn.com.syrerel.yimei.module.post;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import cn.com.syrerel.common.okhttp.HttpManager;
import cn.com.syrerel.widget.CustomActionBar;
import cn.com.syrerel.widget.refreshlist.PullToRefreshListView;
import cn.com.syrerel.yimei.R;
import cn.com.syrerel.yimei.config.Count;
import cn.com.syrerel.yimei.config.Urls;
import cn.com.syrerel.yimei.json.Json2List;
import cn.com.syrerel.yimei.json.okhttp.OkHttpJsonToObjectUtils;
import cn.com.syrerel.yimei.model.PostSelectedLists;
import cn.com.syrerel.yimei.module.base.CustomActionBarActivity;
import cn.com.syrerel.yimei.utils.CountUtils;

import com.android.common.util.NetworkUtils;
import com.velrelin.android.basic.Mofang;

import java.util.ArrayList;

public class PostSelectedActivity extends CustomActionBarActivity implements PullToRefreshListView.PullAndRefreshListViewListener {

    private PullToRefreshListView mListView;
    /**
     * Written by loadData and read by the callbacks, to choose between appending and replacing and
     * to decide whether to undo the pageNo increment.
     */
    private boolean isLoadMore = false;
    private String url;
    /**
     * Page to request, starting at 1. The server's reply overwrites it on success.
     */
    private int pageNo = 1;
    /**
     * Page total from the last successful response. loadData compares pageNo with it to detect the
     * last page.
     */
    private int pageCount = 1;
    /**
     * Item total from the last response. Values from 1 to 3 hide the footer.
     */
    private int total = 0;
    private int pageSize = 10;
    private ProgressBar mProgressBar;
    private LinearLayout mExceptionView;
    private ArrayList<PostSelectedLists> postSelectedListses = new ArrayList<>();
    private PostSelectedAdapter postSelectedAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_postselected_layout);
        actionBar.setColorMode(CustomActionBar.COLORMODE.WHITE);
        actionBar.getTitleTV().setText("帖子精选");
        actionBar.showLeftButton();
        initView();
        loadData(false);
    }

    private void initView() {
        mProgressBar = (ProgressBar) findViewById(R.id.special_detail_loading_progress);
        mExceptionView = (LinearLayout) findViewById(R.id.exceptionView);
        // Retry goes back to the spinner and reloads page 1. The list stays hidden until a
        // response arrives.
        mExceptionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mProgressBar.setVisibility(View.VISIBLE);
                mExceptionView.setVisibility(View.GONE);
                loadData(false);
            }
        });
        mListView = (PullToRefreshListView) findViewById(R.id.special_detail_listview);
        mListView.setTimeTag("PostSelectedActivity");
        mListView.setPullLoadEnable(true);
        mListView.getmFooterView().setText("正在努力加载....");
        mListView.setPullAndRefreshListViewListener(this);
        postSelectedAdapter = new PostSelectedAdapter(this);
        mListView.setAdapter(postSelectedAdapter);

        // Until the first response, only the spinner is visible.
        mProgressBar.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
    }

    /**
     * Refresh resets to page 1. Load-more first advances pageNo and then checks the limits. For
     * example, with pageCount 3, pageNo goes from 3 to 4, so with network available it marks no
     * more data and returns without a request.
     */
    protected void loadData(final boolean isLoadMore) {
        this.isLoadMore = isLoadMore;
        if (isLoadMore) {
            pageNo++;
            // With 1 to 3 items in total, the footer is hidden but the request below still runs.
            if (total > 0 && total < 4) {
                mListView.hideFooterView();
            } else {
                // The no-more-data stop applies only when the network is available. Offline, the
                // request still runs, and its failure rolls pageNo back.
                if (pageCount < pageNo) {
                    // 已是最后一页且网络可用时提示没有更多数据
                    if (NetworkUtils.isNetworkAvailable(this) == true) {
                        mListView.notMoreData();
                        return;
                    }
                }
            }
            getData(HttpManager.RequestType.FORCE_NETWORK);
        } else {
            pageNo = 1;
            getData(HttpManager.RequestType.FORCE_NETWORK);
        }
    }

    private void initPageUrl() {
        // For example, pageNo 2 gives "?pageNo=2&pageSize=10" after the base URL.
        url = Urls.POST_SELECTED + "?pageNo=" + pageNo + "&pageSize=" + pageSize;
    }

    private void getData(HttpManager.RequestType requestType) {
        initPageUrl();
        OkHttpJsonToObjectUtils.RequestTList(this, url, PostSelectedLists.class, requestType, new OkHttpJsonToObjectUtils.OkHttpCallBack() {
            @Override
            public void onSuccess(Json2List json2List) {
                super.onSuccess(json2List);
                if (json2List != null && !json2List.equals("")) {
                    ArrayList<PostSelectedLists> arrayList = (ArrayList<PostSelectedLists>) json2List.getData();
                    if (arrayList != null) {
                        // The server's page fields replace the local ones, so the next load-more
                        // increments from the page the server reports.
                        pageNo = json2List.getPageNo();
                        pageCount = json2List.getPageTotal();
                        total = json2List.getTotal();
                        // Load-more appends the new page. A refresh clears the existing rows and
                        // refills the same list object.
                        if (isLoadMore) {
                            postSelectedListses.addAll(arrayList);
                        } else {
                            if (postSelectedListses != null) {
                                postSelectedListses.clear();
                                postSelectedListses.addAll(arrayList);
                            } else {
                                postSelectedListses = arrayList;
                            }
                        }
                        // The adapter receives the same list object each time, then is told to
                        // redraw.
                        postSelectedAdapter.setPostSelectedLists(postSelectedListses);
                        postSelectedAdapter.notifyDataSetChanged();
                    }

                }
                // After any successful response, even one with no data, the spinner hides, the
                // list shows, and both pull indicators stop.
                mProgressBar.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
                mListView.stopRefresh(true);
                mListView.stopLoadMore();
            }

            @Override
            public void onFailure(Context context, Throwable error) {
                super.onFailure(context, error);
                // Undoes the increment made in loadData, so the next load-more asks for the same
                // page again.
                if (isLoadMore) {
                    pageNo--;
                }
                // The exception view replaces the list only when nothing has been loaded yet.
                // Otherwise, the existing rows stay visible.
                if (null == postSelectedListses || postSelectedListses.size() <= 0) {
                    showOrHideExceptionView();
                }
                mListView.stopRefresh(true);
                mListView.stopLoadMore();
            }
        });
    }

    private void showOrHideExceptionView() {
        mProgressBar.setVisibility(View.GONE);
        mListView.setVisibility(View.GONE);
        mExceptionView.setVisibility(View.VISIBLE);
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
    public void onResume() {
        super.onResume();
        // Increments counter 1752 asynchronously each time the screen resumes.
        CountUtils.incCounterAsyn(1752, "",
                Count.DEVIEC_ID);
        Mofang.onResume(this, this.getClass().getSimpleName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        Mofang.onPause(this);
    }
}
