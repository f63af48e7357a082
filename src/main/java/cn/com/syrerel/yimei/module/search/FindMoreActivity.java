/*
 * Shows a paged list of search results for one category (Activities, Circle, Hospital, Doctor or
 * Project), chosen by the static searchType, and lets the user run the search again with a new
 * keyword. On creation the activity reads the keyword from the intent, builds the views and a
 * header label, binds the one list and adapter for the category, and requests page 1. loadData
 * picks the page number, getData builds the URL and sends the request, and the callbacks either
 * merge the returned rows into the category's list or roll the page number back. pageNo, total,
 * pageCount and isLoadMore are shared between these steps and the asynchronous callbacks, so each
 * request depends on what the previous response stored.
 */
package cn.com.syrerel.yimei.module.search;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.syrerel.common.okhttp.HttpManager;
import cn.com.syrerel.widget.refreshlist.PullToRefreshListView;
import cn.com.syrerel.yimei.R;
import cn.com.syrerel.yimei.config.Urls;
import cn.com.syrerel.yimei.json.okhttp.OkHttpJsonToObjectUtils;
import cn.com.syrerel.yimei.model.CircleList;
import cn.com.syrerel.yimei.model.Discounts;
import cn.com.syrerel.yimei.model.SearchResult;
import cn.com.syrerel.yimei.module.circle.CircleAdapter;
import cn.com.syrerel.yimei.module.discount.DisCountAdapter;
import cn.com.syrerel.yimei.utils.GetPageTotalUtils;
import cn.com.syrerel.yimei.utils.SearchUtils;
import cn.com.syrerel.yimei.utils.TextUtils;

import com.android.common.util.DisplayUtils;
import com.android.common.util.NetworkUtils;
import com.velrelin.android.basic.Mofang;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class FindMoreActivity extends Activity implements View.OnClickListener {
    private Button btn_back;
    private EditText edt_find;
    private ImageView iv_cancle;
    private TextView tv_find;
    private PullToRefreshListView list_more;
    private DisCountAdapter discountAdapter;
    private CircleAdapter circleAdapter;
    private HospitalItemAdapter hospitalItemAdapter;
    private DoctorItemAdapter doctorItemAdapter;
    private ProjectItemAdapter projectItemAdapter;

    private ProgressBar loading_progress;
    private LinearLayout exceptionView;
    /**
     * The page requested next, counted from 1; loadData raises it before a load-more request, and
     * a failed request lowers it again.
     */
    private int pageNo = 1;
    /**
     * Rows per page sent to the server: 10 by default, raised to 20 in initView for Doctor and
     * Project before any request is made.
     */
    private int pageSize = 10;
    /**
     * Row count from the last non-empty response; it feeds pageCount, and loadData uses it to hide
     * the footer when there are fewer than 6 results.
     */
    private int total = 0;
    /**
     * Page total derived from total and pageSize; it stays 0 until a non-empty response arrives,
     * and in that case loadData hides the footer instead of reporting the end of the data.
     */
    private int pageCount = 0;
    /**
     * Mode of the latest loadData call; the callbacks read this field, so they act on whichever
     * request was started last.
     */
    private boolean isLoadMore = false;
    private TextView headTextView;

    /**
     * initData allocates only the list for the current searchType and leaves the others null;
     * showLoadingOrError and clearResults rely on that.
     */
    private ArrayList<Discounts> discountses;
    private ArrayList<CircleList.CircleData> circleDatas;
    private ArrayList<SearchResult.HospitalEntity.DataEntity> hospitalDatas;
    private ArrayList<SearchResult.DoctorEntity.DataEntity> docotorDatas;
    private ArrayList<SearchResult.ProjectEntity.DataEntity> projectDatas;

    /**
     * Rebuilt by initPageUrl from key, type, pageNo and pageSize just before each request.
     */
    private String url = "";
    /**
     * Category code 1 to 5, set by getData; it must be set before initPageUrl reads it.
     */
    private String type = "";
    /**
     * Taken from the intent extra, replaced by the trimmed input on a new search, and saved to
     * history after each successful response.
     */
    private String key = "";

    /**
     * Static, so one value is shared by every instance; it is read in initView, initData and each
     * getData call, so it must hold the wanted category when the activity is created.
     */
    public static MoreType searchType = MoreType.Activities;

    public enum MoreType {
        Activities, Circle, Hospital, Doctor, Project
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_more);
        // getKey runs first so initView can pre-fill the search box; initView must come before
        // initData, which uses headTextView and list_more, and initData must come before loadData
        // so the list and adapter exist when results arrive.
        getKey();
        initView();
        initData();
        setListener();
        loadData(false);

    }

    /**
     * Sets the header label, allocates the one result list and creates its adapter for the current
     * category; the headers were already added to list_more in initView, so the adapter is set
     * after them.
     */
    private void initData() {
        switch (searchType) {
            case Activities:
                headTextView.setText("优惠活动");
                discountses = new ArrayList<Discounts>();
                discountAdapter = new DisCountAdapter(this, false);
                list_more.setAdapter(discountAdapter);
                break;
            case Circle:
                headTextView.setText("日记/帖子");
                circleDatas = new ArrayList<CircleList.CircleData>();
                circleAdapter = new CircleAdapter(this);
                list_more.setAdapter(circleAdapter);
                break;
            case Hospital:
                headTextView.setText("医院");
                hospitalDatas = new ArrayList<SearchResult.HospitalEntity.DataEntity>();
                hospitalItemAdapter = new HospitalItemAdapter(this);
                list_more.setAdapter(hospitalItemAdapter);
                break;
            case Doctor:
                headTextView.setText("医生");
                docotorDatas = new ArrayList<SearchResult.DoctorEntity.DataEntity>();
                doctorItemAdapter = new DoctorItemAdapter(this, true);
                list_more.setAdapter(doctorItemAdapter);
                break;
            case Project:
                headTextView.setText("项目");
                projectDatas = new ArrayList<SearchResult.ProjectEntity.DataEntity>();
                projectItemAdapter = new ProjectItemAdapter(this);
                list_more.setAdapter(projectItemAdapter);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.iv_cancle:
                edt_find.setText("");
                break;
            case R.id.tv_find:
                if (!TextUtils.isEmpty(edt_find.getText())) {
                    // A new keyword resets total and pageCount to 0 and empties the current list,
                    // so loadData(false) restarts at page 1 and showLoadingOrError sees an empty
                    // list and shows the spinner; empty input does nothing.
                    key = edt_find.getText().toString().trim();
                    total = 0;
                    pageCount = 0;
                    clearResults(discountses, discountAdapter);
                    clearResults(circleDatas, circleAdapter);
                    clearResults(hospitalDatas, hospitalItemAdapter);
                    clearResults(docotorDatas, doctorItemAdapter);
                    clearResults(projectDatas, projectItemAdapter);
                    loadData(false);
                }
                break;
            case R.id.exceptionView:
                // Tapping the error view retries from page 1.
                loadData(false);
                break;
            default:
                break;
        }
    }

    /** Only the shown category has a list; its rows are emptied for a new search. */
    private static void clearResults(List<?> results, BaseAdapter adapter) {
        // The adapter is created together with its list in initData, so it is non-null whenever
        // the list is; that is why it is only touched after this check.
        if (results != null) {
            results.clear();
            adapter.notifyDataSetChanged();
        }
    }

    private void getKey() {
        key = getIntent().getStringExtra("key");
    }

    private void initView() {
        btn_back = (Button) findViewById(R.id.btn_back);
        edt_find = (EditText) findViewById(R.id.edt_find);
        iv_cancle = (ImageView) findViewById(R.id.iv_cancle);
        tv_find = (TextView) findViewById(R.id.tv_find);
        // With no extra the key stays null and the box is left empty; otherwise the cursor is
        // placed after the pre-filled text.
        if (key != null) {
            edt_find.setText(key);
            edt_find.setSelection(key.length());
        }
        exceptionView = (LinearLayout) findViewById(R.id.exceptionView);
        loading_progress = (ProgressBar) findViewById(R.id.loading_progress);
        list_more = (PullToRefreshListView) findViewById(R.id.list_more);
        // A plain TextView header, 50dp tall with 15dp of left padding, carries the category label
        // that initData sets later.
        headTextView = new TextView(this);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                DisplayUtils.dip2px(this, 50));
        headTextView.setLayoutParams(params);
        headTextView.setGravity(Gravity.CENTER_VERTICAL);
        headTextView.setPadding(DisplayUtils.dip2px(this, 15), 0, 0, 0);
        headTextView.setTextColor(Color.parseColor("#c1c1c1"));
        headTextView.setTextSize(18);
        headTextView.setBackgroundColor(Color.WHITE);
        list_more.addHeaderView(headTextView);
        // The tag differs per category, for example FindMoreActivityDoctor for the Doctor
        // category.
        list_more.setTimeTag("FindMoreActivity" + searchType);
        // Pull-to-refresh is off and only loading more at the bottom is on, which is why onRefresh
        // below is empty.
        list_more.setPullRefreshEnable(false);
        list_more.setPullLoadEnable(true);

        // Image loading is paused both while the list scrolls and while it flings.
        list_more.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
        // Doctor and Project pages hold 20 rows and have no row dividers; this runs before the
        // first request, so the URL already carries the larger size.
        if (searchType == MoreType.Doctor || searchType == MoreType.Project) {
            pageSize = 20;
            list_more.setDividerHeight(0);
            list_more.setHeaderDividersEnabled(true);
        }
        View view = new View(this);
        AbsListView.LayoutParams params1 = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                DisplayUtils.dip2px(this, 0.5f));
        view.setLayoutParams(params1);
        view.setBackgroundColor(Color.parseColor("#e5e5e5"));
        list_more.addHeaderView(view);

    }

    private void setListener() {
        list_more.setPullAndRefreshListViewListener(new PullToRefreshListView.PullAndRefreshListViewListener() {

            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                // Reaching the bottom of the list requests the next page.
                loadData(true);
            }
        });
        btn_back.setOnClickListener(this);
        iv_cancle.setOnClickListener(this);
        tv_find.setOnClickListener(this);
        exceptionView.setOnClickListener(this);
    }

    /**
     * Changes visibility only while the current category's list is empty, in practice before the
     * first page arrives; once rows are shown, a failed load-more leaves the list visible and only
     * the footer shows the failure. The loading flag takes priority over the error flag, and with
     * both false the list is shown.
     */
    private void showLoadingOrError(boolean isLoading, boolean isError) {
        if ((discountses != null && discountses.size() == 0) || (circleDatas != null && circleDatas.size() == 0) || (hospitalDatas != null && hospitalDatas.size() == 0) || (docotorDatas != null && docotorDatas.size() == 0) || (projectDatas != null && projectDatas.size() == 0)) {
            if (isLoading) {
                loading_progress.setVisibility(View.VISIBLE);
                exceptionView.setVisibility(View.GONE);
                list_more.setVisibility(View.GONE);
            } else if (isError) {
                loading_progress.setVisibility(View.GONE);
                exceptionView.setVisibility(View.VISIBLE);
                list_more.setVisibility(View.GONE);
            } else {
                loading_progress.setVisibility(View.GONE);
                exceptionView.setVisibility(View.GONE);
                list_more.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Picks the page, then calls getData unless paging is used up. Trace with pageCount 3: after
     * page 3 loads, the next load-more raises pageNo to 4, and since 3 < 4, with a network the end
     * of the data is shown and no request is sent; if total were 4, the footer would also be
     * hidden. Without a network the request is sent anyway, and its failure rolls pageNo back.
     */
    public void loadData(boolean isLoadMore) {
        this.isLoadMore = isLoadMore;
        if (isLoadMore) {
            this.pageNo++;
            if (this.pageCount < 1) {
                // With no page total known yet, the footer is hidden, but the request for the
                // incremented page still goes out below.
                list_more.hideFooterView();
            } else if (this.pageCount < pageNo) {
                if (NetworkUtils.isNetworkAvailable(this)) {
                    list_more.notMoreData();
                    if (total > 0 && total < 6) {
                        list_more.hideFooterView();
                    }
                    return;
                }
            }
        } else {
            // A fresh load always restarts at page 1.
            this.pageNo = 1;
        }
        getData();
    }

    /**
     * Builds the query from the current fields; a null key is joined as the text null. Example:
     * key ab, category Doctor and page 2 append ?name=ab&type=4&pageNo=2&pageSize=20 to
     * Urls.GET_SEARCH.
     */
    private void initPageUrl() {
        String name = key;
        if (key != null) {
            try {
                // the search key is user input and must not break the query string
                name = URLEncoder.encode(key, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is a charset every Java platform must support, so this fallback to the raw
                // key is not reached in practice.
                name = key;
            }
        }
        url = Urls.GET_SEARCH + "?name=" + name + "&type=" + type
                + "&pageNo=" + pageNo + "&pageSize=" + pageSize;
    }

    /**
     * Maps the category to its server type code, builds the URL for the current pageNo, shows the
     * spinner if the list is empty, and sends the request with the FORCE_NETWORK request type.
     */
    private void getData() {
        // 1 is the default before the switch; each of the five enum values sets its own code
        // anyway.
        type = "1";
        switch (searchType) {
            case Activities:
                type = "1";
                break;
            case Circle:
                type = "2";
                break;
            case Hospital:
                type = "3";
                break;
            case Doctor:
                type = "4";
                break;
            case Project:
                type = "5";
                break;
        }
        initPageUrl();
        showLoadingOrError(true, false);
        OkHttpJsonToObjectUtils.RequestT(this, url, SearchResult.class, HttpManager.RequestType.FORCE_NETWORK, new OkHttpJsonToObjectUtils.OkHttpCallBack<SearchResult>() {
                    @Override
                    public void onSuccess(SearchResult searchResult) {
                        super.onSuccess(searchResult);
                        // Runs before any rows are added, while the list is still empty, so the
                        // list becomes visible even when the response has no rows for this
                        // category.
                        showLoadingOrError(false, false);
                        // The keyword is saved to search history on every successful response,
                        // load-more pages included.
                        SearchUtils.updateHistoryData(FindMoreActivity.this, key);
                        if (searchResult != null) {
                            getElementByType(searchResult, searchType);
                        }
                    }

                    @Override
                    public void onFailure(String content) {
                        super.onFailure(content);
                        if (isLoadMore) {
                            // Undoes the increment made in loadData, so the next load-more asks
                            // for the same page again.
                            pageNo--;
                        }
                        showLoadingOrError(false, true);
                        //设置底部加载失败状态
                        list_more.stopLoadMore();
                    }

                    @Override
                    public void onFailure(Context context, Throwable error) {
                        super.onFailure(context, error);
                        // Same rollback and footer handling as the overload that takes a message
                        // string.
                        if (isLoadMore) {
                            pageNo--;
                        }
                        showLoadingOrError(false, true);
                        //设置底部加载失败状态
                        list_more.stopLoadMore();
                    }
        });
    }

    /**
     * Takes the response block that matches the category; if that block is absent or empty,
     * nothing changes, so total and pageCount keep their earlier values and stopLoadMore is not
     * called. Otherwise it stores total, recomputes pageCount, replaces the rows on a first-page
     * load or appends them on load-more, then refreshes the adapter. The parameter hides the
     * static field, and the caller passes that field in.
     */
    private void getElementByType(SearchResult searchResult, MoreType searchType) {
        switch (searchType) {
            case Activities:
                if (searchResult.getActivity() != null && searchResult.getActivity().getData() != null && searchResult.getActivity().getData().size() > 0) {
                    total = searchResult.getActivity().getTotal();
                    pageCount = GetPageTotalUtils.getPageTotal(total, pageSize);
                    if (!isLoadMore) {
                        discountses.clear();
                    }
                    discountses.addAll(searchResult.getActivity().getData());
                    discountAdapter.setDiscountses(discountses);
                    discountAdapter.notifyDataSetChanged();
                    list_more.stopLoadMore();
                }
                break;
            case Circle:
                if (searchResult.getCircle() != null && searchResult.getCircle().getData() != null && searchResult.getCircle().getData().size() > 0) {
                    total = searchResult.getCircle().getTotal();
                    pageCount = GetPageTotalUtils.getPageTotal(total, pageSize);
                    if (!isLoadMore) {
                        circleDatas.clear();
                    }
                    circleDatas.addAll(searchResult.getCircle().getData());
                    // Along with the rows, the circle adapter also receives the server time from
                    // the response.
                    circleAdapter.setCircleLists(circleDatas, searchResult.getCircle().getSysTime());
                    circleAdapter.notifyDataSetChanged();
                    list_more.stopLoadMore();
                }
                break;
            case Hospital:
                if (searchResult.getHospital() != null && searchResult.getHospital().getData() != null && searchResult.getHospital().getData().size() > 0) {
                    total = searchResult.getHospital().getTotal();
                    pageCount = GetPageTotalUtils.getPageTotal(total, pageSize);
                    if (!isLoadMore) {
                        hospitalDatas.clear();
                    }
                    hospitalDatas.addAll(searchResult.getHospital().getData());
                    hospitalItemAdapter.setData(hospitalDatas);
                    hospitalItemAdapter.notifyDataSetChanged();
                    list_more.stopLoadMore();
                }
                break;
            case Doctor:
                if (searchResult.getDoctor() != null && searchResult.getDoctor().getData() != null && searchResult.getDoctor().getData().size() > 0) {
                    total = searchResult.getDoctor().getTotal();
                    pageCount = GetPageTotalUtils.getPageTotal(total, pageSize);
                    if (!isLoadMore) {
                        docotorDatas.clear();
                    }
                    docotorDatas.addAll(searchResult.getDoctor().getData());
                    doctorItemAdapter.setData(docotorDatas);
                    doctorItemAdapter.notifyDataSetChanged();
                    list_more.stopLoadMore();
                }
                break;
            case Project:
                if (searchResult.getProject() != null && searchResult.getProject().getData() != null && searchResult.getProject().getData().size() > 0) {
                    total = searchResult.getProject().getTotal();
                    pageCount = GetPageTotalUtils.getPageTotal(total, pageSize);
                    if (!isLoadMore) {
                        projectDatas.clear();
                    }
                    projectDatas.addAll(searchResult.getProject().getData());
                    projectItemAdapter.setData(projectDatas);
                    projectItemAdapter.notifyDataSetChanged();
                    list_more.stopLoadMore();
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the resumed screen by its simple class name, FindMoreActivity; onPause reports
        // the pause with the activity itself.
        Mofang.onResume(this, this.getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        Mofang.onPause(this);
    }


}
