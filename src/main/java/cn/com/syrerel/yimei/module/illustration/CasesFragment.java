/*
 * Shows a paged, pull-to-refresh list of Illustration items for the project ID carried in the host
 * activity's intent. onCreate reads that ID and onCreateView inflates the layout once. initView
 * wires the list, adapter and listeners, then starts the first load. loadData picks the page
 * number and request type, and getIllustrationData fetches that page. Its callbacks merge the
 * results into the shared illustrations list, store the paging counters, and switch between the
 * progress, list, no-data and error views. Pull-to-refresh, load-more and taps on the error view
 * all go back through loadData.
 */
package cn.com.syrerel.yimei.module.illustration;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import cn.com.syrerel.common.okhttp.HttpManager;
import cn.com.syrerel.widget.refreshlist.PullToRefreshListView;
import cn.com.syrerel.yimei.R;
import cn.com.syrerel.yimei.config.Urls;
import cn.com.syrerel.yimei.json.Json2List;
import cn.com.syrerel.yimei.json.okhttp.OkHttpJsonToObjectUtils;
import cn.com.syrerel.yimei.model.Illustration;
import cn.com.syrerel.yimei.module.base.BaseMultiImgFragment;
import cn.com.syrerel.yimei.utils.ToastUtils;

import com.android.common.util.NetworkUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CasesFragment extends BaseMultiImgFragment implements View.OnClickListener {

    private String loadUrl;
    /**
     * Backing list handed to the adapter; a load-more response is appended to it, any other
     * successful response replaces its contents.
     */
    private ArrayList<Illustration> illustrations = new ArrayList<Illustration>();
    private IllustrationAdapter mIllustrationAdapter;
    private PullToRefreshListView mListView;
    private ProgressBar mProgressBar;
    private LinearLayout mExceptionView;
    private ImageView mNodataView;
    /**
     * Root view kept across onCreateView calls, so initView and the first load run only once per
     * fragment instance.
     */
    private View view;
    /**
     * Stays 0 only until onCreate reads the intent.
     */
    private int projectID = 0;
    /**
     * Holds the mode of the latest loadData call so the asynchronous callbacks know whether to
     * append or replace, and whether to roll pageNo back on failure.
     */
    private boolean isLoadMore = false;
    private int pageNo = 1;
    private int pageSize = 10;
    /**
     * total and pageCount come from the last successful response and stay 0 until one arrives.
     */
    private int total = 0;
    private int pageCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An intent without a "projectID" extra loads project 1.
        projectID = getActivity().getIntent().getIntExtra("projectID", 1);
        // getIllustrationData rebuilds this URL before every request, so this is only the starting
        // value.
        loadUrl = Urls.Illustration_LIST_URL + "?pageNo=" + pageNo + "&pageSize=" + pageSize + "&projectID=" + projectID;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.illustration_project_layout, null);
            initView();
        } else {
            // A reused root may still be attached to its previous container, so that container's
            // children are removed before the view is returned again.
            ViewGroup group = (ViewGroup) view.getParent();
            if (group != null) {
                group.removeAllViewsInLayout();
            }
        }
        return view;
    }


    private void initView() {
        mExceptionView = view.findViewById(R.id.exceptionView);
        mNodataView = view.findViewById(R.id.fragment_nodata1);
        mProgressBar = view.findViewById(R.id.loading_progress);
        mProgressBar.setVisibility(View.VISIBLE);
        mListView = view.findViewById(R.id.illustration_project_listview);
        mListView.setPullLoadEnable(true);//设置底部加载更多
        mListView.setTimeTag("FindProject");
        mListView.setDivider(getActivity().getResources().getDrawable(R.mipmap.horizontal_line_bg));
        mListView.setHeaderDividersEnabled(false);
        mListView.getmFooterView().setText("正在努力加载中....");
        mExceptionView.setOnClickListener(this);
        mListView.setPullAndRefreshListViewListener(pullAndRefreshListViewListener);
        // Pauses ImageLoader while the list scrolls or flings, so images load only once scrolling
        // stops.
        mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
        mIllustrationAdapter = new IllustrationAdapter(getActivity(), false);
        mListView.setAdapter(mIllustrationAdapter);
        // First load is neither load-more nor refresh, so it goes out as CACHE_FIRST.
        loadData(false, false);
    }

    /**
     * Load-more advances to the next page and always forces the network. Otherwise pageNo resets
     * to 1, and a refresh forces the network while an initial load tries the cache first.
     */
    protected void loadData(boolean isLoadMore, boolean isRefresh) {
        this.isLoadMore = isLoadMore;
        if (isLoadMore) {
            pageNo++;
            // pageCount below 1 means no page count has been received yet, or the server reported
            // none. The footer is hidden, but the request is still sent.
            if (pageCount < 1) {
                mListView.hideFooterView();
            } else {
                // Example: pageCount 3 and pageNo now 4 with a network available gives "no more
                // data" and no request. When offline, the request is still sent and its failure
                // callback handles the outcome.
                if (pageCount < pageNo && NetworkUtils.isNetworkAvailable(getActivity())) {
                    mListView.notMoreData();
                    // For totals of 1 to 5, the footer is hidden outright instead of staying in
                    // the no-more-data state.
                    if (total > 0 && total < 6) {
                        mListView.hideFooterView();

                    }
                    return;
                }
            }
            getIllustrationData(HttpManager.RequestType.FORCE_NETWORK);
        } else {
            pageNo = 1;
            if (isRefresh) {
                getIllustrationData(HttpManager.RequestType.FORCE_NETWORK);
            } else {
                getIllustrationData(HttpManager.RequestType.CACHE_FIRST);
            }
        }
    }

    private void getIllustrationData(HttpManager.RequestType requestType) {
        mNodataView.setVisibility(View.GONE);
        loadUrl = Urls.Illustration_LIST_URL + "?pageNo=" + pageNo + "&pageSize=" + pageSize + "&projectID=" + projectID;
        // Remembers the page this request asked for, so a failure rolls back only if no other
        // response has changed pageNo in the meantime.
        final int requestedPageNo = pageNo;
        OkHttpJsonToObjectUtils.RequestTList(getActivity(), loadUrl, Illustration.class, requestType, new OkHttpJsonToObjectUtils.OkHttpCallBack() {
            @Override
            public void onSuccess(Json2List json2List) {
                super.onSuccess(json2List);
                if (json2List != null && !json2List.equals("")) {
                    ArrayList<Illustration> arrayList = (ArrayList<Illustration>) json2List.getData();
                    if (arrayList != null) {
                        // The server's page number overrides the local counter.
                        pageNo = json2List.getPageNo();
                        pageCount = json2List.getPageTotal();
                        total = json2List.getTotal();
                        // Zero pages means no results: the no-data image is shown and refreshing
                        // stops. The method returns early and leaves the existing rows untouched.
                        if (pageCount == 0) {
                            mNodataView.setVisibility(View.VISIBLE);
                            mProgressBar.setVisibility(View.GONE);
                            mListView.setFooterDividersEnabled(false);
                            StopRefresh();
                            return;
                        } else {
                            mListView.setFooterDividersEnabled(true);
                            mNodataView.setVisibility(View.GONE);
                            if (isLoadMore) {
                                illustrations.addAll(arrayList);
                            } else {
                                if (illustrations != null && illustrations.size() > 0) {
                                    illustrations.clear();
                                    illustrations.addAll(arrayList);
                                } else {
                                    // Adopts the response list itself as the backing list instead
                                    // of copying it.
                                    illustrations = arrayList;
                                }
                            }
                            mIllustrationAdapter.setIllustration(illustrations);
                            mIllustrationAdapter.notifyDataSetChanged();
                        }
                    }
                }
                // Also reached when the response or its data is null, so the spinner and refresh
                // indicators are cleared on every success.
                mProgressBar.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
                StopRefresh();
            }

            @Override
            public void onFailure(String content) {
                super.onFailure(content);
                // Example: load-more from page 2 requests page 3. If that fails while pageNo is
                // still 3, it drops back to 2, so the next load-more asks for page 3 again.
                if (isLoadMore && pageNo == requestedPageNo) {
                    pageNo = requestedPageNo - 1;
                }
                mProgressBar.setVisibility(View.GONE);
                // The full-screen error view appears only when nothing has been loaded; rows
                // already shown stay visible.
                if (illustrations == null || illustrations.size() <= 0) {
                    showOrHideExceptionView();
                }
                StopRefresh();
            }

            @Override
            public void onFailure(Context context, Throwable error) {
                // Same handling as the string-based failure above, plus printing the stack trace.
                error.printStackTrace();
                super.onFailure(context, error);
                if (isLoadMore && pageNo == requestedPageNo) {
                    pageNo = requestedPageNo - 1;
                }
                mProgressBar.setVisibility(View.GONE);
                if (illustrations == null || illustrations.size() <= 0) {
                    showOrHideExceptionView();
                }
                StopRefresh();
            }
        });
    }

    @Override
    protected void upDateUI(JSONObject object) {
        super.upDateUI(object);
        if (object != null) {
            Json2List<Illustration> tJson2List = Json2List.fromJson(object.toString(), Illustration.class);
            if (tJson2List.getData() != null) {
                List<Illustration> illustrationList = tJson2List.getData();
                if (illustrations != null) {
                    illustrations.clear();
                }
                illustrations.addAll(illustrationList);
                mIllustrationAdapter.setIllustration(illustrations);
                mIllustrationAdapter.notifyDataSetChanged();
            }
            mProgressBar.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        }
        loadData(false);
    }

    @Override
    public void onClick(View v) {
        // Only the error view is handled: tapping it hides the view, shows the spinner and retries
        // as a forced-network refresh.
        switch (v.getId()) {
            case R.id.exceptionView:
                mExceptionView.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.VISIBLE);
                loadData(false, true);
                break;
        }
    }

    PullToRefreshListView.PullAndRefreshListViewListener pullAndRefreshListViewListener = new PullToRefreshListView.PullAndRefreshListViewListener() {

        @Override
        public void onRefresh() {
            // Without a network, the pull gesture is ended at once and a toast is shown, so no
            // request is sent.
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                if (illustrations != null && illustrations.size() > 0) {
                    pageNo = 1;
                }
                loadData(false, true);
            } else {
                StopRefresh();
                ToastUtils.showNetworkException(getActivity());
            }
        }

        @Override
        public void onLoadMore() {
            // Routed through loadData, which may stop at "no more data" without sending a request.
            loadData(true, false);
        }
    };

    /**
     * Shows either the list or the error view, never both, depending on whether any rows are
     * loaded.
     */
    private void showOrHideExceptionView() {
        mProgressBar.setVisibility(View.GONE);
        if (illustrations != null && illustrations.size() > 0) {
            mListView.setVisibility(View.VISIBLE);
            mExceptionView.setVisibility(View.GONE);
        } else {
            mListView.setVisibility(View.GONE);
            mExceptionView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Ends both the header refresh and the footer load-more indicators; every load outcome calls
     * this so neither spinner is left running.
     */
    private void StopRefresh() {
        mListView.stopRefresh(true);
        mListView.stopLoadMore();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
