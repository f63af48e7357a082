/*
 * Shows the detail of one selected post as a paged list. It reads contentID and title from the
 * launch extras. The list's header holds an expandable list of article links, and its body shows
 * CircleList.CircleData rows through CircleAdapter. Pull-to-refresh and load-more both go through
 * loadData, which sets pageNo and calls getData; getData builds the URL and requests a
 * PostSelectedDetail. On success the paging state is taken from the response, and rows are either
 * replaced or appended. On failure an exception view appears, and tapping it reloads page one.
 */
package cn.com.syrerel.yimei.module.post;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import cn.com.syrerel.common.okhttp.HttpManager;
import cn.com.syrerel.widget.CustomActionBar;
import cn.com.syrerel.widget.expandview.ExpandListView;
import cn.com.syrerel.widget.refreshlist.PullToRefreshListView;
import cn.com.syrerel.yimei.R;
import cn.com.syrerel.yimei.config.Urls;
import cn.com.syrerel.yimei.json.okhttp.OkHttpJsonToObjectUtils;
import cn.com.syrerel.yimei.model.CircleList;
import cn.com.syrerel.yimei.model.PostSelectedDetail;
import cn.com.syrerel.yimei.module.base.CustomActionBarActivity;
import cn.com.syrerel.yimei.module.circle.CircleAdapter;

import com.android.common.util.NetworkUtils;
import com.velrelin.android.basic.Mofang;

import java.util.ArrayList;

/**
 * 美帖精选 详情
 */
public class PostSelectedDetailActivity extends CustomActionBarActivity implements PullToRefreshListView.PullAndRefreshListViewListener {
    /**
     * Set by the latest loadData call and read later by the response callbacks to choose between
     * append and replace.
     */
    private boolean isLoadMore = false;
    private int contentID;
    /**
     * 1-based page to request; the response overwrites it, and a failed load-more steps it back.
     */
    private int pageNo = 1;
    /**
     * pageCount and total come from the last successful response, while pageSize is fixed at 10
     * and goes into every URL.
     */
    private int pageCount = 1;
    private int total = 0;
    private int pageSize = 10;
    private String url;
    private String title;
    private LinearLayout mExceptionView;
    private ProgressBar mProgressBar;
    private LinearLayout headLl;
    private PullToRefreshListView mListView;
    private ExpandListView mExpandListView;
    private View view;
    private CircleAdapter postSelectedDetailAdapter;
    private PostSelectedDetailHeadAdapter postSelectedDetailHeadAdapter;
    private ArrayList<PostSelectedDetail.ArticleEntity> articleListses = new ArrayList<PostSelectedDetail.ArticleEntity>();
    /**
     * Rows from all loaded pages; this same instance is handed to CircleAdapter, so clearing and
     * refilling it keeps the adapter pointing at it.
     */
    private ArrayList<CircleList.CircleData> dataListes = new ArrayList<CircleList.CircleData>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_selected_detail);
        // Extras must be read first, since the title goes to the action bar and contentID goes
        // into the URL built by loadData.
        getBunddleDate();
        actionBar.setColorMode(CustomActionBar.COLORMODE.WHITE);
        actionBar.showLeftButton();
        actionBar.getTitleTV().setText(title);
        initView();
        loadData(false);
    }

    /**
     * With no extras, contentID stays 0 and title stays null.
     */
    private void getBunddleDate() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            contentID = bundle.getInt("contentID");
            title = bundle.getString("title");
        }
    }

    private void initView() {
        mProgressBar = (ProgressBar) findViewById(R.id.post_selected_detail_loading_progress);
        mExceptionView = (LinearLayout) findViewById(R.id.exceptionView);
        // Retry path: swap the error view for the spinner and reload from page one.
        mExceptionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mProgressBar.setVisibility(View.VISIBLE);
                mExceptionView.setVisibility(View.GONE);
                loadData(false);
            }
        });
        mListView = (PullToRefreshListView) findViewById(R.id.post_selected_detail_listview);
        mListView.setTimeTag("PostSelectedDetailActivity");
        mListView.setPullLoadEnable(true);
        mListView.getmFooterView().setText("正在努力加载....");
        mListView.setPullAndRefreshListViewListener(this);
        postSelectedDetailAdapter = new CircleAdapter(this);
        postSelectedDetailHeadAdapter = new PostSelectedDetailHeadAdapter(this);
        // getHeadView assigns mExpandListView, so the header must be added before that field gets
        // its adapter; it is also added before the list's own setAdapter.
        mListView.addHeaderView(getHeadView());
        mExpandListView.setAdapter(postSelectedDetailHeadAdapter);
        mListView.setAdapter(postSelectedDetailAdapter);
        // The list stays hidden behind the spinner until the first success.
        mProgressBar.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
    }

    /**
     * 获取头部
     *
     * @return
     */
    public View getHeadView() {
        // Besides returning the header, this fills mExpandListView and headLl, which initView and
        // setHeadView use later.
        View view = getLayoutInflater().inflate(R.layout.post_selected_detail_head, null);
        mExpandListView = (ExpandListView) view.findViewById(R.id.lv_post_selected_detail_head);
        headLl = (LinearLayout) view.findViewById(R.id.ll_post_selected_detail_head);
        return view;
    }

    /**
     * 加载数据
     *
     * @param isLoadMore
     */
    protected void loadData(boolean isLoadMore) {
        this.isLoadMore = isLoadMore;
        if (isLoadMore) {
            // Advances the page first and then decides. For example, with pageCount 3 and pageNo
            // 3, pageNo becomes 4; since 3 < 4 and the network is up, the list is marked as having
            // no more data and no request is sent.
            pageNo++;
            // With 1 to 3 items in total the footer is hidden, but the request for the next page
            // still goes out.
            if (total > 0 && total < 4) {
                mListView.hideFooterView();
            } else if (pageCount < pageNo && NetworkUtils.isNetworkAvailable(PostSelectedDetailActivity.this)) {
                mListView.notMoreData();
                return;
            }
            getData(HttpManager.RequestType.FORCE_NETWORK);
        } else {
            // Refresh always restarts at the first page.
            pageNo = 1;
            getData(HttpManager.RequestType.FORCE_NETWORK);
        }
    }

    /**
     * 设置url
     */
    private void initPageUrl() {
        // For example, contentID 42 and pageNo 2 give POST_DETAIL URL +
        // "?contentID=42&pageNo=2&pageSize=10".
        url = Urls.POST_SELECTED_DETAIL + "?contentID=" + contentID + "&pageNo=" + pageNo + "&pageSize=" + pageSize;
    }

    /**
     * 获取详情数据
     *
     * @param requestType
     */
    private void getData(HttpManager.RequestType requestType) {
        initPageUrl();
        OkHttpJsonToObjectUtils.<PostSelectedDetail>RequestT(PostSelectedDetailActivity.this, url, PostSelectedDetail.class,
                requestType, new OkHttpJsonToObjectUtils.OkHttpCallBack<PostSelectedDetail>() {
                    @Override

                    public void onSuccess(PostSelectedDetail postSelectedDetail) {
                        super.onSuccess(postSelectedDetail);
                        if (postSelectedDetail != null) {
                            ArrayList<CircleList.CircleData> arrayList = (ArrayList<CircleList.CircleData>) postSelectedDetail.getData();
                            // Server values replace the local paging state, so later load-more
                            // checks use what the response reported.
                            pageNo = postSelectedDetail.getPageNo();
                            pageCount = postSelectedDetail.getPageTotal();
                            total = postSelectedDetail.getTotal();
                            //加载更多追加数据
                            if (isLoadMore) {
                                dataListes.addAll(arrayList);
                            } else {
                                if (dataListes != null) {
                                    dataListes.clear();
                                    dataListes.addAll(arrayList);
                                } else {
                                    dataListes = arrayList;
                                }
                                articleListses = (ArrayList<PostSelectedDetail.ArticleEntity>) postSelectedDetail.getArticle();
                                setHeadView(articleListses);
                            }
                            // Rows are passed together with the response's sysTime, then the
                            // adapter is notified.
                            postSelectedDetailAdapter.setCircleLists(dataListes, postSelectedDetail.getSysTime());
                            postSelectedDetailAdapter.notifyDataSetChanged();
                        }
                        // Runs even when the response is null, so the spinner is always cleared
                        // and the list shown.
                        mProgressBar.setVisibility(View.GONE);
                        mListView.setVisibility(View.VISIBLE);
                        mListView.stopRefresh(true);
                        mListView.stopLoadMore();
                    }

                    @Override
                    public void onFailure(Context context, Throwable error) {
                        super.onFailure(context, error);
                        // Undoes the increment made in loadData, so the next load-more asks for
                        // the same page again.
                        if (isLoadMore) {
                            pageNo--;
                        }
                        // The error view replaces the whole list, even when only a load-more
                        // failed.
                        showOrHideExceptionView();
                        mListView.stopRefresh(true);
                        mListView.stopLoadMore();
                    }
                });
    }

    /**
     * 设置头部
     *
     * @param articleListses
     */
    private void setHeadView(ArrayList<PostSelectedDetail.ArticleEntity> articleListses) {
        // With articles, the header adapter is refilled; with none, the header is hidden and the
        // list is shifted up by its height, which is 0 if the header has not been laid out yet.
        if (articleListses != null && articleListses.size() > 0) {
            postSelectedDetailHeadAdapter.setArticleListses(articleListses);
            postSelectedDetailHeadAdapter.notifyDataSetChanged();
            headLl.setVisibility(View.VISIBLE);
        } else {
            headLl.setVisibility(View.GONE);
            mListView.setPadding(0, -headLl.getHeight(), 0, 0);
        }
    }

    /**
     * 显示或者隐藏错误页面
     */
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
    protected void onResume() {
        super.onResume();
        // Mofang is called with the simple class name on resume, paired with Mofang.onPause below.
        Mofang.onResume(this, getClass().getSimpleName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        Mofang.onPause(this);
    }
}
