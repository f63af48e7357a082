/*
 * Shows a paged list of special entries in a pull-to-refresh list, asking for pages of four from a
 * URL built from the page number and size. initView wires up the list and adapter and then starts
 * a page-one request. Refresh asks for page one again, and load-more moves pageNo forward. The
 * shared callback then replaces or appends to specialListses, depending on the isLoadMore field
 * set just before the request. The adapter holds the same list object, so each change is followed
 * by notifyDataSetChanged. A failure rolls back the page counter and, when nothing is listed,
 * swaps the list for a tappable error view that retries page one.
 */
package cn.com.syrerel.yimei.module.special;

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
import cn.com.syrerel.yimei.model.SpecialLists;
import cn.com.syrerel.yimei.module.base.BaseMultiImgFragment;

import com.android.common.util.NetworkUtils;
import com.velrelin.android.basic.Mofang;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SpecialFragment extends BaseMultiImgFragment implements
        PullToRefreshListView.PullAndRefreshListViewListener,
        View.OnClickListener {

    private SpecialListAdapter specialListAdapter;
    private ProgressBar mProgressBar;
    private boolean isFirst = true;
    private LinearLayout mExceptionView;
    private View view;
    private PullToRefreshListView mListView;
    /**
     * This list is shared by reference with specialListAdapter, and it is cleared and refilled in
     * place rather than replaced, so the adapter keeps seeing the current rows.
     */
    private ArrayList<SpecialLists> specialListses = new ArrayList<>();
    /**
     * Records the mode of the latest request; loadData sets it, and the response callbacks read it
     * to choose between appending and replacing and to decide whether to roll back pageNo.
     */
    private boolean isLoadMore = false;
    /**
     * pageNo is advanced before a load-more request, and after each successful response pageNo,
     * pageCount and total are overwritten with the server's values.
     */
    private int pageNo = 1;
    private int pageCount = 1;
    private int total = 0;
    /**
     * Number of items per page, sent in every request URL.
     */
    private int pageSize = 4;
    private String url;
    private ImageView mNodataIv;

    public static SpecialFragment newInstance(String param1, String param2) {
        SpecialFragment fragment = new SpecialFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public SpecialFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is kept in a field, so when the fragment's view is recreated the same
        // list and its rows are returned instead of being inflated again.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_special, null);
            initView(view);
        } else {
            isFirst = false;
            // A reused view may still be attached to its previous container, and Android will not
            // add a view that already has a parent, so that container's children are removed
            // first.
            ViewGroup p = (ViewGroup) view.getParent();
            if (p != null) {
                p.removeAllViewsInLayout();
            }
        }
        return view;
    }


    private void initView(View view) {
        mProgressBar = (ProgressBar) view.findViewById(R.id.special_loading_progress);
        mListView = (PullToRefreshListView) view.findViewById(R.id.special_list);
        mListView.setTimeTag("SpecialFragment");
        mListView.setPullRefreshEnable(true);
        mListView.setPullLoadEnable(true);
        mListView.getmFooterView().setText("正在努力加载中....");
        mListView.setPullAndRefreshListViewListener(this);
        mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(),true,true));
        specialListAdapter = new SpecialListAdapter(getActivity());
        mListView.setAdapter(specialListAdapter);

        mExceptionView = (LinearLayout) view.findViewById(R.id.exceptionView);
        mExceptionView.setOnClickListener(this);
        // readLocalData starts the page-one request, and refreshContent then puts the screen into
        // its loading state with the list emptied and scrolled to the top.
        readLocalData();
        refreshContent();
    }
    private void readLocalData() {
        initPageUrl();
        loadData(false);
    }
    private void refreshContent() {
        mProgressBar.setVisibility(View.VISIBLE);
        mExceptionView.setVisibility(View.GONE);
        if (mListView != null) {
            mListView.setSelection(0);
        }
        if (specialListAdapter != null && specialListses != null) {
            specialListses.clear();
            specialListAdapter.setSpecialListses(specialListses);
            specialListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void upDateUI(JSONObject jsonObject) {
        super.upDateUI(jsonObject);
        if (jsonObject != null) {
            Json2List<SpecialLists> json2List = Json2List.fromJson(jsonObject.toString(),
                    SpecialLists.class);
            if (json2List.getData() != null && json2List.getData().size() > 0) {
                List<SpecialLists> list = json2List.getData();
                if (specialListses != null) {
                    specialListses.clear();
                }
                specialListses.addAll(list);
                specialListAdapter.setSpecialListses(specialListses);
                specialListAdapter.notifyDataSetChanged();
            }
            mListView.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.GONE);
        }
        loadData(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the error view hides it, shows the progress bar and retries the first page.
            case R.id.exceptionView:
                mProgressBar.setVisibility(View.VISIBLE);
                mExceptionView.setVisibility(View.GONE);
                loadData(false);
                break;
        }
    }

    @Override
    protected void loadData(boolean isLoadMore) {
        this.isLoadMore = isLoadMore;

        if (isLoadMore) {
            pageNo++;
            // When the last known total is between 1 and 3, every item fits on the first page, so
            // the footer is hidden; the request below is still sent.
            if (total > 0 && total < 4) {
                mListView.hideFooterView();
            } else {

                // The empty branch means fall through and fetch; "no more data" is shown only when
                // the network is available and the incremented page is past pageCount. With
                // pageCount 3, for example, going from page 2 to 3 fetches, but going from 3 to 4
                // marks the end and returns.
                if (!(pageCount < pageNo)
                        || !NetworkUtils.isNetworkAvailable(getActivity())) {

                } else {
                    mListView.notMoreData();
                    return;
                }
            }
            getSpecialses(HttpManager.RequestType.FORCE_NETWORK);

        } else {
            pageNo = 1;
            getSpecialses(HttpManager.RequestType.FORCE_NETWORK);
        }
    }
    private void initPageUrl() {
        // With pageNo 2 and pageSize 4, this yields SPECIAL_LIST_URL followed directly by
        // pageNo=2&pageSize=4.
        url = Urls.SPECIAL_LIST_URL + "pageNo=" + pageNo + "&pageSize=" + pageSize;
    }

    private void getSpecialses(HttpManager.RequestType requestType) {
        // Rebuilds the URL from the current pageNo so the request asks for the page that loadData
        // just chose.
        initPageUrl();
        OkHttpJsonToObjectUtils.RequestTList(getActivity(),
                url, SpecialLists.class, requestType, new OkHttpJsonToObjectUtils.OkHttpCallBack() {
                    @Override
                    public void onSuccess(final Json2List json2List) {
                        super.onSuccess(json2List);
                        if (json2List != null && !json2List.equals("")) {
                            ArrayList<SpecialLists> arrayList = (ArrayList<SpecialLists>) json2List.getData();
                            if (arrayList != null) {
                                // The paging state is taken from the server's response rather than
                                // from the page that was requested.
                                pageNo = json2List.getPageNo();
                                pageCount = json2List.getPageTotal();
                                total = json2List.getTotal();
                                // Load-more appends the new page after the rows already shown,
                                // while a refresh replaces them.
                                if (isLoadMore) {
                                    specialListses.addAll(arrayList);
                                } else {
                                    if (specialListses != null) {
                                        specialListses.clear();
                                        specialListses.addAll(arrayList);
                                    } else {
                                        specialListses = arrayList;
                                    }
                                }
                                specialListAdapter.setSpecialListses(specialListses);
                                specialListAdapter.notifyDataSetChanged();
                            }
                        }
                        // These calls run on every success, even when the payload had no list, so
                        // the spinner and both pull indicators always stop.
                        mProgressBar.setVisibility(View.GONE);
                        mListView.setVisibility(View.VISIBLE);
                        mListView.stopRefresh(true);
                        mListView.stopLoadMore();
                    }

                    @Override
                    public void onFailure(final Context context, final Throwable error) {
                        super.onFailure(context, error);
                        // Undoing the increment made in loadData lets the next load-more ask for
                        // the same page again.
                        if (isLoadMore) {
                            pageNo--;
                        }
                        // The error view replaces the list only when there is nothing to show; if
                        // rows are already listed, a failure leaves them visible.
                        if (specialListses == null || specialListses.size() <= 0) {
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
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onRefresh() {
        loadData(false);
    }

    @Override
    public void onLoadMore() {
        loadData(true);
    }
    /**
     * Passes the activity and a fixed page label to Mofang on resume; onPause below makes the
     * matching call.
     */
    public void onResume() {
        super.onResume();
        Mofang.onResume(getActivity(),"专场");
    }
    public void onPause() {
        super.onPause();
        Mofang.onPause(getActivity());
    }
}
