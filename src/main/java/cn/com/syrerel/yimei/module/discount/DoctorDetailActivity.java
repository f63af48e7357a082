/*
 * Shows one doctor's home page: a header with the doctor's name, job, hospital, description, photo
 * and case count, above a paged, pull-to-refresh list of case illustrations. The doctor ID comes
 * from the launching intent. Each load builds a paged URL from that ID, pageNo and pageSize,
 * fetches a DoctorDetailAll, fills the header, then replaces or appends to the shared
 * Illustrationes list that the adapter shows. The first load, refresh and load more all pass
 * through loadData, which picks the page number and cache policy and records isLoadMore for the
 * asynchronous callback to read. On failure the list is swapped for a tappable error view that
 * forces a reload from page 1.
 */
package cn.com.syrerel.yimei.module.discount;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.syrerel.common.okhttp.HttpManager;
import cn.com.syrerel.widget.CustomActionBar;
import cn.com.syrerel.widget.refreshlist.PullToRefreshListView;
import cn.com.syrerel.yimei.R;
import cn.com.syrerel.yimei.config.Count;
import cn.com.syrerel.yimei.config.Urls;
import cn.com.syrerel.yimei.json.okhttp.OkHttpJsonToObjectUtils;
import cn.com.syrerel.yimei.model.DoctorDeatilInfo;
import cn.com.syrerel.yimei.model.DoctorDetailAll;
import cn.com.syrerel.yimei.model.Example;
import cn.com.syrerel.yimei.model.Illustration;
import cn.com.syrerel.yimei.module.base.CustomActionBarActivity;
import cn.com.syrerel.yimei.module.illustration.IllustrationAdapter;
import cn.com.syrerel.yimei.module.illustration.IllustrationProjectrActivity;
import cn.com.syrerel.yimei.utils.CountUtils;
import cn.com.syrerel.yimei.utils.GetPageTotalUtils;
import cn.com.syrerel.yimei.utils.ImageLoaderOptionUtils;
import cn.com.syrerel.yimei.utils.SpannableUtils;
import cn.com.syrerel.yimei.utils.ToastUtils;

import com.android.common.framework.http.client.CacheParams;
import com.android.common.util.IntentUtils;
import com.velrelin.android.basic.Mofang;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 顾问医生主页
 */
public class DoctorDetailActivity extends CustomActionBarActivity implements PullToRefreshListView.PullAndRefreshListViewListener {
    private PullToRefreshListView mListView;
    private String currentUrl;//请求页面url
    private int pageSize=20;//每页条数
    /**
     * Page to request next: reset to 1 by the first load and by refresh, incremented by load more,
     * and stepped back when a load-more request fails.
     */
    private int pageNo=1;//当前页
    /**
     * Recomputed from total on every successful response and 0 before the first one, so a load
     * more before then hides the footer and sends no request.
     */
    private int pageTotal;//总页数
    /**
     * Case count from the latest response; it controls the no-data image and the red number in the
     * header.
     */
    private int total;
    private int doctorID;
    private LinearLayout mExceptionView;
    private ProgressBar mProgressBar;
    /**
     * Records which kind of request is in flight, because the callback reads it to choose between
     * appending and replacing, and to decide whether to undo the page increment.
     */
    private boolean isLoadMore =false;//false是刷新默认为false
    private boolean isHome = false;
    /**
     * The one list the adapter is handed after each success; refresh clears and refills it, while
     * load more appends to it.
     */
    private ArrayList<Illustration> Illustrationes;
    private IllustrationAdapter illustrationAdapter;
    protected ImageLoaderOptionUtils.BuildParams buildParams;
    protected DisplayImageOptions displayImageOptions;//图片加载
    
    /**
     * Header widgets, bound once in getHeadView and rewritten by setHeadView after every
     * successful load.
     */
    private TextView doctorNameTxt,doctorJobTxt,hosptailTxt,detailTxt,totalTxt;
    private ImageView doctorImg,nodataIv;
    private RelativeLayout doctorMoreRl;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_special_detail);

        // Must run before loadData so doctorID is already set when the first URL is built.
        getBunddleDate();
        //actionBar初始化
        actionBar.setColorMode(CustomActionBar.COLORMODE.WHITE);
        actionBar.getTitleTV().setText("医生主页");
        actionBar.showLeftButton();
        // initView creates the list, adapter and header views that the load callback writes to, so
        // it runs before the first request.
        initView();
        mProgressBar.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
        // First load: page 1, and a cached copy may be used.
        loadData(false, false);
    }

    private void incArticleCount() {
        CountUtils.incCounterAsyn(969, "", Count.DEVIEC_ID);
    }
    
    private void getBunddleDate(){
        // getExtras returns null when the intent has no extras, so the launcher must supply
        // doctorID; getInt gives 0 if the key is absent.
        Bundle bundle=getIntent().getExtras();
        doctorID=bundle.getInt("doctorID");
    }

    /**
     * 初始化view事件，因为涉及到异常页面重新加载
     */
    private void initView() {
        mProgressBar = (ProgressBar) findViewById(R.id.special_detail_loading_progress);
        mExceptionView = (LinearLayout) findViewById(R.id.exceptionView);
        // Tapping the error view retries page 1 and forces a network request, bypassing the cache.
        mExceptionView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mProgressBar.setVisibility(View.VISIBLE);
                mExceptionView.setVisibility(View.GONE);
                loadData(false, true);
            }
        });
        Illustrationes=new ArrayList<Illustration>();
        displayImageOptions= ImageLoaderOptionUtils.instanceOption(buildParams);
        
        mListView=(PullToRefreshListView) findViewById(R.id.special_detail_listview);
        mListView.addHeaderView(getHeadView());
        mListView.setTimeTag("DoctorListActivity");
        // Enables the footer gesture that calls onLoadMore.
        mListView.setPullLoadEnable(true);
        mListView.setHeaderDividersEnabled(false);
        mListView.getmFooterView().setText("正在努力加载中....");
        mListView.setPullAndRefreshListViewListener(this);
        
        illustrationAdapter=new IllustrationAdapter(DoctorDetailActivity.this, isHome);
        mListView.setAdapter(illustrationAdapter);
    }
    
    private View getHeadView(){
        View view=getLayoutInflater().inflate(R.layout.activity_doctordetail_head, null);
        doctorImg=(ImageView) view.findViewById(R.id.doctordetail_head_img);
        doctorNameTxt=(TextView) view.findViewById(R.id.doctordetail_head_name);
        doctorJobTxt=(TextView) view.findViewById(R.id.doctordetail_head_job);
        hosptailTxt=(TextView) view.findViewById(R.id.doctordetail_head_hosptail);
        detailTxt=(TextView) view.findViewById(R.id.doctordetail_head_detail);
        totalTxt=(TextView) view.findViewById(R.id.doctordetail_head_total);
        doctorMoreRl=(RelativeLayout) view.findViewById(R.id.doctordetail_head_rl2);
        nodataIv=(ImageView)view.findViewById(R.id.doctordetail_head_nodata);
        return view;
    }

    /**
     * With isLoadMore, pageNo is raised and the call stops once it passes pageTotal. For example,
     * with pageTotal 2 and pageNo 2 the next call makes pageNo 3, hides the footer and sends
     * nothing. Otherwise pageNo returns to 1, and isRefresh chooses between forcing the network
     * and allowing the cache.
     */
    protected void loadData(boolean isLoadMore, boolean isRefresh) {
        // Stored so the asynchronous callback knows which kind of load it is answering.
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
     * Appends the query straight onto Urls.DOCTOR_INDEX; for page 2 this adds
     * pageNo=2&pageSize=20&doctorID=<id>.
     */
    private void initPageUrl() {
        currentUrl= Urls.DOCTOR_INDEX
                + "pageNo=" + pageNo + "&pageSize=" + pageSize
                + "&doctorID=" + doctorID;
    }
    /**
     * Builds the URL for the current pageNo, then requests it with the given cache policy; the
     * result arrives in one of the two callbacks below.
     */
    private void getData(HttpManager.RequestType requestType){
        CacheParams cacheParams=new CacheParams(1, 60*60,true);
        initPageUrl();
        OkHttpJsonToObjectUtils.RequestT(this, currentUrl,DoctorDetailAll.class,requestType, new OkHttpJsonToObjectUtils.OkHttpCallBack<DoctorDetailAll>() {
            @Override
            public void onSuccess(DoctorDetailAll response) {
                super.onSuccess(response);
                // The list becomes visible on any success, before the body is checked.
                mListView.setVisibility(View.VISIBLE);
                if(response!=null&&!response.equals("")){
                    DoctorDetailAll doctorDetailAll = response;
                    // The data and example objects are read without null checks, so a successful
                    // response must contain both.
                    DoctorDeatilInfo doctorDeatilInfo = doctorDetailAll.getData();
                    Example example = doctorDeatilInfo.getExample();
                    ArrayList<Illustration> Illustrations =example.getList();
                    total=example.getTotal();
                    // The page count comes from the server's total each time, so later load-more
                    // limits follow the latest response.
                    pageTotal=GetPageTotalUtils.getPageTotal(total, pageSize);
                    if(total<1){
                        nodataIv.setVisibility(View.VISIBLE);
                    }else{
                        nodataIv.setVisibility(View.GONE);
                    }

                    String name = doctorDeatilInfo.getName();
                    String job = doctorDeatilInfo.getJob();
                    String hosptail = doctorDeatilInfo.getBussinessName();
                    String detail = doctorDeatilInfo.getDesc();
                    String imgUrl = doctorDeatilInfo.getImageUrl();
                    // The header is rewritten on every page, including load-more pages, using that
                    // response's values.
                    setHeadView(name,job,hosptail,detail,total,imgUrl);
                    
                 // 更新数据结构
                    if (isLoadMore) {// 加载更多
                                // Load more appends the new page after the pages already shown.
                                Illustrationes.addAll(Illustrations);
                    } else {// 刷新
                        if (Illustrationes != null) {
                            Illustrationes.clear();
                            Illustrationes.addAll(Illustrations);
                        } else {
                            Illustrationes.addAll(Illustrations);
                        }
                    }
                    // The adapter receives the same list object every time, then redraws.
                    illustrationAdapter.setIllustration(Illustrationes);
                    illustrationAdapter.notifyDataSetChanged();  
                    mProgressBar.setVisibility(View.GONE);
                    // Ends both the pull-to-refresh and the load-more indicators, whichever one
                    // started this request.
                    StopRefresh();
                }
            }
            @Override
            public void onFailure(Context context, Throwable error) {
                error.printStackTrace();
                super.onFailure(context, error);
                if (isLoadMore) {
                    // Undoes the increment made in loadData, so the next load more asks for the
                    // same page again.
                    pageNo--;
                }
                // Shows the error view in place of the list even when earlier pages were already
                // displayed.
                showOrHideExceptionView();
                ToastUtils.showNetworkException(DoctorDetailActivity.this);
            }
        });
    }
    /**
     * Switches to the error state: spinner and list hidden, error view shown.
     */
    private void showOrHideExceptionView() {
        mProgressBar.setVisibility(View.GONE);
        mListView.setVisibility(View.GONE);
        mExceptionView.setVisibility(View.VISIBLE);
    }
    
    /**
     * Fills the header and reattaches its two click listeners after every success. total is final
     * so the more-cases listener keeps the count from the load that set it.
     */
    private void setHeadView(String name,String job,String hosptail,String detail,final int total,String imgUrl){
        doctorNameTxt.setText(name);
        doctorJobTxt.setText(job);
        hosptailTxt.setText(hosptail);
        if(!TextUtils.isEmpty(detail)){
            detailTxt.setText(detail);
            detailTxt.setVisibility(View.VISIBLE);
        }else{
            detailTxt.setVisibility(View.GONE);
        }
        String sTotal="案例"+total+"个";
        // start and end bracket the number. For a total of 12 the text 案例12个 gives start 2 and end
        // 4, so only 12 is passed to be coloured red.
        int start=sTotal.indexOf("例")+1;
        int end=sTotal.indexOf("个");
        totalTxt.setText(SpannableUtils.setTextForeground(sTotal, start, end, Color.RED));
        // The image is fetched by the shared ImageLoader using the options built in initView.
        ImageLoader.getInstance().displayImage(imgUrl, doctorImg, displayImageOptions);

        //详情
        detailTxt.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                // Opens DetailActivity for this doctor with type 5 and a title.
                Bundle bundle=new Bundle();
                bundle.putInt("doctorID", doctorID);
                bundle.putInt("type", 5);//查看医生详情
                bundle.putString("title", "医生详情");
                IntentUtils.startActivity(DoctorDetailActivity.this, DetailActivity.class, bundle);
            }
        });
        //更多案例
        doctorMoreRl.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // total here is the count captured when this listener was last attached.
                if(total<1){
                    Bundle bundle=new Bundle();
                    bundle.putInt("type", 10);//无案例时不传医生id
                    IntentUtils.startActivity(DoctorDetailActivity.this, IllustrationProjectrActivity.class, bundle);
                }else{
                    Bundle bundle=new Bundle();
                    bundle.putInt("doctorID", doctorID);
                    bundle.putInt("type", 12);//根据医生id查看案例
                    bundle.putString("title", "更多案例");
                    IntentUtils.startActivity(DoctorDetailActivity.this, IllustrationProjectrActivity.class, bundle);
                }
            }
        });
    }
    
    /**
     * Called only on a successful load; the failure path leaves the list hidden instead.
     */
    private void StopRefresh(){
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
        // Footer load more: next page, unless the last page has already been reached.
        loadData(true, false);
    }
    @Override
    protected void onPause() {    
        super.onPause();
        ToastUtils.onActivityPaused();
        // Paired with Mofang.onResume in onResume.
        Mofang.onPause(this);
    }
    @Override
    protected void onResume() {    
        super.onResume();
        Mofang.onResume(this, getClass().getSimpleName());
    }


}
