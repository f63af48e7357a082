/*
 * Drives the home screen: a pull-to-refresh list of recommendations under a header that holds an
 * auto-scrolling focus-picture pager with indicator dots, four entrance tiles, three activity
 * images and a "guess you like" list. onCreateView builds the views once and starts a first-page
 * load through loadData, which picks the cache or network mode and calls getRecommendationData.
 * The request URL is built from pageNo, pageSize, the saved interest IDs in project, the app
 * version and the stored city. On a first-page reply the embedded Index goes to
 * getFocusAndLikeList, which fills the pager and the like list and posts the Index on the event
 * bus so that onEventMainThread(Index) fills the tiles and activity images. The fragment registers
 * on the bus in onCreate and unregisters in onDestroy; a city message (what 21) restarts paging.
 * On resume and on retry it checks the user's score, which may trigger a sign-in post and then a
 * popup.
 */
package cn.com.syrerel.yimei.module.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.syrerel.common.okhttp.HttpManager;
import cn.com.syrerel.widget.activity.FullScreenActivity;
import cn.com.syrerel.widget.autoscrollviewpager.AutoScrollViewPager;
import cn.com.syrerel.widget.expandview.ExpandListView;
import cn.com.syrerel.widget.refreshlist.PullToRefreshListView;
import cn.com.syrerel.yimei.R;
import cn.com.syrerel.yimei.YiMeiApp;
import cn.com.syrerel.yimei.config.BusProvider;
import cn.com.syrerel.yimei.config.Config;
import cn.com.syrerel.yimei.config.Count;
import cn.com.syrerel.yimei.config.Env;
import cn.com.syrerel.yimei.config.Urls;
import cn.com.syrerel.yimei.json.HttpJsonToObjectUtils;
import cn.com.syrerel.yimei.json.Json2List;
import cn.com.syrerel.yimei.json.Json2Object;
import cn.com.syrerel.yimei.json.okhttp.OkHttpJsonToObjectUtils;
import cn.com.syrerel.yimei.model.ActivityItem;
import cn.com.syrerel.yimei.model.ActivityLike;
import cn.com.syrerel.yimei.model.FocusPic;
import cn.com.syrerel.yimei.model.FunctionEntrance;
import cn.com.syrerel.yimei.model.Index;
import cn.com.syrerel.yimei.model.InterestItem;
import cn.com.syrerel.yimei.model.Recommendation;
import cn.com.syrerel.yimei.model.UserScore;
import cn.com.syrerel.yimei.module.base.BaseMultiImgFragment;
import cn.com.syrerel.yimei.module.diary.OrganizationListActivity;
import cn.com.syrerel.yimei.module.discount.DetailActivity;
import cn.com.syrerel.yimei.module.discount.DiscountListActivity;
import cn.com.syrerel.yimei.module.illustration.FindProjectActivity;
import cn.com.syrerel.yimei.module.infocenter.LoginActivity;
import cn.com.syrerel.yimei.module.infocenter.UserScoreActivity;
import cn.com.syrerel.yimei.module.main.YimeiMainTabActivity;
import cn.com.syrerel.yimei.module.post.PostSelectedActivity;
import cn.com.syrerel.yimei.module.post.PostsActivity;
import cn.com.syrerel.yimei.module.search.FindActivity;
import cn.com.syrerel.yimei.module.special.SpecialDetailActivity;
import cn.com.syrerel.yimei.utils.AccountUtils;
import cn.com.syrerel.yimei.utils.AsyncDownloadUtils;
import cn.com.syrerel.yimei.utils.AutoSignInPopupWindow;
import cn.com.syrerel.yimei.utils.CountUtils;
import cn.com.syrerel.yimei.utils.ImageLoaderOptionUtils;
import cn.com.syrerel.yimei.utils.ObjectSeriToFileUtil;
import cn.com.syrerel.yimei.utils.OrderUtils;
import cn.com.syrerel.yimei.utils.TextUtils;
import cn.com.syrerel.yimei.utils.ToastUtils;

import com.android.common.framework.cache.CacheManager;
import com.android.common.framework.http.client.AsyncHttpClient;
import com.android.common.framework.http.client.AsyncHttpResponseHandler;
import com.android.common.framework.http.client.RequestParams;
import com.android.common.util.DisplayUtils;
import com.android.common.util.IntentUtils;
import com.android.common.util.NetworkUtils;
import com.android.common.util.PreferencesUtils;
import com.android.common.util.StringUtils;
import com.velrelin.android.basic.Mofang;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页Fragment
 */
public class HomeFragment extends BaseMultiImgFragment implements View.OnClickListener {
    /**
     * 专题活动
     */
    public static final String SPECIALACTIVITY = "show";
    public static final String LISTFOCUS = "listFocus";
    public static final String ACTIVITYLIKE_TYPE = "guessYouLike";
    public static final String ACTIVITY_TYPE = "activities";
    private PullToRefreshListView recommendationListView = null;
    private View headerView = null;
    private View mRootView = null;
    /**
     * True after a pull-to-refresh or a retry tap. loadData(false) then uses FORCE_NETWORK instead
     * of CACHE_FIRST, and getFocusAndLikeList keeps the pager's current page. A city change and
     * loadLocalDdata set it back to false.
     */
    private boolean isRefresh = false;
    /**
     * Backing list of ImagePagerAdapter. It is replaced in place with clear and addAll, so the
     * adapter keeps seeing the same list object.
     */
    private List<FocusPic> focusList = new ArrayList<FocusPic>();
    private ArrayList<ActivityLike> activityLikeList = new ArrayList<ActivityLike>();
    private ArrayList<ActivityItem> activityList = new ArrayList<ActivityItem>();
    private ArrayList<Recommendation> recommendationList = new ArrayList<Recommendation>();
    private ArrayList<FunctionEntrance> specialActivityList = new ArrayList<FunctionEntrance>();
    /**
     * Mode of the most recent loadData call. The success callback reads it to decide between
     * replacing the rows and appending them.
     */
    private boolean isLoadMore = false;
    /**
     * Page to request. It is set from loadedTotal before a load-more and overwritten by the page
     * number in each successful reply.
     */
    private int pageNo = 1;
    private int pageSize = 10;
    /**
     * Rows assumed loaded, always computed as pageNo * pageSize after a success. The refresh paths
     * preset it to 10 before reloading.
     */
    private int loadedTotal = 0;
    /**
     * Total row count, taken only from a first-page reply. loadData(true) compares loadedTotal
     * against it to stop paging.
     */
    private int total;

    private ProgressBar mprogressBar;
    private LinearLayout exceptionView;
    private AutoScrollViewPager myPagerView;
    /**
     * One indicator dot per focus picture, rebuilt by viewpagerHandler. onPageSelected highlights
     * the dot at position modulo the array length.
     */
    private ImageView[] imageViews;
    private LinearLayout llayoutPoints;
    private LinearLayout llChoosePlace;
    private LinearLayout llFindProject;
    private LinearLayout llOneActivity;
    private LinearLayout llPostSelected;
    private ImageView ivActivity_1;
    private ImageView ivActivity_2;
    private ImageView ivActivity_3;
    private LinearLayout llActivity_1;
    private ImageView ivChoosePlace;
    private ImageView ivFindProject;
    private ImageView ivOneActivity;
    private ImageView ivPostSelected;
    private TextView mChoosePlace;
    private TextView mFindProject;
    private TextView mOneActivity;
    private TextView mPostSelected;
    private ListView activityHotListView;
    private ActivityHotListAdapter activityHotListAdapter;
    private ArrayList<InterestItem> interestItem = new ArrayList<InterestItem>();
    /**
     * Comma-joined type IDs of the saved interests, sent as positionID. getInterestPro appends to
     * it, so callers empty it before rebuilding.
     */
    private String project = "";//兴趣项目
    /**
     * URL last built by initPageUrl. It is used as the request address and, in readLocalData, as
     * the cache key.
     */
    private String currentUrl;
    private RelativeLayout rllayoutFocuPic;
    private Index index;

    private ImagePagerAdapter imagePager;
    private RecommendationAdapter recommendationAdapter;

    private JSONObject object;
    private String cityName="";
    private ArrayList<String> cityList = new ArrayList<>();

    private ImageLoader imageloader;
    private ImageView img_search;
    /**
     * When true, the indicator dots are rebuilt after focus data arrives. Pull-to-refresh and
     * retry set it false so the existing dots stay; a city change sets it true.
     */
    private boolean isFlag = true;
    /**
     * Set to 1 when the post-selected tile is tapped. onResume opens UserScoreActivity for that
     * value after a login return, and otherwise resets it to -1.
     */
    private int returnBack = -1;
    /**
     * days, scoreTotal and canGetScore hold values from UserScore replies for
     * showSignInPopupWindow to read.
     */
    private int days;
    private String scoreTotal;
    private int canGetScore;
    /**
     * Time of the latest first-page load, handed to the recommendation adapter.
     */
    private long timeMillis = 0;

    /**
     * Focus pictures from the most recent Index. Only a non-empty list replaces focusList.
     */
    private ArrayList<FocusPic> focusList1 = new ArrayList<FocusPic>();

    /**
     * "Guess you like" entries from the most recent Index, copied into activityLikeList only when
     * non-empty.
     */
    private ArrayList<ActivityLike> templist = new ArrayList<>();


    /**
     * displayImageOptions1 is used for the tall first activity image and displayImageOptions2 for
     * the two short ones.
     */
    private DisplayImageOptions displayImageOptions1;
    private DisplayImageOptions displayImageOptions2;

    private UserScore userScore;

    // 根据焦点图数量生成指示点
    private Handler viewpagerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 0 is sent by getFocusAndLikeList. It builds one 5dp square dot with a 5dp
            // right margin per focus picture and marks the first as current. For example, 4
            // pictures give 4 dots with dot 0 highlighted.
            switch (msg.what) {
                case 0:
                    imageViews = new ImageView[focusList.size()];
                    // Clearing first keeps a reload from adding a second row of dots.
                    llayoutPoints.removeAllViews();
                    for (int i = 0; i < focusList.size(); i++) {
                        ImageView imageView = new ImageView(getActivity());
                        int wight = DisplayUtils.convertDIP2PX(getActivity(), 5.0F);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(wight, wight);
                        params.rightMargin = wight;
                        imageView.setLayoutParams(params);
                        imageViews[i] = imageView;
                        if (i == 0) {
                            imageViews[i].setBackgroundResource(R.mipmap.focusphoto_point_current);
                        } else {
                            imageViews[i].setBackgroundResource(R.mipmap.focusphoto_point_default);
                        }
                        llayoutPoints.addView(imageViews[i]);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Handles bus messages whose what is 21 and whose obj is a city name. An empty city or the
     * city already in use is ignored. Otherwise the city is saved to preferences, the flags are
     * reset and the first page is loaded again with CACHE_FIRST, because isRefresh is now false.
     */
    public void onEventMainThread(Message message) {
        if (message.what == 21) {

            String city=message.obj.toString();

            if (!city.equals(cityName)) {
                if(!TextUtils.isEmpty(city)){
                    cityName=city;
                    PreferencesUtils.setPreferences(getActivity(), "city_info_prefenrences", "city_name", city);
                    isFlag=true;
                    isRefresh=false;
                    if(NetworkUtils.isNetworkAvailable(getActivity())){
                        // Rows and paging are reset only when the list already holds items. The
                        // success callback then recomputes loadedTotal from the reply.
                        if (recommendationList != null &(recommendationList.size() > 0)
                                ) {
                            recommendationList.clear();
                            pageNo = 1;
                            loadedTotal = 10;
                        }
                        loadData(false);
                    }else{
                        // Without a network connection nothing is requested. The refresh states
                        // are ended and a network toast is shown.
                        StopRefresh();
                        ToastUtils.showNetworkException(getActivity());
                    }
                }
            }
        }
    }


    /**
     * Registering on the bus here lets the fragment receive the Index it posts itself and the city
     * messages. The saved city and interest IDs are read before the first request builds its URL.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BusProvider.getEventBusInstance().register(this);
        imageloader=ImageLoader.getInstance();
        cityName = PreferencesUtils.getPreference(getActivity(), "city_info_prefenrences", "city_name", "");
        getInterestPro();

    }

    /**
     * 获取用户选择的项目
     */
    public void getInterestPro(){

        // The "interest" object is read from file and each type ID is joined with commas; for
        // example, IDs 3, 7 and 12 give "3,7,12". If the file yields null, project is left
        // unchanged.
        if (ObjectSeriToFileUtil.getObjectFromFile(getActivity(),"interest") != null) {
            interestItem = (ArrayList<InterestItem>) ObjectSeriToFileUtil.getObjectFromFile(getActivity(), "interest");
            if (interestItem != null) {
                for (int i = 0; i < interestItem.size(); i++) {
                    if (i == interestItem.size() - 1) {
                        project += interestItem.get(i).getTypeID();
                    } else {
                        project += interestItem.get(i).getTypeID() + ",";
                    }
                }

            } else {
                project = "";
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is inflated and loaded only once. initView must run before setListener and
        // initData, which use the views it looks up.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_home, null);

            initView(inflater);
            setListener();
            initData();
            initImageloader();
            loadData(false);

        } else {
            // A reused root view may still be attached to the previous container, and a View can
            // have only one parent. Detaching it lets the same instance be returned again.
            ViewGroup viewGroup = (ViewGroup) mRootView.getParent();
            if (viewGroup != null) {
                viewGroup.removeAllViewsInLayout();
            }
        }
        return mRootView;
    }

    /**
     * Builds three image option sets with matching placeholder and failure images. Two serve the
     * activity images and the inherited displayImageOptions serves the four entrance icons.
     */
    private void initImageloader(){

        ImageLoaderOptionUtils.BuildParams imageParams1=new ImageLoaderOptionUtils.BuildParams();
        imageParams1.setLoadingImg(R.mipmap.default_282x240);
        imageParams1.setFailImg(R.mipmap.default_282x240);
        displayImageOptions1= ImageLoaderOptionUtils.instanceOption(imageParams1);

        ImageLoaderOptionUtils.BuildParams imageParams2=new ImageLoaderOptionUtils.BuildParams();
        imageParams2.setLoadingImg(R.mipmap.default_282x100);
        imageParams2.setFailImg(R.mipmap.default_282x100);
        displayImageOptions2= ImageLoaderOptionUtils.instanceOption(imageParams2);

        ImageLoaderOptionUtils.BuildParams imageParams3=new ImageLoaderOptionUtils.BuildParams();
        imageParams3.setLoadingImg(R.mipmap.default_182x182);
        imageParams3.setFailImg(R.mipmap.default_182x182);
        displayImageOptions= ImageLoaderOptionUtils.instanceOption(imageParams3);

    }

    /**
     * Builds the page URL with appVersion fixed at 200 and the current city, then reads the cached
     * reply stored under that URL.
     */
    private   void readLocalData(){
        initPageUrl(Urls.INDEX_URL + "&pageNo=" + pageNo + "&pageSize=" + pageSize+"&positionID="+project+"&appVersion=200");
        loadLocalDdata(currentUrl);
    }

    private void setListener() {

        llChoosePlace.setOnClickListener(this);
        llPostSelected.setOnClickListener(this);
        llFindProject.setOnClickListener(this);
        llOneActivity.setOnClickListener(this);

        ivActivity_1.setOnClickListener(this);
        ivActivity_2.setOnClickListener(this);
        ivActivity_3.setOnClickListener(this);

        exceptionView.setOnClickListener(this);
        img_search.setOnClickListener(this);
        // Tracks whether the user is dragging the list. A touch-scroll start reports a Mofang
        // event; idle and fling both clear the flag.
        recommendationListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        //静止状态
                        scrollFlag = false;
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        //用户手指触屏滑动
                        scrollFlag = true;
                        Mofang.onEvent(getActivity(), "index_user_behavior", "手势上下");
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        //手指离开屏幕后的惯性滑动
                        scrollFlag = false;
                        break;

                    default:
                        break;
                }

            }


            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {


            }
        });
    }



    private boolean scrollFlag = false;// 标记是否滑动
    /**
     * The header is added before the adapter is set, which older ListView versions require. The
     * list stays hidden and the progress bar visible until the first data arrives.
     */
    private void initView(LayoutInflater inflater) {

        headerView = inflater.inflate(R.layout.fragment_tab_home_header, null);

        rllayoutFocuPic = (RelativeLayout) headerView.findViewById(R.id.rlayout_focupic);
        myPagerView=(AutoScrollViewPager)headerView.findViewById(R.id.view_pager);
        llayoutPoints = (LinearLayout)headerView.findViewById(R.id.llayout_points);

        llChoosePlace=(LinearLayout)headerView.findViewById(R.id.ll_choose_place);
        llFindProject=(LinearLayout)headerView.findViewById(R.id.ll_index_find_project);
        llOneActivity=(LinearLayout)headerView.findViewById(R.id.ll_index_one_activity);
        llPostSelected=(LinearLayout)headerView.findViewById(R.id.ll_index_post_selected);

        ivChoosePlace=(ImageView)headerView.findViewById(R.id.iv_choose_place);
        ivFindProject=(ImageView)headerView.findViewById(R.id.iv_index_find_project);
        ivOneActivity=(ImageView)headerView.findViewById(R.id.iv_index_one_activity);
        ivPostSelected=(ImageView)headerView.findViewById(R.id.iv_index_post_selected);

        mChoosePlace=(TextView)headerView.findViewById(R.id.tv_choose_place);
        mFindProject=(TextView)headerView.findViewById(R.id.tv_index_find_project);
        mOneActivity=(TextView)headerView.findViewById(R.id.tv_index_one_activity);
        mPostSelected=(TextView)headerView.findViewById(R.id.tv_index_post_selected);

        llActivity_1=(LinearLayout)headerView.findViewById(R.id.ll_index_activity1);

        ivActivity_1=(ImageView)headerView.findViewById(R.id.iv_index_activity1);
        ivActivity_2=(ImageView)headerView.findViewById(R.id.iv_index_activity2);
        ivActivity_3=(ImageView)headerView.findViewById(R.id.iv_index_activity3);
        // The hot-activity list lives inside the header. It pauses image loading while scrolling,
        // as the main list does.
        activityHotListView = (ExpandListView) headerView.findViewById(R.id.lv_hot_shop_activity);
        activityHotListAdapter = new ActivityHotListAdapter(getActivity());
        activityHotListView.setAdapter(activityHotListAdapter);
        activityHotListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));

        recommendationListView = (PullToRefreshListView)mRootView.findViewById(R.id.discount_list);
        recommendationListView.addHeaderView(headerView);
        recommendationListView.setTimeTag("HomeFragment");
        recommendationListView.setPullLoadEnable(true);
        recommendationListView.setHeaderDividersEnabled(false);

        recommendationAdapter = new RecommendationAdapter(getActivity());
        // The adapter gets the same recommendationList instance that the callbacks clear and fill,
        // so notifyDataSetChanged is enough to show new rows.
        recommendationAdapter.setRecommendation(recommendationList);
        recommendationListView.setAdapter(recommendationAdapter);
        recommendationListView.getmFooterView().setText("正在加载中");
        recommendationListView.setPullAndRefreshListViewListener(pullAndRefreshListViewListener);
        recommendationListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));

        mprogressBar = (ProgressBar)mRootView.findViewById(R.id.loading_progress);
        exceptionView = (LinearLayout)mRootView.findViewById(R.id.exceptionView);
        recommendationListView.setVisibility(View.GONE);
        img_search=(ImageView)mRootView.findViewById(R.id.img_search);

    }


    //顶部的自动滚动的ViewPager
    private void initData() {

        // The pager height is 3/8 of the screen width; for example, 1080 px wide gives 405 px. The
        // pager turns pages every 5000 ms from the start, and onPause and onResume stop and
        // restart it.
        myPagerView.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                Env.screenWidth * 3 / 8
        ));

        imagePager=new ImagePagerAdapter(getActivity(),focusList);
        myPagerView.setOnPageChangeListener(new MyOnPageChangeListener());
        myPagerView.setAdapter(imagePager);
        myPagerView.setInterval(5000L);
        myPagerView.startAutoScroll();
    }


    /**
     * Receives the Index that getFocusAndLikeList posts on the bus. The entrance tiles are filled
     * only when at least four entries exist, from the first four in order. The activity images are
     * filled only when at least three exist.
     */
    public void onEventMainThread(Index index) {


        ArrayList<FunctionEntrance> functionEntranceList1;
        if (index.getIndexEnter() != null && !index.getIndexEnter().equals("")) {

            functionEntranceList1=index.getIndexEnter().getData();
            if (functionEntranceList1!=null&&functionEntranceList1.size()>3){
                specialActivityList.clear();
                specialActivityList.addAll(functionEntranceList1);

                mChoosePlace.setText(specialActivityList.get(0).getTitle());
                imageloader.displayImage(specialActivityList.get(0).getImageUrl(),ivChoosePlace,displayImageOptions);

                mFindProject.setText(specialActivityList.get(1).getTitle());
                imageloader.displayImage(specialActivityList.get(1).getImageUrl(),ivFindProject,displayImageOptions);

                mOneActivity.setText(specialActivityList.get(2).getTitle());
                imageloader.displayImage(specialActivityList.get(2).getImageUrl(),ivOneActivity,displayImageOptions);

                mPostSelected.setText(specialActivityList.get(3).getTitle());
                imageloader.displayImage(specialActivityList.get(3).getImageUrl(),ivPostSelected,displayImageOptions);
            }
        }

        ArrayList<ActivityItem> activityList1;
        LinearLayout.LayoutParams lp1, lp2;
        int width;
        if (index.getActivities()!=null) {
            activityList1 = index.getActivities().getData();
            if (activityList1!=null&&activityList1.size()>2){
                activityList.clear();
                activityList.addAll(activityList1);
                // Each image is half the screen wide. The first is width*6/7 tall and the other
                // two width*3/7, so the two short ones stack to the height of the tall one. At
                // 1080 px: width 540, first 462 px, the others 231 px each.
                width= Env.screenWidth /2;
                lp1=new LinearLayout.LayoutParams(width, width * 6 / 7);
                ivActivity_1.setLayoutParams(lp1);
                imageloader.displayImage(activityList.get(0).getImageUrl(), ivActivity_1,displayImageOptions1);
                lp2=new LinearLayout.LayoutParams(width, width*3/7);
                ivActivity_2.setLayoutParams(lp2);
                imageloader.displayImage(activityList.get(1).getImageUrl(), ivActivity_2,displayImageOptions2);
                ivActivity_3.setLayoutParams(lp2);
                imageloader.displayImage(activityList.get(2).getImageUrl(),ivActivity_3,displayImageOptions2);
            }
        }
    }




    @Override
    protected void loadData(boolean isLoadMore) {
        this.isLoadMore = isLoadMore;
        if (isLoadMore) {
            // The next page comes from rows already counted; for example, loadedTotal 20 with
            // pageSize 10 gives page 3.
            pageNo = loadedTotal / pageSize + 1;
            // Stop paging once loadedTotal reaches total. For example, with total 25 and
            // loadedTotal 30, the list shows no more data. pageNo follows loadedTotal, which only
            // a successful reply moves, so a failed load-more asks for the same page again.
            if ((loadedTotal > total) || (loadedTotal == total)) {
                recommendationListView.notMoreData();
            } else {
                getRecommendationData(HttpManager.RequestType.FORCE_NETWORK);
            }
        } else {
            pageNo = 1;
            timeMillis=System.currentTimeMillis();
            recommendationAdapter.setTimeMillis(timeMillis);
            recommendationAdapter.notifyDataSetInvalidated();
            if (isRefresh) {
                getRecommendationData(HttpManager.RequestType.FORCE_NETWORK);
            } else {
                getRecommendationData(HttpManager.RequestType.CACHE_FIRST);
            }
        }
    }
    /**
     * onRefresh empties project and rebuilds it from the saved interests, because getInterestPro
     * appends. It keeps the existing dots (isFlag false) and forces a network reload of page 1.
     * onLoadMore asks for the next page.
     */
    PullToRefreshListView.PullAndRefreshListViewListener pullAndRefreshListViewListener = new PullToRefreshListView.PullAndRefreshListViewListener() {

        @Override
        public void onRefresh() {

            if(!TextUtils.isEmpty(project)){
                project="";
            }
            getInterestPro();
            isFlag=false;
            isRefresh = true;
            pageNo = 1;
            loadedTotal = 10;
            loadData(false);

        }

        @Override
        public void onLoadMore() {
            loadData(true);
        }
    };

    /**
     * Splits the Index into focus pictures and like entries. It posts the Index for the tile and
     * activity handler first. Each list replaces the shown data only when non-empty, so an empty
     * section keeps the previous pictures or entries.
     */
    private void getFocusAndLikeList(Index index) {
        if (index.getListFocus() != null) {
            focusList1=index.getListFocus().getData();
        }

        if(index.getGuessYouLike()!=null){
            templist=index.getGuessYouLike().getData();
        }

        BusProvider.getEventBusInstance().post(index);

        if (focusList1 != null && focusList1.size() > 0) {
            rllayoutFocuPic.setVisibility(View.VISIBLE);
            focusList.clear();
            focusList.addAll(focusList1);

            if (focusList != null) {
                if(isFlag==true){
                    viewpagerHandler.sendEmptyMessage(0);
                }
                if(!isRefresh){
                    // Starts the pager at a multiple of the picture count near 100, so position
                    // modulo the count points at the first picture and matches the first
                    // highlighted dot. For example, with 3 pictures: 100 - 1 = 99, and 99 % 3 = 0.
                    // This is skipped on refresh, so the user's current page stays.
                    myPagerView.setCurrentItem(100 - 100 % focusList.size());
                }
                imagePager.notifyDataSetChanged();
            }
        }

        if (templist != null && templist.size() > 0) {
            if (activityLikeList != null && activityLikeList.size() > 0) {
                activityLikeList.clear();
            }
            activityLikeList.addAll(templist);
            activityHotListAdapter.setactivityLike(activityLikeList);
            activityHotListAdapter.notifyDataSetChanged();
        }
    }



    /**
     * Adds the city parameter only when a city name is stored. The result goes to currentUrl
     * rather than being returned.
     */
    private void initPageUrl(String initurl) {
        if (cityName != null && !"".equals(cityName)) {
            currentUrl = initurl + "&city=" + cityName;
        } else {
            currentUrl = initurl;
        }

    }

    /**
     * 推荐任务数据请求
     */
    private void getRecommendationData(HttpManager.RequestType requestType) {

        // positionID may be empty when no interests are saved. appVersion is Env.versionName
        // passed through StringUtils.getNoPointStr.
        initPageUrl(Urls.INDEX_URL + "&pageNo=" + pageNo + "&pageSize=" + pageSize + "&positionID=" + project + "&appVersion=" + StringUtils.getNoPointStr(Env.versionName));
        OkHttpJsonToObjectUtils.RequestTList(getActivity(), currentUrl, Recommendation.class,
                requestType, new OkHttpJsonToObjectUtils.OkHttpCallBack() {
                    @Override
                    public void onSuccess(Json2List json2List) {
                        super.onSuccess(json2List);
                        // onDestroy sets mprogressBar to null, so a reply that arrives after
                        // destruction returns without touching any views.
                        if (mprogressBar == null) {
                            return;
                        }
                        mprogressBar.setVisibility(View.GONE);
                        recommendationListView.setVisibility(View.VISIBLE);

                        // The total and the header sections are read only from the first-page
                        // reply; later pages only add rows.
                        if (pageNo == 1) {
                            total = json2List.getTotal();
                            if (json2List != null && !json2List.equals("")) {
                                index = json2List.getIndexData();
                                if (index != null && !index.equals("")) {
                                    getFocusAndLikeList(index);
                                }
                            }
                        }
                        ArrayList<Recommendation> recommendationList2 = (ArrayList<Recommendation>) json2List.getData();

                        // loadedTotal assumes every page up to the replied one is full. For
                        // example, reply page 2 with pageSize 10 gives 20, and with total 18 the
                        // next load-more shows no more data.
                        pageNo = json2List.getPageNo();
                        loadedTotal = pageNo * pageSize;

                        // A first-page load replaces the rows and a load-more appends them. The
                        // adapter is notified even when the reply holds no rows.
                        if (!isLoadMore) {
                            recommendationList.clear();
                        }

                        if (recommendationList2 != null && recommendationList2.size() > 0) {
                            recommendationList.addAll(recommendationList2);
                            recommendationAdapter.setRecommendation(recommendationList);
                        }
                        recommendationAdapter.notifyDataSetChanged();
                        StopRefresh();
                    }

                    @Override
                    public void onFailure(String content) {
                        super.onFailure(content);
                        if (mprogressBar == null) {
                            return;
                        }
                        // The exception view appears only when no rows are shown; otherwise the
                        // old rows stay and only the refresh states end.
                        if (recommendationList == null || recommendationList.size() == 0) {
                            showOrHideExceptionView();
                        }
                        StopRefresh();
                    }

                    @Override
                    public void onFailure(Context context, Throwable error) {
                        super.onFailure(context, error);
                        if (mprogressBar == null) {
                            return;
                        }
                        if (recommendationList == null || recommendationList.size() == 0) {
                            showOrHideExceptionView();
                        }
                        StopRefresh();
                    }
                });

    }


    /**
     * 停止刷新
     */
    private void StopRefresh() {
        recommendationListView.stopRefresh(true);
        recommendationListView.stopLoadMore();
    }

    @Override
    public void onDestroy() {
        if(viewpagerHandler!=null){
            viewpagerHandler.removeCallbacksAndMessages(null);
        }
        activityLikeList.clear();
        specialActivityList.clear();
        mprogressBar = null;
        exceptionView = null;
        mRootView =null;
        ivActivity_1=null;
        ivActivity_2=null;
        ivActivity_3=null;
        super.onDestroy();
        BusProvider.getEventBusInstance().unregister(this);
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    protected void loadLocalDdata(final String key) {
        AsyncTask<String, String, String> myTask = new AsyncTask<String, String, String>() {
            protected String doInBackground(String... params) {
                byte[] bytes = CacheManager.getCacheIgnoreExpire(key);
                String content="";
                if (bytes != null && bytes.length > 0) {
                    content = new String(bytes);
                }
                return content;
            }

            protected void onPostExecute(String result) {
                Json2List jsonlist = null;
                // After onDestroy this returns before showing anything and before the follow-up
                // load.
                if (mprogressBar == null) {
                    return;
                }
                if (result != null && result.length() > 0) {
                    mprogressBar.setVisibility(View.GONE);
                    recommendationListView.setVisibility(View.VISIBLE);
                    // A parse failure leaves jsonlist null, so nothing from the cache is shown but
                    // the follow-up load still runs.
                    try {
                        object = new JSONObject(result);
                        jsonlist = Json2List.fromJson(object.toString(), Recommendation.class);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (jsonlist != null) {

                        Index index = jsonlist.getIndexData();
                        ArrayList<Recommendation> recommendationList2 = (ArrayList<Recommendation>) jsonlist.getData();

                        if (index != null && !index.equals("")) {
                            getFocusAndLikeList(index);
                        }

                        if (recommendationList2 != null && !recommendationList2.equals("")) {
                            recommendationList.clear();
                            recommendationList.addAll(recommendationList2);
                            recommendationAdapter.setRecommendation(recommendationList2);
                            recommendationAdapter.notifyDataSetChanged();
                            StopRefresh();
                        }
                    }
                    super.onPostExecute(result);
                }
                isRefresh = false;
                loadData(false);
            }
        };
        myTask.execute("");
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Wraps AccountUtils.isLogin for the type 9 activity branch.
     */
    private boolean hasLogin(){

        return AccountUtils.isLogin(getActivity());
    }


    /**
     * 顶部的轮播
     */
    public class MyOnPageChangeListener implements
            ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int position) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        /**
         * Each dot is set to current and then reset to default unless it matches position modulo
         * the dot count. For example, with 4 dots, position 102 highlights dot 2.
         */
        @Override
        public void onPageSelected(int position) {
            try {
                if (imageViews != null) {
                    for (int i = 0; i <imageViews.length; i++) {
                        imageViews[i].setBackgroundResource(R.mipmap.focusphoto_point_current);
                        if (position % imageViews.length != i) {
                            imageViews[i].setBackgroundResource(R.mipmap.focusphoto_point_default);
                        }
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

    }


    /**
     * Shows the list when rows exist. Otherwise it hides both the progress bar and the list and
     * shows the exception view, which the user can tap to retry.
     */
    private void showOrHideExceptionView() {
        if (recommendationList != null && recommendationList.size() > 0) {
            recommendationListView.setVisibility(View.VISIBLE);
            exceptionView.setVisibility(View.GONE);
        } else {
            mprogressBar.setVisibility(View.GONE);
            recommendationListView.setVisibility(View.GONE);
            exceptionView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.exceptionView:
                exceptionView.setVisibility(View.GONE);
                mprogressBar.setVisibility(View.VISIBLE);
                if(!TextUtils.isEmpty(project)){
                    project="";
                }
                getInterestPro();
                isFlag=false;
                isRefresh = true;
                pageNo=1;
                loadedTotal = 10;
                getRecommendationData(HttpManager.RequestType.FORCE_NETWORK);

                if(AccountUtils.isLogin(getActivity())&& NetworkUtils.isNetworkAvailable(getActivity())){
                    getUserScore(false);
                }
                break;
            case R.id.img_search:
                CountUtils.incCounterAsyn(1418, "", Count.DEVIEC_ID);
                IntentUtils.startActivity(getActivity(), FindActivity.class,null);
                break;
            case R.id.ll_choose_place:
                CountUtils.incCounterAsyn(1559, "", Count.DEVIEC_ID);
                IntentUtils.startActivity(getActivity(), OrganizationListActivity.class,null);
                break;
            case R.id.ll_index_find_project:
                CountUtils.incCounterAsyn(1417, "", Count.DEVIEC_ID);
                Bundle bundleFindProject = new Bundle();
                bundleFindProject.putInt("jumpType", 0);
                IntentUtils.startActivity(getActivity(), FindProjectActivity.class, bundleFindProject);
                break;
            case R.id.ll_index_one_activity:
                CountUtils.incCounterAsyn(1016, "", Count.DEVIEC_ID);
                Bundle bundle=new Bundle();
                bundle.putString("seckill","1");
                IntentUtils.startActivity(getActivity(), DiscountListActivity.class, bundle);
                break;
            case R.id.ll_index_post_selected:
                CountUtils.incCounterAsyn(1419, "", Count.DEVIEC_ID);
                // These flags are read by onResume and by other tabs after PostSelectedActivity,
                // started with request code 0, returns.
                returnBack = 1;
                Env.isHomeToOtherTab = true;
                IntentUtils.startActivityForResult(getActivity(), PostSelectedActivity.class, null, 0);
                break;

            case R.id.iv_index_activity1:
                start2OtherActivity(0);
                break;

            case R.id.iv_index_activity2:
                start2OtherActivity(1);
                break;

            case R.id.iv_index_activity3:
                start2OtherActivity(2);
                break;

        }
    }


   /**
    * Opens the target of activity image i, where indices 0 to 2 match the three images, according
    * to the entry's type. Types 1 to 4 take a numeric or string ID from contentID, or, if that is
    * empty, from the text after the last '/' in url; a url ending in "/123" gives 123. Types 6 to
    * 8 switch tabs on YimeiMainTabActivity. Types without a case do nothing.
    */
   public void start2OtherActivity(int i){
       if(activityList!=null&&activityList.size()>0) {

           int type=activityList.get(i).getType();
           String contentID=activityList.get(i).getContentID();
           String url=activityList.get(i).getUrl();
           String circleContentID=activityList.get(i).getCircleContentID();
           String circleContentType=activityList.get(i).getCircleContentType();

           switch (type) {

               case 1:
                   Mofang.onEvent(getActivity(), "index_user_behavior", "点击文章");
                   Bundle bundle1=new Bundle();
                   if(!TextUtils.isEmpty(contentID)){
                       // Integer.parseInt throws NumberFormatException if the ID text is not a
                       // whole number.
                       bundle1.putInt("activitiesID", Integer.parseInt(contentID));
                   }else{
                       bundle1.putInt("activitiesID", Integer.parseInt(url.substring(url.lastIndexOf('/')+1)));
                   }
                   bundle1.putString("title", "活动详情");
                   bundle1.putInt("type",1);
                   IntentUtils.startActivity(getActivity(), DetailActivity.class, bundle1);
                   break;
               case 2:
                   Bundle bundle2=new Bundle();
                   if(!TextUtils.isEmpty(contentID)){
                       bundle2.putString("specialId",contentID);
                   }else{
                       bundle2.putString("specialId",url.substring(url.lastIndexOf('/')+1));
                   }

                   bundle2.putString("title","专场详情");
                   IntentUtils.startActivity(getActivity(), SpecialDetailActivity.class, bundle2);
                   break;
               case 3:
                   Mofang.onEvent(getActivity(), "index_user_behavior", "点击文章");
                   Bundle bundle3=new Bundle();
                   if(!TextUtils.isEmpty(contentID)){
                       bundle3.putInt("exampleID", Integer.parseInt(contentID));
                   }else{
                       bundle3.putInt("exampleID",Integer.parseInt(url.substring(url.lastIndexOf('/') + 1)));
                   }
                   bundle3.putString("title", "案例详情");
                   bundle3.putInt("type", 2);
                   IntentUtils.startActivity(getActivity(), DetailActivity.class, bundle3);
                   break;

               case 4:
                   Mofang.onEvent(getActivity(), "index_user_behavior", "点击文章");
                   Bundle bundle4=new Bundle();
                   if(!TextUtils.isEmpty(contentID)){
                       bundle4.putInt("projectID",Integer.parseInt(contentID));
                   }else{
                       bundle4.putInt("projectID",Integer.parseInt(url.substring(url.lastIndexOf('/')+1)));
                   }
                   bundle4.putString("title", "项目详情");
                   bundle4.putInt("type",6);
                   IntentUtils.startActivity(getActivity(), DetailActivity.class, bundle4);
                   break;
               case 5:
                   Mofang.onEvent(getActivity(), "index_user_behavior", "点击文章");
                   Bundle ActivityBunder2 = new Bundle();
                   // Without a circle content ID the url opens full screen. Otherwise
                   // circleContentType "1" opens PostsActivity with type 1, and any other value
                   // opens it with type 2.
                   if(TextUtils.isEmpty(circleContentID)){
                       ActivityBunder2.putString("url",url);
                       IntentUtils.startActivity(getActivity(), FullScreenActivity.class, ActivityBunder2);
                   }else {
                       ActivityBunder2.putString("contentID", circleContentID);
                       if (circleContentType.equals("1")) {//帖子
                           ActivityBunder2.putInt("type",1);
                       } else {//活动
                           ActivityBunder2.putInt("type",2);
                       }
                       IntentUtils.startActivity(getActivity(), PostsActivity.class, ActivityBunder2);
                   }
                   break;
               case 6:
                   // Types 6 and 7 both switch to tab 1 and type 8 to tab 2. Each casts the
                   // hosting activity to YimeiMainTabActivity.
                   Env.isHomeToOtherTab=true;
                   ((YimeiMainTabActivity) getActivity()).tabHost.setCurrentTab(1);
                   break;
               case 7:
                   Env.isHomeToOtherTab=true;
                   ((YimeiMainTabActivity) getActivity()).tabHost.setCurrentTab(1);
                   break;
               case 8:
                   Env.isHomeToOtherTab=true;
                   ((YimeiMainTabActivity) getActivity()).tabHost.setCurrentTab(2);
                   break;
               case 9:

                   // A logged-out user is sent to login with Env.isSettingToLogin set. A logged-in
                   // user opens UserScoreActivity for result with request code 0.
                   if (!hasLogin()) {
                       Env.isSettingToLogin = true;
                       startActivity(new Intent(getActivity(), LoginActivity.class));
                   } else {
                       IntentUtils.startActivityForResult(getActivity(), UserScoreActivity.class, null, 0);
                   }
                   break;
               case 10:

                   Bundle oneActivityBundle=new Bundle();
                   oneActivityBundle.putString("seckill","1");
                   IntentUtils.startActivity(getActivity(), DiscountListActivity.class, oneActivityBundle);
                   break;
               case 11:
                   IntentUtils.startActivity(getActivity(), OrganizationListActivity.class,null);
                   break;

               case 12:
                   Bundle bundleUrl2=new Bundle();
                   bundleUrl2.putString("url",url);
                   IntentUtils.startActivity(getActivity(), FullScreenActivity.class, bundleUrl2);
                   break;

           }
       }
   }

    /**
     * After a login started from this screen, returnBack 1 opens UserScoreActivity; in any other
     * case both markers are cleared. Auto scroll restarts because onPause stops it. The score is
     * fetched only when logged in and online.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (Env.isSettingToLogin && AccountUtils.isLogin(getActivity())) {
            Env.isSettingToLogin = false;
            switch (returnBack) {
                case 1:
                    IntentUtils.startActivityForResult(getActivity(), UserScoreActivity.class, null, 0);
                    break;
            }
        } else {
            returnBack = -1;
            Env.isSettingToLogin = false;
        }
        myPagerView.startAutoScroll();
        Mofang.onResume(getActivity(), "首页");

        if(AccountUtils.isLogin(getActivity())&& NetworkUtils.isNetworkAvailable(getActivity())){
            getUserScore(false);
        }
    }



    @Override
    public void onPause() {
        super.onPause();
        myPagerView.stopAutoScroll();
        Mofang.onPause(getActivity());
    }

    /**
     * 查询用户积分详情
     * @param isShowTip //是否显示积分提示框
     */
    private void getUserScore(final boolean isShowTip) {
        String url;
        url = Urls.GET_USER_SCORE + "?userId=" + AccountUtils.getUserID(getActivity());
        HttpJsonToObjectUtils.RequestT(getActivity(), url, UserScore.class,
                AccountUtils.getLoginAccount(getActivity()).getSessionId(),
                null, new HttpJsonToObjectUtils.HttpToObjectHelper() {
                    @Override
                    public void onSuccess(int statusCode, Json2Object json2Object) {
                        super.onSuccess(statusCode, json2Object);
                        if (json2Object != null && !json2Object.equals("")) {
                            userScore = (UserScore) json2Object.getData();
                            if (isShowTip) {
                                // In the follow-up call after sign-in, canGetScore keeps the value
                                // from the earlier reply unless this reply again has hasGetScore
                                // 0, so the popup title shows the score offered before signing in.
                                scoreTotal = userScore.getScoreTotal();
                                days = userScore.getDays();
                                showSignInPopupWindow();
                            }
                            if (userScore.getHasGetScore() == 0) {
                                canGetScore = userScore.getCanGetScore();
                                signInPost();
                            }
                            PreferencesUtils.setPreferences(getActivity(), "score_preference", "score_state", userScore.getHasGetScore());
                        }
                    }
                });
    }

    /**
     * The first two branches show the same text, so a total of at least 500 takes priority;
     * otherwise a streak over 7 days shows the streak text, and the last branch covers the
     * remaining case. For example, days 10 and scoreTotal "320" reach the streak branch.
     * scoreTotal must be numeric for Integer.parseInt.
     */
    public void showSignInPopupWindow() {
        String titleText = "欢迎回来，送你" + canGetScore + "积分";
        if (days > 7 && Integer.parseInt(scoreTotal) >= 500) {
            AutoSignInPopupWindow.showInCenter(getActivity(),
                    getActivity().findViewById(R.id.llayout_parent), titleText, "你已累计获得500积分", "快去\"优惠\"看看积分活动吧");
        } else if (Integer.parseInt(scoreTotal) >= 500) {
            AutoSignInPopupWindow.showInCenter(getActivity(),
                    getActivity().findViewById(R.id.llayout_parent), titleText, "你已累计获得500积分", "快去\"优惠\"看看积分活动吧");
        } else if (days > 7) {
            AutoSignInPopupWindow.showInCenter(getActivity(),
                    getActivity().findViewById(R.id.llayout_parent), titleText, "已经连续签到8天了", "明天回来继续获得8积分哦");
        } else if (days <= 7 && Integer.parseInt(scoreTotal) < 500) {
            AutoSignInPopupWindow.showInCenter(getActivity(), getActivity().findViewById(R.id.llayout_parent), titleText);
        }
    }

    /**
     * 签到
     */
    private void signInPost() {

        // The request time r is the only signed parameter, and the same r string is sent alongside
        // the signature. The session ID goes in a Cookie header named by Config.COMMON_SESSION_ID.
        final Map<String, String> paramMap = new HashMap<String, String>();
        long r = System.currentTimeMillis();
        paramMap.put("r", String.valueOf(r));

        final String sign = OrderUtils.signParamMap("SIGN_KEY_PLACEHOLDER", paramMap);

        RequestParams params = new RequestParams();
        params.put("r", String.valueOf(r));
        params.put("sign", sign);
        Map<String, String> clientHeaderMap = new HashMap<String, String>();
        clientHeaderMap.put("Cookie", Config.COMMON_SESSION_ID + "=" + AccountUtils.getLoginAccount(getActivity()).getSessionId());
        AsyncHttpClient.getHttpClientInstance().post(getActivity(), Urls.SIGN, clientHeaderMap, params, null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                if (content != null && !"".equals(content)) {
                    try {
                        // optInt yields 0 when status is absent or not numeric, so such a reply
                        // also counts as success. On success, a bus Message with what 17 is posted
                        // and the score is fetched again with the popup enabled.
                        int status = (new JSONObject(content)).optInt("status");
                        if (status == 0) {
                            Message message = Message.obtain();
                            message.what = 17;
                            BusProvider.getEventBusInstance().post(message);
                            getUserScore(true);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                // Failures go to AsyncDownloadUtils.exceptionHandler with the application context.
                AsyncDownloadUtils.exceptionHandler(YiMeiApp.mAppContext, error);
            }

        });
    }

}
