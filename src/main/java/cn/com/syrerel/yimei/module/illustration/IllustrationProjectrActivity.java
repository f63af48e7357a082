/*
 * Shows a paged, pull-to-refresh list of cases from one list endpoint, filtered by whichever ID
 * the launching intent names. onCreate finds the views, then initIntent builds a base query string
 * and fires the first cache-first request, and initView wires the list, its header and the
 * adapter. initIntent must run before initView because getHeadView branches on type and reads
 * projectname, mImage and projectstyle. Later requests go through loadData, which adjusts pageNo
 * and may append the sub-category filter. getIllustrationData then adds paging parameters, and its
 * callback updates pageNo, pageCount and total and replaces or extends the shared illustrations
 * list.
 */
package cn.com.syrerel.yimei.module.illustration;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.syrerel.common.okhttp.HttpManager;
import cn.com.syrerel.widget.CustomActionBar;
import cn.com.syrerel.widget.expandview.ExpandGridView;
import cn.com.syrerel.widget.refreshlist.PullToRefreshListView;
import cn.com.syrerel.yimei.R;
import cn.com.syrerel.yimei.config.Urls;
import cn.com.syrerel.yimei.json.Json2List;
import cn.com.syrerel.yimei.json.okhttp.OkHttpJsonToObjectUtils;
import cn.com.syrerel.yimei.model.ChildProjectItem;
import cn.com.syrerel.yimei.model.Illustration;
import cn.com.syrerel.yimei.model.StyleProjectItem;
import cn.com.syrerel.yimei.module.base.CustomActionBarActivity;
import cn.com.syrerel.yimei.utils.ImageLoaderOptionUtils;
import cn.com.syrerel.yimei.utils.SpannableUtils;
import cn.com.syrerel.yimei.utils.ToastUtils;

import com.android.common.util.NetworkUtils;
import com.velrelin.android.basic.Mofang;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;

public class IllustrationProjectrActivity extends CustomActionBarActivity implements View.OnClickListener{

    /**
     * 图片加载配置
     */
    protected DisplayImageOptions displayImageOptions;
    protected ImageLoaderOptionUtils.BuildParams buildParams;

    private PullToRefreshListView mListView;
    private IllustrationAdapter mIllustrationAdapter;
    private LinearLayout mExceptionView;
    private ProgressBar mProgressBar;
    private ImageView mNodataView;

    /**
     * Set only for type 4; it feeds the header grid's adapter, and clicks look up the tapped item
     * in it by position.
     */
    private ArrayList<StyleProjectItem> projectstyle = null;
    private ProjectSecondListAadpter projectAadpter;
    private ArrayList<ChildProjectItem> childProjec = null;
    /**
     * 案例数据
     */
    private ArrayList<Illustration> illustrations = new ArrayList<>();

    /**
     * 控件
     */
    private TextView project_name;
    private int mImage;
    private ExpandGridView gridView;
    private TextView check;
    /**
     * Created only in the type 4 header branch, so for every other type it stays null and loadData
     * never appends selecturl.
     */
    private ArrayList<String> selectList = null; //选中二级分类的集合

    /**
     * 标记
     */
    private boolean isLoadMore = false; //是否加载更多
    private boolean isRefresh = false;
    /**
     * Incremented by loadData for load-more and reset to 1 on refresh, but each successful
     * response overwrites it with the server's page number.
     */
    private int pageNo = 1;//默认请求第一页
    private int pageSize = 10;//每页默认请求10条数据
    private int total = 0; //结果集中案例总数
    /**
     * Zero until a response arrives; loadData treats values below 1 as "nothing to page through
     * yet".
     */
    private int pageCount = 0;//总页数
    private int subPositionID = 0;
    private int positionID = 0;
    private int businessID = 0;
    private int doctorID = 0;
    private int activityID = 0;
    private int projectID = 0;

    /**
     * 接口地址
     */
    private String loadUrl = "";
    /**
     * intent传递参数
     */
    private TextView totalproject;
    private LinearLayout totalhead;
    private String projectname;
    private int type;
    /**
     * Base URL plus the intent's filter; for type 10 it ends in "?", so paging yields
     * "?&pageNo=1&pageSize=10". Any other type leaves it empty.
     */
    private String loadurl = "";
    /**
     * Comma-joined sub-category filter, e.g. selections "3" and "7" give "&subPositionID=3,7".
     */
    private String selecturl = "";
    /**
     * Passed unchanged to the adapter constructor and never changed in this class.
     */
    private boolean isHome = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.illustration_project_layout);
        actionBar.setColorMode(CustomActionBar.COLORMODE.WHITE);
        //返回键的显示
        actionBar.showLeftButton();
        // Views are looked up first because the network check below toggles mProgressBar and
        // mListView.
        initID();
        // Online, the spinner shows and the list stays hidden until the first response; offline,
        // illustrations is still empty, so showOrHideExceptionView shows the retry view instead.
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            mProgressBar.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        } else {
            showOrHideExceptionView();
        }
        initIntent();
        initView();
    }

    private void initIntent() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // getInt returns 0 when the key is absent, which matches no case below.
            type = bundle.getInt("type");
            //得到参数
            switch (type) {
                case 4://二级分类
                    projectstyle = (ArrayList<StyleProjectItem>) bundle.getSerializable("stylelist");
                    projectname = bundle.getString("projectpart");
                    mImage = bundle.getInt("image");
                    actionBar.getTitleTV().setText(projectname);
                    positionID = bundle.getInt("positionID");
                    // E.g. positionID 5 gives "<list url>?positionID=5"; paging is appended later
                    // with "&".
                    loadurl = Urls.Illustration_LIST_URL + "?positionID=" + positionID;
                    break;
                case 10://全部案例
                    loadurl = Urls.Illustration_LIST_URL + "?";
                    break;
                case 11://机构id
                    businessID = bundle.getInt("businessID");
                    loadurl = Urls.Illustration_LIST_URL + "?businessID=" + businessID;
                    break;
                case 12://医生id
                    doctorID = bundle.getInt("doctorID");
                    loadurl = Urls.Illustration_LIST_URL + "?doctorID=" + doctorID;
                    break;
                case 13://活动id
                    activityID = bundle.getInt("activityID");
                    loadurl = Urls.Illustration_LIST_URL + "?activityID=" + activityID;
                    break;
                case 14://项目id
                    projectID = bundle.getInt("projectID");
                    loadurl = Urls.Illustration_LIST_URL + "?projectID=" + projectID;
                    break;
            }
            // No request is made when the intent carries no extras.
            getIllustrationData(loadurl, HttpManager.RequestType.CACHE_FIRST);
        }
    }

    private void initID() {
        mExceptionView = (LinearLayout) findViewById(R.id.exceptionView);
        mProgressBar = (ProgressBar) findViewById(R.id.loading_progress);
        mListView = (PullToRefreshListView) findViewById(R.id.illustration_project_listview);
    }

    private void initView() {
        /**
         * 初始化
         */
        displayImageOptions = ImageLoaderOptionUtils.instanceOption(buildParams);
        mExceptionView.setOnClickListener(this);
        // getHeadView also creates totalproject and mNodataView, which the request callback writes
        // to.
        mListView.addHeaderView(getHeadView());//添加头部
        mListView.setTimeTag("Illustration");
        //设置fasle则底部不显示正在加载。。。默认true  标记按钮
        mListView.setPullLoadEnable(true);
        //设置分割线
        mListView.setDivider(getApplicationContext().getResources().getDrawable(R.mipmap.horizontal_line_bg));
        //设置加载中文字
        mListView.getmFooterView().setText("正在努力加载中....");
        mListView.setPullAndRefreshListViewListener(pullAndRefreshListViewListener);
        // Universal Image Loader's listener pauses image loading while the list scrolls and
        // flings.
        mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
        mIllustrationAdapter = new IllustrationAdapter(this, isHome);
        mListView.setAdapter(mIllustrationAdapter);
    }

    /**
     * onRefresh clears the list and resets paging only when online; offline it just stops the
     * indicators and toasts, keeping the current rows. onLoadMore calls loadData directly, which
     * checks the network only at the end of the data.
     */
    PullToRefreshListView.PullAndRefreshListViewListener pullAndRefreshListViewListener = new PullToRefreshListView.PullAndRefreshListViewListener() {
        @Override
        public void onRefresh() {
            if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                if (illustrations != null && illustrations.size() > 0) {
                    illustrations.clear();
                    pageNo = 1;
                }
                loadData(false);
            } else {
                StopRefresh();
                ToastUtils.showNetworkException(getApplicationContext());
            }
        }

        @Override
        public void onLoadMore() {
            loadData(true);
        }
    };

    /**
     * 刷新 加载
     *
     * @param isLoadMore
     */
    protected void loadData(boolean isLoadMore) {
        // Stored so the shared callback knows whether to append or replace, and whether to roll
        // pageNo back on failure.
        this.isLoadMore = isLoadMore;
        if (isLoadMore) {
            // Incremented before the bound check. E.g. pageCount 3 and pageNo 3 give 4 > 3, so
            // online the footer shows "no more data" and no request is sent.
            pageNo++;
            // Below 1 means no results or no response yet; the footer is hidden but the request
            // still goes out.
            if (pageCount < 1) {
                mListView.hideFooterView();
            } else {
                if (pageCount < pageNo) {
                    if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                        mListView.notMoreData();
                        // With between 1 and 5 results, the footer is hidden entirely after
                        // marking the end.
                        if (total > 0 && total < 6) {
                            mListView.hideFooterView();
                        }
                        return;
                    }
                }
            }
            if (selectList != null && selectList.size() > 0) {
                // Paging always bypasses the cache, while refresh and first load accept cached
                // data.
                getIllustrationData(loadurl + selecturl, HttpManager.RequestType.FORCE_NETWORK);
            } else {
                getIllustrationData(loadurl, HttpManager.RequestType.FORCE_NETWORK);
            }
        } else {
            // A refresh always restarts from the first page, whatever the caller set.
            pageNo = 1;
            if (selectList != null && selectList.size() > 0) {
                getIllustrationData(loadurl + selecturl, HttpManager.RequestType.CACHE_FIRST);
            } else {
                getIllustrationData(loadurl, HttpManager.RequestType.CACHE_FIRST);
            }
        }
    }

    /**
     * 拼接分页参数
     */
    private void initLoadUrl(String url) {
        // E.g. "…?positionID=5" + "&subPositionID=3,7" with pageNo 2 gives
        // "…?positionID=5&subPositionID=3,7&pageNo=2&pageSize=10".
        loadUrl = url + "&pageNo=" + pageNo + "&pageSize=" + pageSize; //网络地址
    }

    /**
     * 网络请求
     */
    private void getIllustrationData(String url, HttpManager.RequestType requestType) {
        initLoadUrl(url);
        OkHttpJsonToObjectUtils.RequestTList(this, loadUrl, Illustration.class, requestType, new OkHttpJsonToObjectUtils.OkHttpCallBack() {
            @Override
            public void onSuccess(Json2List json2List) {
                super.onSuccess(json2List);
                if (json2List != null && !json2List.equals("")) {
                    ArrayList<Illustration> arrayList = (ArrayList<Illustration>) json2List.getData();
                    if (arrayList != null) {
                        // The server's paging values take over from the local guesses made in
                        // loadData.
                        pageNo = json2List.getPageNo();
                        pageCount = json2List.getPageTotal();
                        total = json2List.getTotal();
                        String itotal = "全部共" + total + "个案例";
                        // For total 25 the text is "全部共25个案例"; "共" is at index 2 and "个" at 5, so
                        // characters 3 to 5 (the digits) are coloured red.
                        totalproject.setText(SpannableUtils.setTextForeground(itotal, itotal.indexOf("共") + 1, itotal.indexOf("个"), Color.RED));
                        // Zero pages means an empty result: show the no-data image in the header
                        // and hide the footer.
                        if (pageCount == 0) {
                            mNodataView.setVisibility(View.VISIBLE);
                            mProgressBar.setVisibility(View.GONE);
                            mListView.hideFooterView(); //隐藏footerview
                            mListView.setFooterDividersEnabled(false);
                            StopRefresh();
                        } else {
                            mListView.setFooterDividersEnabled(true);
                            mNodataView.setVisibility(View.GONE);
                        }
                        // Load-more appends; any other request replaces the contents so stale
                        // pages vanish.
                        if (isLoadMore) {
                            illustrations.addAll(arrayList);
                        } else {
                            if (illustrations != null && illustrations.size() > 0) {
                                illustrations.clear();
                                illustrations.addAll(arrayList);
                            } else {
                                // When the list is empty, the field is rebound to the response
                                // list itself rather than copied into.
                                illustrations = arrayList;
                            }
                        }
                        // The adapter gets the same list object the activity later mutates.
                        mIllustrationAdapter.setIllustration(illustrations);
                        mIllustrationAdapter.notifyDataSetChanged();
                    }
                }
                // Runs even when the response held no list, so the spinner and refresh indicators
                // are always cleared.
                mProgressBar.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
                StopRefresh();
            }

            @Override
            public void onFailure(String content) {
                super.onFailure(content);
                // Undoes loadData's increment so the next load-more asks for the same page again.
                if (isLoadMore) {
                    pageNo--;
                }
                mProgressBar.setVisibility(View.GONE);
                // The retry view replaces the list only when there is nothing to show; otherwise
                // rows stay and only a toast appears.
                if (illustrations == null || illustrations.size() <= 0) {
                    showOrHideExceptionView();
                }
                StopRefresh();
                ToastUtils.showNetworkException(getApplicationContext());
            }

            @Override
            public void onFailure(Context context, Throwable e) {
                e.printStackTrace();
                super.onFailure(context, e);
                // Same recovery as the string failure above: roll back paging, show the retry view
                // if empty, stop indicators and toast.
                if (isLoadMore) {
                    pageNo--;
                }
                mProgressBar.setVisibility(View.GONE);
                if (illustrations == null || illustrations.size() <= 0) {
                    showOrHideExceptionView();
                }
                StopRefresh();
                ToastUtils.showNetworkException(getApplicationContext());
            }
        });
    }

    private void StopRefresh() {
        // Ends both the pull-down and footer loading indicators, whichever one started the
        // request.
        mListView.stopRefresh(true);
        mListView.stopLoadMore();
    }

    private View getHeadView() {
        View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.illustration_project_head, null);
        totalproject = (TextView) view.findViewById(R.id.tv_illustration_partproject_total);
        totalhead = (LinearLayout) view.findViewById(R.id.ll_project2_num);
        mNodataView = (ImageView) view.findViewById(R.id.fragment_head_nodata);
        RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.rl_illustration_second);
        // Type 4 shows the category header with the sub-category grid; every other type hides that
        // section and uses a fixed title.
        if (type == 4) {
            project_name = (TextView) view.findViewById(R.id.tv_illustration_project_name);
            project_name.setText(projectname);
            ImageView imageView = (ImageView) view.findViewById(R.id.iv_illustration_project);
            imageView.setImageResource(mImage);
            projectAadpter = new ProjectSecondListAadpter(this, projectstyle);
            gridView = (ExpandGridView) view.findViewById(R.id.gv_illustration_project);
            gridView.setAdapter(projectAadpter);

            /**
             * 点击二级分类
             */
            selectList = new ArrayList<>();
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (view != null && view instanceof LinearLayout) {
                        check = (TextView) view.findViewById(R.id.tv_illustration_project_second);
                        // Typed IDs are kept as strings; the tapped cell's typeId comes from
                        // projectstyle, the same list given to the grid adapter.
                        subPositionID = projectstyle.get(position).getTypeId();
                        //已经选择则再次点击取消选择
                        if (check.isSelected()) {
                            check.setTextColor(getApplicationContext().getResources().getColor(R.color.text_black_main));
                            if (selectList != null && selectList.size() > 0) {
                                check.setSelected(false);
                                // Concatenating with "" makes the argument a String, so
                                // remove(Object) deletes by value rather than by index.
                                if (selectList.contains("" + subPositionID)) {
                                    selectList.remove("" + subPositionID);
                                }
                            }
                        } else {
                            check.setTextColor(Color.RED);
                            check.setSelected(true);
                            if (!selectList.contains("" + subPositionID)) {
                                selectList.add("" + subPositionID);
                            }
                        }
                        // 拼接选中的二级分类参数
                        if (selectList != null && selectList.size() > 0) {
                            for (int i = 0; i < selectList.size(); i++) {
                                if (i == 0) {
                                    selecturl = "&subPositionID=" + selectList.get(i);
                                } else {
                                    selecturl = selecturl + "," + selectList.get(i);
                                }
                            }
                        }
                        // Any change in selection reloads from page 1 with the new filter.
                        pageNo = 1;
                        loadData(false);
                    }
                }
            });
        } else {
            relativeLayout.setVisibility(View.GONE);
            actionBar.getTitleTV().setText("更多案例");
        }
        return view;
    }

    /***
     * 失败时显示
     */
    private void showOrHideExceptionView() {
        // Any visible spinner is hidden before choosing between list and retry view.
        mProgressBar.setVisibility(View.INVISIBLE);
        if (illustrations != null && illustrations.size() > 0) {
            mListView.setVisibility(View.VISIBLE);
            mExceptionView.setVisibility(View.GONE);
        } else {
            mListView.setVisibility(View.GONE);
            mExceptionView.setVisibility(View.VISIBLE);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Mofang.onResume(this, "案例列表");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Mofang.onPause(this);
    }

    @Override
    public void onClick(View v) {
        // Tapping the retry view hides it, shows the spinner and reloads page 1, cache first.
        switch (v.getId()) {
            case R.id.exceptionView:
                mProgressBar.setVisibility(View.VISIBLE);
                mExceptionView.setVisibility(View.GONE);
                loadData(false);
                break;
        }
    }
}
