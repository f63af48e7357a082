/*
 * Shows the logged-in account's collected cases in a pull-to-refresh list, fetching pages from the
 * collection endpoint with type 2 and the session id sent as a cookie. loadData picks the page
 * number, and getData sends the request and appends the parsed Illustrations to the list it shares
 * with the adapter. The pageNo, pageSize and total in each response decide whether load-more
 * fetches another page. Pull-down refresh, onResume and a tap on the error view restart from page
 * one, while pull-up asks for the next page; the callbacks switch between the progress bar, the
 * empty image, the error view and the list.
 */
package cn.com.syrerel.yimei.module.infocenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import cn.com.syrerel.widget.refreshlist.PullToRefreshListView;
import cn.com.syrerel.yimei.R;
import cn.com.syrerel.yimei.config.Urls;
import cn.com.syrerel.yimei.YiMeiApp;
import cn.com.syrerel.yimei.json.JSONHelper;
import cn.com.syrerel.yimei.model.Illustration;
import cn.com.syrerel.yimei.module.base.BaseFragment;
import cn.com.syrerel.yimei.module.discount.DetailActivity;
import cn.com.syrerel.yimei.utils.AccountUtils;
import cn.com.syrerel.yimei.utils.GetPageTotalUtils;
import cn.com.syrerel.yimei.utils.ToastUtils;

import com.android.common.framework.http.client.AsyncHttpClient;
import com.android.common.framework.http.client.AsyncHttpResponseHandler;
import com.android.common.framework.http.client.RequestParams;
import com.android.common.util.IntentUtils;
import com.android.common.util.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectionCasesFragment extends BaseFragment {
    /**
     * Kept across onCreateView calls so the inflated layout and its loaded rows survive view
     * recreation.
     */
    private View view;
    private PullToRefreshListView pl_collectionCase;
    private ProgressBar loading_progressCase;
    private LinearLayout ll_exceptionCase;
    private CollectionCasesAdapter adapter;
    private List<Illustration> illustrations;
    private ImageView iv_noDataCase;


    /**
     * Current page, 1-based; set to 1 by a fresh load and raised by load-more.
     */
    private int pageNo;
    /**
     * Starts at 8 but is replaced by the pageSize in each successful response.
     */
    private int pageSize = 8;
    private int total;
    /**
     * Stays 0 until a response reports a total, which the load-more checks rely on.
     */
    private int pageCount = 0;
    //判断是否是加载更多
    private boolean isLoadMore = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate only once; on later calls the cached view is detached from its old parent,
        // because a view can have only one parent when it is returned again.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_collection_case, null);
            initView();
        } else {
            ViewGroup viewGroup = (ViewGroup)view.getParent();
            if (viewGroup != null) {
                viewGroup.removeAllViewsInLayout();
            }
        }
        return view;
    }

    private void initView() {
        // This list is handed to the adapter on the first non-empty response and grows in place
        // after that.
        illustrations = new ArrayList<>();
        loading_progressCase = (ProgressBar) view.findViewById(R.id.loading_progressCase);
        iv_noDataCase = (ImageView) view.findViewById(R.id.iv_noDataCase);
        ll_exceptionCase = (LinearLayout) view.findViewById(R.id.exceptionView);
        pl_collectionCase = (PullToRefreshListView) view.findViewById(R.id.pl_collectionCase);
        pl_collectionCase.setPullLoadEnable(true);
        pl_collectionCase.setDivider(getActivity().getResources().getDrawable(R.mipmap.horizontal_line_bg));
        pl_collectionCase.setPullAndRefreshListViewListener(listener);
        adapter = new CollectionCasesAdapter(getActivity());
        pl_collectionCase.setAdapter(adapter);
        pl_collectionCase.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Opens the detail screen for the clicked case with fixed extras, marking it as
                // already collected.
                Intent intent = new Intent(getActivity(), DetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("type", 2);
                bundle.putInt("exampleID", Integer.valueOf(illustrations.get(position - 2).getExampleID()));
                bundle.putInt("ad", 84);
                bundle.putString("title", "案例详情");
                bundle.putBoolean("isCollected", true);
                intent.putExtras(bundle);
                IntentUtils.startActivity(getActivity(), intent);
            }
        });

        ll_exceptionCase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry from the error view: show the spinner, hide the error view and reload page
                // one.
                loading_progressCase.setVisibility(View.VISIBLE);
                ll_exceptionCase.setVisibility(View.GONE);
                loadData(false);
            }
        });
    }

    //上拉加载更多监听
    private PullToRefreshListView.PullAndRefreshListViewListener listener = new PullToRefreshListView.PullAndRefreshListViewListener() {

        @Override
        public void onRefresh() {
            // Clearing before the reload keeps page one's results from being appended after the
            // old rows.
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                if (illustrations != null && illustrations.size() > 0) {
                    illustrations.clear();
                    adapter.notifyDataSetChanged();
                    pageNo = 1;
                }
                loadData(false);
            } else {
                // Without a network no request is made, so the pull header is closed here and a
                // toast explains why.
                stopRefresh();
                ToastUtils.showNetworkException(getActivity());
            }
        }

        @Override
        public void onLoadMore() {
            loadData(true);
        }
    };

    @Override
    protected void loadData(boolean isloadmore) {
        // Remembered so that onFailure knows whether to undo the page increment.
        this.isLoadMore = isloadmore;
        if (isloadmore) {
            // The page is raised before the checks, so a later failure must lower it again.
            pageNo = pageNo + 1;
            // No page count known yet (no response, or a total of 0): hide the footer but still
            // fall through and request.
            if (pageCount < 1) {
                pl_collectionCase.hideFooterView();
            } else if (pageCount < pageNo) {
                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                    pl_collectionCase.notMoreData();
                    // A small total of 1 to 5 also hides the footer entirely.
                    if(total > 0 && total < 6) {
                        pl_collectionCase.hideFooterView();
                    }
                    return;
                }
            }
        } else {
            pageNo = 1;
        }
        getData();
    }

    private void getData() {
        iv_noDataCase.setVisibility(View.GONE);
        // Read on every request so the cookie follows the current login.
        String sessionId = AccountUtils.getLoginAccount(getActivity()).getSessionId();
        RequestParams params = new RequestParams();

        params.put("pageNo", String.valueOf(pageNo));
        params.put("pageSize", String.valueOf(pageSize));
        params.put("type", String.valueOf(2));

        Map<String, String> headers = new HashMap<>();
        // The Cookie header is added only for a non-empty session id; otherwise the request goes
        // out with no headers.
        if (sessionId != null && sessionId.length() > 0) {
            headers.put("Cookie", "common_session_id=" + sessionId);
        }

        AsyncHttpClient.getHttpClientInstance().get(getActivity(), Urls.GET_COLLECTION_LIST, headers, params, null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int httpCode, String content) {
                super.onSuccess(httpCode, content);
                try {
                    JSONObject resultsObj = new JSONObject(content);
                    // The server's paging values replace the local ones, so the next load-more
                    // counts on from the page the server reports.
                    pageNo = resultsObj.optInt("pageNo");
                    pageSize = resultsObj.optInt("pageSize");
                    total = resultsObj.optInt("total");
                    pageCount = GetPageTotalUtils.getPageTotal(total, pageSize);
                    // Zero pages with a network means the collection is empty: show the empty
                    // image and stop every spinner and footer.
                    if (pageCount == 0 && NetworkUtils.isNetworkAvailable(getActivity())) {
                        iv_noDataCase.setVisibility(View.VISIBLE);
                        ll_exceptionCase.setVisibility(View.GONE);
                        loading_progressCase.setVisibility(View.GONE);
                        pl_collectionCase.hideFooterView();//隐藏加载更多界面
                        pl_collectionCase.stopRefresh(true);
                        pl_collectionCase.stopLoadMore();
                    } else{
                        iv_noDataCase.setVisibility(View.GONE);
                        int status = resultsObj.optInt("status");
                        // A negative status leaves the list and spinners as they are.
                        if (status >= 0) {
                            // A missing data or exampleList field throws JSONException, which is
                            // only printed below.
                            JSONArray jsonArray = resultsObj.getJSONObject("data").getJSONArray("exampleList");

                            if (jsonArray != null && jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    Illustration illustration = JSONHelper.getObject(jsonArray.getJSONObject(i).toString(), Illustration.class);
                                    // Appending is what makes load-more pages build up; the
                                    // refresh paths clear the list first.
                                    illustrations.add(illustration);
                                }
                                adapter.setIllustrations(illustrations);
                            }
                            // Runs even when the page was empty, so the list redraws after the
                            // refresh paths cleared it.
                            adapter.notifyDataSetChanged();
                            pl_collectionCase.setVisibility(View.VISIBLE);
                            loading_progressCase.setVisibility(View.GONE);
                            stopRefresh();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                // Undo the load-more increment so the next attempt asks for the same page.
                if (isLoadMore) {
                    pageNo--;
                }
                loading_progressCase.setVisibility(View.GONE);
                stopRefresh();
                // The error view replaces the list only when nothing has loaded; otherwise the
                // existing rows stay visible.
                showOrHideExceptionView();
            }
        });
    }

    //显示或隐藏异常界面
    private void showOrHideExceptionView() {
        // Shows the exception view only when nothing is loaded.
        loading_progressCase.setVisibility(View.GONE);
        if (illustrations != null && illustrations.size() > 0) {
            pl_collectionCase.setVisibility(View.VISIBLE);
            ll_exceptionCase.setVisibility(View.GONE);
        } else {
            pl_collectionCase.setVisibility(View.GONE);
            ll_exceptionCase.setVisibility(View.VISIBLE);
        }

    }

    //下拉头回位
    private void stopRefresh() {
        // Ends both the pull-down header and the load-more footer animations.
        pl_collectionCase.stopRefresh(true);
        pl_collectionCase.stopLoadMore();
    }

    @Override
    public void onResume() {
        super.onResume();
        // With a network the old rows are cleared so page one replaces them; without one they
        // stay, and the request's failure path keeps them visible.
        if (NetworkUtils.isNetworkAvailable(YiMeiApp.mAppContext)) {
            illustrations.clear();
            adapter.notifyDataSetChanged();
        }
        loadData(false);
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
