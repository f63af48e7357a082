/*
 * Shows the doctors of one business, identified by the intent's businessID, as a paged,
 * pull-to-refresh list. A header shows the doctor count with the number in red. loadData picks the
 * page and cache policy, and getData requests a DoctorListInfo whose data fills the shared
 * doctorListses list given to DoctorListAdapter. Unlike the detail page, each response also resets
 * pageNo and pageSize to the server's values. A failed request swaps the list for an error view
 * that retries page 1 from the network.
 */
package cn.com.syrerel.yimei.module.discount;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.syrerel.common.okhttp.HttpManager;
import cn.com.syrerel.widget.CustomActionBar;
import cn.com.syrerel.widget.refreshlist.PullToRefreshListView;
import cn.com.syrerel.yimei.R;
import cn.com.syrerel.yimei.config.Urls;
import cn.com.syrerel.yimei.json.okhttp.OkHttpJsonToObjectUtils;
import cn.com.syrerel.yimei.model.DoctorList;
import cn.com.syrerel.yimei.model.DoctorListInfo;
import cn.com.syrerel.yimei.module.base.CustomActionBarActivity;
import cn.com.syrerel.yimei.utils.GetPageTotalUtils;
import cn.com.syrerel.yimei.utils.ImageLoaderOptionUtils;
import cn.com.syrerel.yimei.utils.SpannableUtils;
import cn.com.syrerel.yimei.utils.ToastUtils;

import com.velrelin.android.basic.Mofang;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;

/**
 * 顾问医生列表
 */
public class DoctorListActivity extends CustomActionBarActivity implements PullToRefreshListView.PullAndRefreshListViewListener {
    private PullToRefreshListView mListView;
    private String currentUrl;//请求页面url
    private int pageSize=20;//每页条数
    /**
     * Page to request next: 1 for the first load and refresh, raised by load more, and overwritten
     * by the server's pageNo after each success.
     */
    private int pageNo=1;//当前页
    /**
     * Computed from total and the server's pageSize; it is 0 until the first success, so an early
     * load more hides the footer and sends nothing.
     */
    private int pageTotal;//总页数
    private int total;
    private int businessID;
    private LinearLayout mExceptionView;
    private ProgressBar mProgressBar;
    /**
     * Set by loadData and read by the callback to choose between appending and replacing, and
     * whether to undo the page increment.
     */
    private boolean isLoadMore =false;//false是刷新默认为false
    /**
     * Single backing list passed to the adapter after each success.
     */
    private ArrayList<DoctorList> doctorListses;
    private DoctorListAdapter doctorListAdapter;
    protected ImageLoaderOptionUtils.BuildParams buildParams;
    protected DisplayImageOptions displayImageOptions;//图片加载
    
    private TextView headText;
    private ImageView mNodataIv;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_special_detail);

        getBunddleDate();
        //actionBar初始化
        actionBar.setColorMode(CustomActionBar.COLORMODE.WHITE);
        actionBar.getTitleTV().setText("医生列表");
        actionBar.showLeftButton();
        // Starts the cache-first request for page 1; the views it writes to are created by
        // initView on the next line.
        loadData(false, false);
        initView();
        mListView.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);
    }

    private void getBunddleDate(){
        Bundle bundle=getIntent().getExtras();
        // getInt yields 0 when businessID is missing; getExtras is null if the intent has no
        // extras at all.
        businessID=bundle.getInt("businessID");
    }

    /**
     * 初始化view事件，因为涉及到异常页面重新加载
     */
    private void initView() {
        mProgressBar = (ProgressBar) findViewById(R.id.special_detail_loading_progress);
        mExceptionView = (LinearLayout) findViewById(R.id.exceptionView);
        // Tapping the error view retries page 1 and forces the network.
        mExceptionView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mProgressBar.setVisibility(View.VISIBLE);
                mExceptionView.setVisibility(View.GONE);
                loadData(false, true);
            }
        });
        doctorListses=new ArrayList<DoctorList>();
        displayImageOptions= ImageLoaderOptionUtils.instanceOption(buildParams);
        
        mListView=(PullToRefreshListView) findViewById(R.id.special_detail_listview);
        mListView.addHeaderView(getHeadView());
        mListView.setTimeTag("DoctorListActivity");
        mListView.setPullLoadEnable(true);
        mListView.setHeaderDividersEnabled(false);
        mListView.getmFooterView().setText("正在努力加载中....");
        mListView.setPullAndRefreshListViewListener(this);
        
        // The adapter shares this activity's image options for its doctor photos.
        doctorListAdapter=new DoctorListAdapter(DoctorListActivity.this, displayImageOptions);
        mListView.setAdapter(doctorListAdapter);
    }
    
    private View getHeadView(){
        View view=getLayoutInflater().inflate(R.layout.activity_doctorlist_head, null);
        headText=(TextView) view.findViewById(R.id.doctorlist_head_titel);
        return view;
    }


    /**
     * Load more raises pageNo and returns with the footer hidden once it passes pageTotal. For
     * example, pageTotal 3 with pageNo 3 becomes pageNo 4, and nothing is sent. Otherwise pageNo
     * is reset to 1, and isRefresh selects forced network or cache first.
     */
    protected void loadData(boolean isLoadMore, boolean isRefresh) {
        this.isLoadMore = isLoadMore;
        if(isLoadMore){
            pageNo++;
            if(pageTotal<pageNo){
                mListView.hideFooterView();
                return;
            }
            getData(HttpManager.RequestType.FORCE_NETWORK);
        }else{
            pageNo = 1;
            if(isRefresh){
                getData(HttpManager.RequestType.FORCE_NETWORK);
            }else{
                getData(HttpManager.RequestType.CACHE_FIRST);
            }
        }

    }

    /**
     * Appends the query directly to Urls.DOCTOR_LIST, for example
     * pageNo=1&pageSize=20&businessID=<id>.
     */
    private void initPageUrl() {
        currentUrl= Urls.DOCTOR_LIST
                + "pageNo=" + pageNo + "&pageSize=" + pageSize
                + "&businessID=" + businessID;
    }
    private void getData(HttpManager.RequestType requestType){
        initPageUrl();
        OkHttpJsonToObjectUtils.RequestT(this, currentUrl,DoctorListInfo.class,requestType, new OkHttpJsonToObjectUtils.OkHttpCallBack<DoctorListInfo>() {
            @Override
            public void onSuccess(DoctorListInfo response) {
                super.onSuccess(response);
                if(response!=null&&!response.equals("")){
                    DoctorListInfo doctorListInfo = response;
                    ArrayList<DoctorList> doctorListes = doctorListInfo.getData();
                    total = doctorListInfo.getTotal();
                    String sTotal="医生"+total+"人";
                    // For 35 doctors the text 医生35人 gives start 2 and end 4, so only 35 is
                    // coloured red.
                    int start=sTotal.indexOf("生")+1;
                    int end=sTotal.indexOf("人");
                    headText.setText(SpannableUtils.setTextForeground(sTotal, start, end, Color.RED));
                    // Paging now follows the server: a returned pageSize of 10 makes the next URL
                    // send pageSize=10 and changes pageTotal accordingly.
                    pageNo = doctorListInfo.getPageNo();
                    pageSize = doctorListInfo.getPageSize();
                    pageTotal = GetPageTotalUtils.getPageTotal(total, pageSize);
                    
                 // 更新数据结构
                    if (isLoadMore) {// 加载更多
                                // Load more appends the new page below the current rows.
                                doctorListses.addAll(doctorListes);
                    } else {// 刷新
                        if (doctorListses != null) {
                            doctorListses.clear();
                            doctorListses.addAll(doctorListes);
                        } else {
                            doctorListses.addAll(doctorListes);
                        }
                    }
                    // Same list object each time; notifyDataSetChanged then redraws the rows.
                    doctorListAdapter.setDoctorListses(doctorListses);
                    doctorListAdapter.notifyDataSetChanged();  
                    mListView.setVisibility(View.VISIBLE);
                    mProgressBar.setVisibility(View.GONE);
                    StopRefresh();
                }
            }
            @Override
            public void onFailure(Context context, Throwable error) {
                error.printStackTrace();
                super.onFailure(context, error);
                if (isLoadMore) {
                    // Rolls back the increment from loadData so the failed page is requested again
                    // next time.
                    pageNo--;
                }
                // Replaces the list with the error view even if pages were already shown.
                showOrHideExceptionView();
                ToastUtils.showNetworkException(DoctorListActivity.this);
            }
        });
    }
    private void showOrHideExceptionView() {
        mProgressBar.setVisibility(View.GONE);
        mListView.setVisibility(View.GONE);
        mExceptionView.setVisibility(View.VISIBLE);
    }

    private void StopRefresh(){
        // Stops whichever indicator, refresh or load more, started the request.
        mListView.stopRefresh(true);
        mListView.stopLoadMore();
    }
    @Override
    public void onRefresh() {
        // Pull-down refresh: page 1 from the network.
        loadData(false,true);
    }

    @Override
    public void onLoadMore() {
        // Footer load more: next page until pageTotal is reached.
        loadData(true, false);
    }
    @Override
    protected void onPause() {    
        super.onPause();
        ToastUtils.onActivityPaused();
        Mofang.onPause(this);
    }
    @Override
    protected void onResume() {    
        super.onResume();
        Mofang.onResume(this, getClass().getSimpleName());
    }

}
