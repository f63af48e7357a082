/*
 * Shows one category of the signed-in user's orders in a pull-to-refresh list, loaded page by page
 * from the order-list endpoint. onCreate reads the order type from the arguments. onCreateView
 * builds the views once and then reuses them. onResume clears the rows and calls loadData, which
 * picks the page number and calls getData. getData sends a signed request, and its callback writes
 * the paging state (pageNo, pageSize, total, pageCount) back into the fields; the next loadData
 * call reads that state to decide whether more pages exist. Tapping a row opens
 * OrderDetailActivity with that order's fields, and tapping the exception view retries a
 * first-page load.
 */
package cn.com.syrerel.yimei.module.order;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import cn.com.syrerel.widget.refreshlist.PullToRefreshListView;
import cn.com.syrerel.yimei.R;
import cn.com.syrerel.yimei.YiMeiApp;
import cn.com.syrerel.yimei.config.BusProvider;
import cn.com.syrerel.yimei.config.Urls;
import cn.com.syrerel.yimei.json.HttpToObjectUtil;
import cn.com.syrerel.yimei.model.Order;
import cn.com.syrerel.yimei.module.base.BaseFragment;
import cn.com.syrerel.yimei.utils.AccountUtils;
import cn.com.syrerel.yimei.utils.GetPageTotalUtils;
import cn.com.syrerel.yimei.utils.OrderUtils;
import cn.com.syrerel.yimei.utils.ToastUtils;

import com.android.common.framework.http.client.RequestParams;
import com.android.common.util.IntentUtils;
import com.android.common.util.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class OrderFragment extends BaseFragment {
    /**
     * Page being requested: set to 1 for a refresh, incremented for load-more, then overwritten by
     * the page number the server returns.
     */
    private int pageNo;
    /**
     * Total order count from the last successful response; combined with pageSize to derive
     * pageCount.
     */
    private int total;
    private ArrayList<Order.OrderItem> orderList;
    private View mRootView;
    private PullToRefreshListView mListView;
    private ImageView mNodataView;
    private OrderAdapter orderAdapter;
    /**
     * Order category sent to the server; onCreate replaces it with the "orderType" argument.
     */
    private int orderType = 1;
    /**
     * Records the mode of the last loadData call so the asynchronous callback knows whether to
     * append or replace rows, and whether to roll pageNo back on failure.
     */
    private boolean isLoadMore = false;
    /**
     * Requested page size; replaced by the server's value after each success.
     */
    private int pageSize = 8;
    private LinearLayout mExceptionView;
    /**
     * Number of pages from GetPageTotalUtils; it stays 0 until a response sets it, and loadData
     * still sends a load-more request while it is below 1.
     */
    private int pageCount = 0;
    private ProgressBar mProgressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so the registration spans the whole
        // fragment lifetime.
        BusProvider.getEventBusInstance().register(this);
        // getArguments() must be non-null; a missing "orderType" key yields 0.
        orderType = getArguments().getInt("orderType");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is inflated only once, and later calls return the same view, so the list
        // and its loaded orders survive view recreation.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_order, null);
            initView();
            setListener();
        } else {
            // A reused root may still be attached to its previous container, so that container's
            // children are removed before the view is returned to be added again.
            ViewGroup parent = (ViewGroup) mRootView.getParent();
            if (parent != null) {
                parent.removeAllViewsInLayout();
            }
        }
        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The rows are cleared and the spinner shown only when online, so offline the previous
        // rows stay visible; the reload below runs in both cases.
        if (NetworkUtils.isNetworkAvailable(YiMeiApp.mAppContext)) {
            orderList.clear();
            mListView.hideFooterView();
            orderAdapter.notifyDataSetChanged();
            mProgressBar.setVisibility(View.VISIBLE);
        }
        loadData(false);
    }

    public void onEventMainThread(Message event) {
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * 初始化view对象
     *
     */
    private void initView() {
        orderList = new ArrayList<>();
        orderAdapter = new OrderAdapter(getActivity());
        mListView = (PullToRefreshListView) mRootView.findViewById(R.id.order_list);
        // Appending the order type gives each category's list its own tag.
        mListView.setTimeTag("OrderFragment" + orderType);
        mListView.setPullLoadEnable(true);
        mNodataView = (ImageView) mRootView.findViewById(R.id.fragment_head_nodata);
        mListView.setDivider(getActivity().getResources().getDrawable(R.mipmap.horizontal_line_bg));
        mListView.setPullAndRefreshListViewListener(pullAndRefreshListViewListener);
        mListView.setAdapter(orderAdapter);
        mProgressBar = (ProgressBar)mRootView.findViewById(R.id.loading_progress);
        mExceptionView = (LinearLayout)mRootView.findViewById(R.id.exceptionView);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bg = new Bundle();
                // The click position is shifted by two to index orderList, so position 2 opens the
                // first order.
                bg.putString("title", orderList.get(position - 2).getTitle());
                // The passed total is the cash price plus the points used. For example, a
                // priceTotal of 80.0 with useScore 20 gives "100.0".
                bg.putString("prizeTotal", String.valueOf(Double.valueOf(orderList.get(position - 2).getPriceTotal()) + orderList.get(position - 2).getUseScore()));
                bg.putInt("total", orderList.get(position - 2).getTotal());
                bg.putString("orderNO", orderList.get(position - 2).getOrderNO());
                bg.putString("orderId", "" + orderList.get(position - 2).getOrderID());
                bg.putString("phone", orderList.get(position - 2).getPhone());
                bg.putString("imgUrl", orderList.get(position - 2).getImageUrl());
                bg.putInt("order_canusescore", orderList.get(position - 2).getUseScore());
                bg.putString("activitiesID", orderList.get(position - 2).getActivitiesID());
                IntentUtils.startActivity(getActivity(), OrderDetailActivity.class, bg);
            }
        });
    }

    @Override
    protected void loadData(boolean isLoadMore) {
        // Stored before the request so the response callback, which runs later, reads the matching
        // mode.
        this.isLoadMore = isLoadMore;
        if (isLoadMore) {
            // Advanced before the checks, so pageNo already names the page about to be requested.
            pageNo++;
            // A pageCount below 1 means no response has set it, or there are no orders; the footer
            // is hidden but the request still goes out.
            if (pageCount < 1) {
                mListView.hideFooterView();
            } else if (pageCount < pageNo && NetworkUtils.isNetworkAvailable(getActivity())) {
                mListView.notMoreData();
                // For totals from 1 to 5 the footer is hidden entirely instead of showing the
                // no-more-data state.
                if (total > 0 && total < 6) {
                    mListView.hideFooterView();
                }
                return;
            }
        } else {
            // A refresh always restarts from the first page.
            pageNo = 1;
        }
        getData();
    }

    private void setListener() {
        mExceptionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListView.setVisibility(View.VISIBLE);
                mExceptionView.setVisibility(View.GONE);
                loadData(false);
            }
        });

    }
    private RequestParams generateParameters() {
        long time = System.currentTimeMillis();
        Map<String, String>  signmap=new HashMap<>();
        // The same five values go into the signature map and the request params and share one
        // timestamp, so the signature covers exactly what is sent; changing only one side makes
        // the two disagree.
        signmap.put("userId", AccountUtils.getUserID(getActivity()));
        signmap.put("pageNo", "" + pageNo);
        signmap.put("pageSize", String.valueOf(pageSize));
        signmap.put("orderType", ""+orderType);
        signmap.put("r", String.valueOf(time));

        // OrderUtils.signParamMap computes the sign value from the map above, and it is sent as an
        // extra parameter.
        String sign= OrderUtils.signParamMap("YOUR_SIGN_KEY", signmap);

        RequestParams params = new RequestParams();
        params.put("userId", AccountUtils.getUserID(getActivity()));
        params.put("pageNo", "" + pageNo);
        params.put("pageSize", String.valueOf(pageSize));
        params.put("orderType", ""+orderType);
        params.put("r", String.valueOf(time));
        params.put("sign", sign);
        return params;
    }

    private void getData() {
        mNodataView.setVisibility(View.GONE);
        RequestParams params = generateParameters();
        // getLoginAccount must return an account here; its session id travels with the request.
        String sessionId = AccountUtils.getLoginAccount(getActivity()).getSessionId();
        String url = Urls.USER_ORDER_LIST;
        HttpToObjectUtil.RequestT(getActivity(), url, Order.class, sessionId, params, null, new HttpToObjectUtil.HttpToObjectHelper() {
            @Override
            public void onSuccess(int statusCode, Object object) {
                super.onSuccess(statusCode, object);
                Order order = (Order) object;
                // The paging fields are replaced from the response, so the next loadData uses the
                // server's page number and size rather than the local ones.
                pageNo = order.getPageNo();
                pageSize = order.getPageSize();
                total = order.getTotal();
                pageCount = GetPageTotalUtils.getPageTotal(total, pageSize);
                mListView.setVisibility(View.VISIBLE);
                mExceptionView.setVisibility(View.GONE);
                // Zero pages while online means there are no orders of this type: the empty image
                // is shown and both refresh indicators stop.
                if(pageCount == 0 && NetworkUtils.isNetworkAvailable(getActivity())){
                    mNodataView.setVisibility(View.VISIBLE);
                    mProgressBar.setVisibility(View.GONE);
                    mListView.hideFooterView();
                    mListView.stopRefresh(true);
                    mListView.stopLoadMore();
                } else {
                    mNodataView.setVisibility(View.GONE);

                    ArrayList<Order.OrderItem> data = order.getData();
                    // A null or empty page leaves the rows unchanged, but the spinner and
                    // indicators below are still stopped.
                    if(data!=null && !"".equals(data) && data.size()>0){
                        Log.i("test",  "getData-->OrderFragment"+isLoadMore);
                        // Load-more appends the new page. A refresh replaces the rows, clearing
                        // the existing list in place when it has items or adopting the response
                        // list when it is empty.
                        if (isLoadMore) {
                            orderList.addAll(data);
                        } else {
                            if (orderList != null && orderList.size() > 0) {
                                orderList.clear();
                                orderList.addAll(data);
                            } else {
                                orderList = data;
                            }
                        }

                        // The adapter is handed the list again because the refresh branch may have
                        // made orderList a different object.
                        orderAdapter.setorderList(orderList);
                        orderAdapter.notifyDataSetChanged();
                    }
                    mProgressBar.setVisibility(View.GONE);
                    StopRefresh();
                }
            }

            @Override
            public void onFailure(Context context, Throwable error, String content) {
                super.onFailure(context, error, content);
                if (isLoadMore) {
                    // Undoes the increment from loadData so the next load-more asks for the same
                    // page again.
                    pageNo--;
                }
                mProgressBar.setVisibility(View.GONE);
                StopRefresh();
                // The retry view is shown only when no orders are on screen; otherwise the current
                // rows stay visible.
                showOrHideExceptionView();
            }
        });
    }

    /**
     * Stops both the pull-down refresh and the load-more indicator, whichever is running.
     */
    private void StopRefresh() {
        mListView.stopRefresh(true);
        mListView.stopLoadMore();
    }

    /**
     * 下拉刷新 加载数据监听器
     */
    PullToRefreshListView.PullAndRefreshListViewListener pullAndRefreshListViewListener = new PullToRefreshListView.PullAndRefreshListViewListener() {
        @Override
        public void onRefresh() {
            // Offline, the pull is cancelled and a network toast is shown instead of sending a
            // request.
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                boolean isShowLocal = orderList != null & orderList.size() > 0;
                if (isShowLocal) {
                    pageNo = 1;
                }
                loadData(false);
            } else {
                StopRefresh();
                ToastUtils.showNetworkException(getActivity());
            }
        }

        @Override
        public void onLoadMore() {
            // Each scroll to the end asks loadData for the next page.
            loadData(true);
        }
    };

    private void showOrHideExceptionView() {
        mProgressBar.setVisibility(View.GONE);
        if (orderList != null && orderList.size() > 0) {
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
        BusProvider.getEventBusInstance().unregister(this);
    }
}
