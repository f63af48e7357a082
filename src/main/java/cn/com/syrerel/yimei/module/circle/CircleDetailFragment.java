/*
 * Loads and shows a paged list of circle entries, filtered by the circle id and query type passed
 * in its arguments, inside a pull-to-refresh list. Pulling down, or tapping the exception view,
 * calls loadData(false), which resets to page 1. Pulling up calls loadData(true), which advances
 * the page unless the known page count is already passed. getCircleList builds the request from
 * pageNo, pageSize, circleID and queryType. Its callback replaces or appends to circleDatas
 * depending on the isLoadMore field set just before the request, then hands the list to
 * CircleAdapter. The root view is inflated once and reused when the view is recreated.
 */
package cn.com.syrerel.yimei.module.circle;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import cn.com.syrerel.widget.refreshlist.PullToRefreshListView;
import cn.com.syrerel.yimei.R;
import cn.com.syrerel.yimei.config.Count;
import cn.com.syrerel.yimei.config.Urls;
import cn.com.syrerel.yimei.json.HttpToObjectUtil;
import cn.com.syrerel.yimei.model.CircleList;
import cn.com.syrerel.yimei.model.Order;
import cn.com.syrerel.yimei.module.base.BaseFragment;
import cn.com.syrerel.yimei.utils.GetPageTotalUtils;
import cn.com.syrerel.yimei.utils.ToastUtils;

import com.android.common.util.NetworkUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Desc 对应圈子下面的日记列表和帖子列表
 */
public class CircleDetailFragment extends BaseFragment {
    private CircleAdapter circleAdapter;
    private ArrayList<Order.OrderItem> orderList;
    private PullToRefreshListView mListView;
    private LinearLayout mExceptionView;
    private ProgressBar mProgressBar;
    private ImageView mNodataView;
    private View mRootView;
    /**
     * The default 1 is replaced in onCreate by the queryType argument.
     */
    private int queryType = 1;
    /**
     * Paging state: pageNo is the page last requested or last reported by the server, pageCount is
     * derived from total and pageSize, and pageCount 0 means no response has set it yet.
     */
    private int pageNo;
    private boolean isLoadMore = false;
    private int pageSize = 10;
    private int pageCount = 0;
    private int total = 1;
    private String currentUrl = "";
    private CircleList circleList;
    private int circleID = 0;
    /**
     * Starts as an empty list; a refresh into an empty list adopts the server's list object
     * instead of copying its rows.
     */
    private ArrayList<CircleList.CircleData> circleDatas = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be set before creation, as the activity's pager adapter does; without
        // them getArguments() returns null and this line throws.
        queryType = getArguments().getInt("queryType");
        circleID = getArguments().getInt("circleId");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates only once; later calls reuse the cached view, so the list keeps its rows and is
        // not reloaded.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_circle_detail, null);
            initView();
            setListener();
            mListView.showHeaderAndRefresh();
        } else {
            ViewGroup parent = (ViewGroup) mRootView.getParent();  //缓存多个fragment,防止重复加载数据
            if (parent != null) {
                // The cached view may still be attached to its previous container; removing that
                // container's children lets the view be returned and attached again.
                parent.removeAllViewsInLayout();
            }
        }
        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void initView() {
        mListView = (PullToRefreshListView) mRootView.findViewById(R.id.lv_circle_detail_list);
        mExceptionView = (LinearLayout) mRootView.findViewById(R.id.exceptionView);
        mProgressBar = (ProgressBar) mRootView.findViewById(R.id.loading_progress);
        // Each query type gets its own tag string, so the two tabs do not share one.
        mListView.setTimeTag("CircleDetailFragment" + queryType);
        mListView.setPullLoadEnable(true);
        // Pauses ImageLoader while the list scrolls and while it flings.
        mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));

        mNodataView = (ImageView) mRootView.findViewById(R.id.fragment_head_nodata);
        mListView.setPullAndRefreshListViewListener(pullAndRefreshListViewListener);
        circleAdapter = new CircleAdapter(getActivity());
        mListView.setAdapter(circleAdapter);
    }

    PullToRefreshListView.PullAndRefreshListViewListener pullAndRefreshListViewListener = new PullToRefreshListView.PullAndRefreshListViewListener() {
        @Override
        public void onRefresh() {
            loadData(false);
        }

        @Override
        public void onLoadMore() {
            loadData(true);
        }
    };


    @Override
    protected void loadData(boolean isLoadMore) {
        // Stored in a field because the asynchronous callback reads it to decide between appending
        // and replacing.
        this.isLoadMore = isLoadMore;
        if (isLoadMore) {
            pageNo = pageNo + 1;
            // A pageCount below 1 means no page count is known yet, so the footer is hidden but
            // the request still goes out.
            if (pageCount < 1) {
                mListView.hideFooterView();
            } else if (pageCount < pageNo) {
                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                    mListView.notMoreData();
                    return;
                }
            }
        } else {
            pageNo = 1;
        }
        getCircleList();
    }

    private void setListener() {
        mExceptionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListView.setVisibility(View.VISIBLE);
                mExceptionView.setVisibility(View.GONE);
                loadData(false);
            }
        });
    }

    private void getCircleList() {
        currentUrl = Urls.CIRCLE_LIST + "?" +
                "pageNo=" + pageNo + "&pageSize=" + pageSize
                + "&typeID=" + circleID + "&queryType=" + queryType + "&deviceID=" + Count.DEVIEC_ID;

        // Hides the no-data image while a request runs; onSuccess shows it again if total is 0.
        mNodataView.setVisibility(View.GONE);
        HttpToObjectUtil.RequestT(getActivity(), currentUrl, CircleList.class, null, new HttpToObjectUtil.HttpToObjectHelper() {
            @Override
            public void onSuccess(int statusCode, Object responseData) {
                super.onSuccess(statusCode, responseData);
                if (responseData != null && !"".equals(responseData)) {
                    circleList = (CircleList) responseData;
                    // The server's page number replaces the local one, so the next load more
                    // counts from the page actually returned.
                    pageNo = circleList.getPageNo();
                    total = circleList.getTotal();
                    // For example, a total of 25 with pageSize 10 feeds GetPageTotalUtils to get
                    // the number of pages that loadData checks against.
                    pageCount = GetPageTotalUtils.getPageTotal(total, pageSize);

                    if (total == 0) {
                        mNodataView.setVisibility(View.VISIBLE);
                        mListView.hideFooterView();
                        StopRefresh();
                    } else {
                        mNodataView.setVisibility(View.GONE);
                    }

                    List<CircleList.CircleData> newCircleData = circleList.getData();
                    if (newCircleData != null) {
                        if (isLoadMore) {
                            circleDatas.addAll(newCircleData);
                        } else {
                            // A refresh keeps the same list object when it already has rows,
                            // clearing and refilling it; otherwise it adopts the returned list,
                            // and the cast needs getData to return an ArrayList.
                            if (circleDatas != null && circleDatas.size() > 0) {
                                circleDatas.clear();
                                circleDatas.addAll(newCircleData);
                            } else {
                                circleDatas = (ArrayList<CircleList.CircleData>) newCircleData;
                            }
                        }
                        // The adapter receives the whole accumulated list together with the server
                        // time from this response.
                        circleAdapter.setCircleLists(circleDatas,circleList.getSysTime());
                        circleAdapter.notifyDataSetChanged();
                    }
                }
                // These view resets run even for a null or empty response, and StopRefresh ends
                // both pull states on every success.
                mExceptionView.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
                StopRefresh();
            }

            @Override
            public void onFailure(Context context, Throwable error, String content) {
                super.onFailure(context, error, content);
                // Undoes the page advance so the next load more asks for the same page again.
                if (isLoadMore) {
                    pageNo--;
                }
                // Keeps already-loaded rows visible and switches to the exception view only when
                // the list is empty.
                showOrHideExceptionView();
                StopRefresh();
                ToastUtils.show(getActivity(), "网络不给力");
            }

            @Override
            public void onFailure(Context context, String message) {
                super.onFailure(context, message);
                mListView.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.GONE);
                mExceptionView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Ends both the pull-down and the pull-up state.
     */
    private void StopRefresh() {
        mListView.stopRefresh(true);
        mListView.stopLoadMore();
    }

    private void showOrHideExceptionView() {
        mProgressBar.setVisibility(View.GONE);
        if (circleDatas != null && circleDatas.size() > 0) {
            mListView.setVisibility(View.VISIBLE);
            mExceptionView.setVisibility(View.GONE);
        } else {
            mListView.setVisibility(View.GONE);
            mExceptionView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
