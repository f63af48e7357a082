/*
 * Shows a paged list of discount activities that the user can filter by project, city and sort
 * order, with pull-to-refresh and load-more. Three filter buttons open one PopupWindow hosting a
 * DiscountChooseView; each selection updates the query fields (projectId, cityName, order,
 * secKill), and refreshContent then empties the shared list and asks for page 1 through loadData,
 * initPageUrl and getDiscountses. Paging state (pageNo, pageCount, total, isLoadMore) is shared
 * between loadData and the asynchronous callbacks, which either append to or replace the single
 * list the adapter holds. The city choices are fetched network-first, cached in the "city.config"
 * file, and reread from that file when the request fails. A city string posted on the event bus
 * also switches the city filter.
 */
package cn.com.syrerel.yimei.module.discount;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.syrerel.common.okhttp.HttpManager;
import cn.com.syrerel.widget.refreshlist.PullToRefreshListView;
import cn.com.syrerel.yimei.R;
import cn.com.syrerel.yimei.config.BusProvider;
import cn.com.syrerel.yimei.config.Urls;
import cn.com.syrerel.yimei.json.HttpJsonToObjectUtils;
import cn.com.syrerel.yimei.json.Json2List;
import cn.com.syrerel.yimei.json.okhttp.OkHttpJsonToObjectUtils;
import cn.com.syrerel.yimei.model.CityList;
import cn.com.syrerel.yimei.model.DiscountChooseBean;
import cn.com.syrerel.yimei.model.Discounts;
import cn.com.syrerel.yimei.model.PartProjectItem;
import cn.com.syrerel.yimei.module.base.BaseMultiImgFragment;
import cn.com.syrerel.yimei.utils.ObjectSeriToFileUtil;
import cn.com.syrerel.yimei.utils.ToastUtils;

import com.android.common.framework.http.client.CacheParams;
import cn.com.syrerel.yimei.utils.InternalConfigUtil;
import com.android.common.util.NetworkUtils;
import com.android.common.util.PreferencesUtils;
import com.velrelin.android.basic.Mofang;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动列表fragment
 */
public class ActivityFragment extends BaseMultiImgFragment implements PullToRefreshListView.PullAndRefreshListViewListener {

    private DisCountAdapter discountAdapter;
    private ProgressBar mProgressBar;
    private PullToRefreshListView mListView;
    /**
     * The one list instance handed to the adapter; callbacks clear and refill it in place, so the
     * adapter and this fragment always see the same rows.
     */
    private ArrayList<Discounts> discountses = new ArrayList<Discounts>();
    private boolean isFirst = true;
    /**
     * Root view kept across onCreateView calls so the list, filters and loaded rows survive the
     * view being recreated.
     */
    private View view;
    private LinearLayout mExceptionView;
    /**
     * Mode of the most recent loadData call, read later by the asynchronous callbacks to decide
     * between appending and replacing, and whether to roll pageNo back on failure.
     */
    private boolean isLoadMore = false;
    /**
     * 1-based page to request; overwritten with the page number the server reports on each
     * successful response.
     */
    private int pageNo = 1;
    /**
     * Server's page total; 0 until a response arrives, and also 0 when a query has no results.
     */
    private int pageCount = 0;
    private int total = 0;
    private int pageSize = 10;
    /**
     * Sort code sent as "order": 0 default, 1 sales high to low, 2 price low to high.
     */
    private int order = 0;
    /**
     * Starts as the city saved in preferences and is sent as "locationCity"; any filter selection
     * clears it to "".
     */
    private String localCity = "";
    private String cityName = "" ;
    /**
     * "1" only in the seckill-only sort mode, otherwise "".
     */
    private String secKill = "" ;
    private String projectId  ="" ;
    private String bFilter = "1";
    private LinearLayout chooseLayout;
    private PopupWindow popupWindow;
    private RelativeLayout btn_part;
    private RelativeLayout btn_city;
    private RelativeLayout btn_sort;
    private ImageView img_choose_part;
    private ImageView img_choose_city;
    private ImageView img_choose_sort;
    private TextView text_choose_part;
    private TextView text_choose_city;
    private TextView text_choose_sort;
    private DiscountChooseView discountChooseView;
    private String url;
    private ImageView mNodataIv;
    /**
     * Arrow image and index (1 project, 2 city, 3 sort) of the filter button pressed last.
     */
    public ImageView checkedImg;
    public int hascheck;
    //项目实体类列表
    public static ArrayList<PartProjectItem> defaultProjectList ;
    //城市名称列表
    private ArrayList<DiscountChooseBean> cityVaule ;



    /**
     * Creates the fragment with an empty argument Bundle.
     */
    public static ActivityFragment newInstance(){
        ActivityFragment fragment = new ActivityFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registers with the event bus after loading the saved city; onDestroy unregisters, so the
        // two calls must stay paired.
        super.onCreate(savedInstanceState);
        localCity = PreferencesUtils.getPreference(getActivity(), "city_info_prefenrences", "city_name", "");
        BusProvider.getEventBusInstance().register(this);
        if (getArguments() != null) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A View can have only one parent, so a reused root is detached first; note
        // removeAllViewsInLayout clears every child of the old parent, not just this view.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_dis_activity, null);
            initView(view);
        } else {
            isFirst = false;
            ViewGroup p = (ViewGroup) view.getParent();
            if (p != null) {
                p.removeAllViewsInLayout();
            }
        }
        return view;
    }

    /**
     * Event-bus callback for a city name; a city different from localCity becomes the city filter,
     * the list is reloaded, and the name is saved as the new preferred city.
     */
    public void onEventMainThread(String city) {
        String cityFromLocal = city;
        if (!cityFromLocal.equals(localCity)) {
            cityName = city;
            refreshContent();
            PreferencesUtils.setPreferences(getActivity(), "city_info_prefenrences", "city_name", city);
        }
    }

    /**
     * Order matters here: discountChooseView must exist before the popup and selection listeners
     * are set up, and defaultProjectList is loaded before the first refresh so project selections
     * can index into it.
     */
    private void initView(View view) {
        mProgressBar = (ProgressBar) view.findViewById(R.id.loading_progress);
        chooseLayout = (LinearLayout) view.findViewById(R.id.discount_choose_layout) ;
        btn_part = (RelativeLayout) view.findViewById(R.id.discount_all_layout);
        btn_city = (RelativeLayout) view.findViewById(R.id.discount_city_layout);
        btn_sort = (RelativeLayout) view.findViewById(R.id.discount_sort_layout);
        img_choose_part = (ImageView) view.findViewById(R.id.image_discount_choose_top_part);
        img_choose_city = (ImageView) view.findViewById(R.id.image_discount_choose_top_city);
        img_choose_sort = (ImageView) view.findViewById(R.id.image_discount_choose_top_sort);
        text_choose_part = (TextView) view.findViewById(R.id.text_distcount_all_project);
        text_choose_city = (TextView) view.findViewById(R.id.text_distcount_all_city);
        text_choose_sort = (TextView) view.findViewById(R.id.text_distcount_sort);
        mExceptionView = (LinearLayout) view.findViewById(R.id.exceptionView);
        cityVaule = new ArrayList<>();
        // The popup content is bound to the three filter buttons.
        discountChooseView = new DiscountChooseView(getActivity() ,btn_part ,btn_city ,btn_sort ,null,null ,true);
        initPopupWindow();
        initGetValueListener();
        // Tapping the error view retries the whole load.
        mExceptionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 刷新数据
                mProgressBar.setVisibility(View.VISIBLE);
                mExceptionView.setVisibility(View.GONE);
                refreshContent();
            }
        });
        // Each filter button toggles its tab in the popup and records which arrow belongs to the
        // open tab.
        btn_part.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Mofang.onEvent(getActivity(), "Preferential_project", "导航栏-全部项目");
                showOrHide(1, img_choose_part);
                checkedImg = img_choose_part;
                hascheck = 1;
            }
        });

        btn_city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Mofang.onEvent(getActivity(), "city", "导航栏-全部城市");
                showOrHide(2, img_choose_city);
                checkedImg = img_choose_city;
                hascheck = 2;
            }
        });

        btn_sort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Mofang.onEvent(getActivity(), "sort", "导航栏-默认排序");
                showOrHide(3, img_choose_sort);
                checkedImg = img_choose_sort;
                hascheck = 3;
            }
        });
        mListView = (PullToRefreshListView) view.findViewById(R.id.discount_list);
        mListView.setTimeTag("ActivityFragment");
        mListView.setPullRefreshEnable(true);
        mListView.setPullLoadEnable(true);
        mListView.getmFooterView().setText("正在努力加载…");
        mListView.setPullAndRefreshListViewListener(this);
        // The header holds the no-data image, so the "no results" state appears as the list's
        // first row rather than replacing the list.
        mListView.addHeaderView(getHeadView());
        discountAdapter = new DisCountAdapter(getActivity(), false);
        mListView.setAdapter(discountAdapter);
        // Pauses image loading while the list scrolls or flings.
        mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
        readGuideDataFromAssets();
        // The first load runs last, because refreshContent needs the progress bar, no-data image
        // and list set up above.
        refreshContent();
    }

    private View getHeadView(){
        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_dis_count_head, null);
        mNodataIv = (ImageView) view.findViewById(R.id.fragment_head_nodata);
        return view;
    }

    /**
     * 获取城市接口列表
     */
    private void getChooseData() {
        // Requests the city list network-first. On success the names are joined into a JSON array
        // string, so names A and B give ["A","B"]; the string is written to "city.config" before
        // parsing so both failure handlers can reread it. A null or empty result leaves the cache
        // and the popup as they were.
        OkHttpJsonToObjectUtils.RequestT(getActivity(), Urls.CITY_LIST, CityList.class, HttpManager.RequestType.NETWORK_FIRST, null, new OkHttpJsonToObjectUtils.OkHttpCallBack<CityList>() {
            @Override
            public void onSuccess(CityList cityList) {
                super.onSuccess(cityList);
                if (cityList != null && cityList.getData() != null && cityList.getData().size() > 0) {
                    StringBuffer sb = new StringBuffer("[");
                    List<CityList.DataEntity> list = cityList.getData();
                    for (int i = 0; i < list.size(); i++) {
                        // Adds a comma after every name except the last.
                        if (i != list.size() - 1) {
                            sb.append("\"" + list.get(i).getName() + "\",");
                        } else {
                            sb.append("\"" + list.get(i).getName() + "\"");
                        }
                    }
                    sb.append("]");
                    JSONArray cityArray;
                    try {
                        String cityString = sb.toString();
                        InternalConfigUtil.saveStringToLocal(getActivity(), cityString, "city.config");
                        cityArray = new JSONArray(cityString);
                        setCityValue(cityArray);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Both failure variants fall back to the cached file; if it is missing or cannot be
            // parsed, the exception is caught and the popup keeps its current cities.
            @Override
            public void onFailure(String content) {
                super.onFailure(content);
                JSONArray cityArray;
                try {
                    String cityString = InternalConfigUtil.getStringByFile(getActivity(), "city.config");
                    cityArray = new JSONArray(cityString);
                    setCityValue(cityArray);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Context context, Throwable error) {
                super.onFailure(context, error);
                JSONArray cityArray;
                try {
                    String cityString = InternalConfigUtil.getStringByFile(getActivity(), "city.config");
                    cityArray = new JSONArray(cityString);
                    setCityValue(cityArray);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * 赋值到城市列表和popwindow
     *
     * @param cityArray
     */
    private void setCityValue(JSONArray cityArray) {
        if (cityVaule != null) {
            cityVaule.clear();
        }
        DiscountChooseBean bean0 = new DiscountChooseBean();
        bean0.setName("全部城市");
        cityVaule.add(bean0);
        try {
            for (int i = 0; i < cityArray.length(); i++) {
                DiscountChooseBean bean = new DiscountChooseBean();
                bean.setName(cityArray.get(i).toString());
                cityVaule.add(bean);
            }
        } catch (Exception E) {
            E.printStackTrace();
        }
        // Both the view and its adapter get the new list, then the adapter redraws.
        discountChooseView.setCityVaule(cityVaule);
        discountChooseView.cityAdapter.setValue(cityVaule);
        discountChooseView.cityAdapter.notifyDataSetChanged();
    }

    /**
     * Hides the spinner and shows the list if any rows are loaded, otherwise the tap-to-retry
     * error view.
     */
    private void showOrHideExceptionView() {
        mProgressBar.setVisibility(View.GONE);
        if (discountses != null && discountses.size() > 0) {
            mListView.setVisibility(View.VISIBLE);
            mExceptionView.setVisibility(View.GONE);
        } else {
            mListView.setVisibility(View.GONE);
            mExceptionView.setVisibility(View.VISIBLE);
        }
    }


    public PopupWindow getPopupWindow(){
        return this.popupWindow ;
    }
    /**
     * 初始化popupWindow
     */
    public void initPopupWindow() {
        // FILL_PARENT is the older name for MATCH_PARENT, so the popup spans the full width.
        popupWindow = new PopupWindow(discountChooseView, ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setAnimationStyle(R.style.PopupWindowAnimation);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(false);
    }

    /**
     * 判断popupWindow是否展开
     * @param id
     * @param img
     */

    public void showOrHide(int id ,ImageView img){
        if(popupWindow.isShowing()){
            reSetTextViewColor();
            if(discountChooseView.currentPage == id){
                img.setImageResource(R.mipmap.bg_activity_down_icon);
                popupWindow.dismiss();
            }else{
                discountChooseView.showView(id);
                img.setImageResource(R.mipmap.bg_activity_up_icon);
            }
        }else {
            discountChooseView.showView(id);
            img.setImageResource(R.mipmap.bg_activity_up_icon);
            popupWindow.showAsDropDown(chooseLayout);
        }
    }


    /**
     * 处理传递过来的值
     */
    public void initGetValueListener(){
        discountChooseView.setOnPartSelectListener(new DiscountChooseView.OnPartSelectListener() {
            @Override
            public void getValue(String  itemValue ,int position) {
                localCity = "";
                text_choose_part.setText(itemValue);
                if(itemValue.equals("全部项目")){
                    projectId ="" ;
                    pageNo=1;
                    refreshContent();
                }else {
                    // A position of 3 selects defaultProjectList.get(2); its type id becomes the
                    // "project" query value.
                    projectId = defaultProjectList.get(position-1).getTypeId()+"" ;
                    Mofang.onEvent(getActivity(), "Preferential_project", itemValue);
                    pageNo=1;
                    refreshContent();
                }

            }
        });
        discountChooseView.setOnCitySelectListener(new DiscountChooseView.OnCitySelectListener() {
            @Override
            public void getValue(String itemValue ,int position) {
                localCity = "";
                text_choose_city.setText(itemValue);
                if(itemValue.equals("全部城市")){
                    Mofang.onEvent(getActivity(), "city", "全部城市");
                    Mofang.onEvent(getActivity(), "city_classification", "全部城市");
                    cityName = "";
                    pageNo=1;
                    refreshContent();
                }else {
                    Mofang.onEvent(getActivity(), "city", itemValue);
                    // Positions 1–3 are counted as hot cities and 4 or higher as more cities;
                    // position 0 is "全部城市", which is handled above.
                    if (position > 0 && position < 4) {
                        Mofang.onEvent(getActivity(), "city_classification", "热门城市");
                    } else if (position > 3) {
                        Mofang.onEvent(getActivity(), "city_classification", "更多城市");
                    }
                    cityName = itemValue;
                    pageNo = 1;
                    refreshContent();
                }
            }
        });
        // Maps the sort label to order and secKill, and switches the adapter's seckill rendering
        // to match. A label that matches none of the four still changes the text and clears
        // localCity, but does not reload.
        discountChooseView.setOnSortSelectListener(new DiscountChooseView.OnSortSelectListener() {
            @Override
            public void getValue(String itemValue) {
                localCity = "";
                text_choose_sort.setText(itemValue);
                if(itemValue.equals("默认排序")){
                    Mofang.onEvent(getActivity(), "sort", "默认排序");
                    if (discountAdapter != null) {
                        discountAdapter.setIsSecKill(false);
                    }
                    order = 0;
                    pageNo=1;
                    secKill = "" ;
                    refreshContent();
                }else if(itemValue.equals("销量从高到低")){
                    Mofang.onEvent(getActivity(), "sort", "销量从高到低");
                    if (discountAdapter != null) {
                        discountAdapter.setIsSecKill(false);
                    }
                    order = 1;
                    pageNo=1;
                    secKill = "" ;
                    refreshContent();
                } else if(itemValue.equals("价格从低到高")){
                    Mofang.onEvent(getActivity(), "sort", "价格从低到高");
                    if (discountAdapter != null) {
                        discountAdapter.setIsSecKill(false);
                    }
                    order = 2;
                    pageNo=1;
                    secKill = "" ;
                    refreshContent();
                } else if(itemValue.equals("只看秒杀活动")){
                    Mofang.onEvent(getActivity(), "sort", "只看秒杀活动");
                    if (discountAdapter != null) {
                        discountAdapter.setIsSecKill(true);
                    }
                    order = 0;
                    pageNo=1;
                    secKill = "1" ;
                    refreshContent();
                }
            }
        });

    }


    /**
     * 项目初始化本地数据
     */
    private void readGuideDataFromAssets() {
        defaultProjectList = (ArrayList<PartProjectItem>) ObjectSeriToFileUtil.getObjectFromFile(getActivity(), "project");
    }


    /**
     * Sets all three filter arrows to the down icon.
     */
    public void reSetTextViewColor(){
        img_choose_part.setImageResource(R.mipmap.bg_activity_down_icon);
        img_choose_city.setImageResource(R.mipmap.bg_activity_down_icon);
        img_choose_sort.setImageResource(R.mipmap.bg_activity_down_icon);
    }


    /**
     * Shows the spinner only when a network is available, otherwise shows a toast, but the
     * requests are sent in both cases. It refetches the cities, scrolls to the top, and empties
     * the shared list so old rows disappear before new ones arrive. loadData(false, false) then
     * resets pageNo to 1 and forces a network request.
     */
    public void refreshContent() {
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            mProgressBar.setVisibility(View.VISIBLE);
            mExceptionView.setVisibility(View.GONE);
            mNodataIv.setVisibility(View.GONE);
        }  else{
            ToastUtils.show(getActivity(), "网络不给力");
        }
        getChooseData();
        if (mListView != null) {
            mListView.setSelection(0);
        }
        if (discountAdapter != null && discountses != null) {
            discountses.clear();
            discountAdapter.setDiscountses(discountses);
            discountAdapter.notifyDataSetChanged();
        }
        initPageUrl();
        loadData(false, false);
    }

    /**
     * Replaces the rows with those parsed from the given JSON, hides the spinner, and then still
     * starts a fresh page-1 load.
     */
    @Override
    protected void upDateUI(JSONObject jsonObject) {
        super.upDateUI(jsonObject);
        if (jsonObject != null) {
            Json2List<Discounts> json2List = Json2List.fromJson(jsonObject.toString(), Discounts.class);
            if (json2List.getData() != null && json2List.getData().size() > 0) {
                List<Discounts> list = json2List.getData();
                if (discountses != null) {
                    discountses.clear();
                }
                discountses.addAll(list);
                discountAdapter.setDiscountses(discountses);
                discountAdapter.notifyDataSetChanged();
                mProgressBar.setVisibility(View.GONE);
            }
            mProgressBar.setVisibility(View.GONE);
        }
        loadData(false, false);

    }

    /**
     * 加载更多回调更新UI
     * @param objects
     * @param <T>
     */
    protected <T> void upDateUI(ArrayList<T> objects) {
        if (objects == null || objects.size() <= 0) {
            loadData(false, false);
        } else {
            if (objects.get(0) instanceof Discounts && objects != null) {
            }
            mListView.stopRefresh(true);
            mListView.stopLoadMore();

        }
    }

    /**
     * Load-more increments pageNo before checking it. For example, with pageCount 3 and pageNo 3,
     * pageNo becomes 4, the list shows no more data and no request is sent; the footer is also
     * hidden when total is 1–5. If pageCount is below 1, the footer is hidden but the request
     * still goes out. Refresh and initial loads reset to page 1. Every path that sends a request
     * forces the network.
     */
    public void loadData(boolean isLoadMore, boolean isRefresh) {
        this.isLoadMore = isLoadMore;
        if (isLoadMore) {
            pageNo++;
            if (pageCount < 1) {
                mListView.hideFooterView();
            } else {
                if (pageCount < pageNo && NetworkUtils.isNetworkAvailable(getActivity())) {
                    mListView.notMoreData();
                    if (total > 0 && total < 6) {
                        mListView.hideFooterView();
                    }
                    return;
                }
            }
            initPageUrl();
            getDiscountses(HttpManager.RequestType.FORCE_NETWORK);
        } else {
            pageNo = 1;
            initPageUrl();
            if (isRefresh) {
                getDiscountses(HttpManager.RequestType.FORCE_NETWORK);
            } else {
                getDiscountses(HttpManager.RequestType.FORCE_NETWORK);
            }
        }
    }


    /**
     * Builds the query from current state with no URL encoding. For example, page 2 with default
     * filters gives "pageNo=2&pageSize=10&project=&city=&order=0&bFilter=1&locationCity=&secKill="
     * after the base URL.
     */
    private void initPageUrl() {
        url = Urls.DISCOUNT_LIST_URL + "pageNo=" + pageNo + "&pageSize=" + pageSize + "&project=" + projectId + "&city=" + cityName + "&order=" +
                order + "&bFilter=" + bFilter + "&locationCity=" + localCity + "&secKill=" + secKill ;
    }

    private void getDiscountses(HttpManager.RequestType requestType) {
        CacheParams cacheParams = new CacheParams(1, 3600, true);
        HttpJsonToObjectUtils.RequestTList(getActivity(), url, Discounts.class, cacheParams, new HttpJsonToObjectUtils.HttpToObjectHelper<Discounts>() {

            @Override
            public void onSuccess(int statusCode, Json2List json2List) {
                super.onSuccess(statusCode, json2List);
                if (json2List != null && !json2List.equals("")) {
                    ArrayList<Discounts> arrayList = (ArrayList<Discounts>) json2List.getData();
                    if (arrayList != null) {
                        mListView.setVisibility(View.VISIBLE);
                        mListView.hideFooterView();
                        mExceptionView.setVisibility(View.GONE);
                        // Server-reported paging replaces the local values, so the next load-more
                        // counts from the page actually returned.
                        pageNo = json2List.getPageNo();
                        total = json2List.getTotal();
                        pageCount = json2List.getPageTotal();
                        // Zero pages means no results: show the header's no-data image and stop
                        // the indicators without changing the current rows.
                        if (pageCount == 0) {
                            mNodataIv.setVisibility(View.VISIBLE);
                            mProgressBar.setVisibility(View.GONE);
                            mListView.stopRefresh(true);
                            mListView.stopLoadMore();
                            return;
                        }
                        mNodataIv.setVisibility(View.GONE);
                        // Load-more appends; other loads replace the contents of the same list
                        // instance the adapter holds.
                        if (isLoadMore) {
                            discountses.addAll(arrayList);
                        } else {
                            if (discountses != null) {
                                discountses.clear();
                                discountses.addAll(arrayList);
                            } else {
                                discountses = arrayList;
                            }
                        }
                        discountAdapter.setDiscountses(discountses);
                        discountAdapter.notifyDataSetChanged();
                    }
                }
                // The spinner and indicators are stopped even when the response has no data.
                mProgressBar.setVisibility(View.GONE);
                mListView.stopRefresh(true);
                mListView.stopLoadMore();
            }

            @Override
            public void onFailure(Context context, Throwable error, String content) {
                super.onFailure(context, error, content);
                if (isLoadMore) {
                    pageNo--;
                }
                mListView.hideFooterView();
                if(discountses==null || discountses.size() <= 0){
                    mNodataIv.setVisibility(View.GONE);
                    showOrHideExceptionView();
                }
                mListView.stopRefresh(true);
                mListView.stopLoadMore();
            }
        });

    }

    /**
     * 判断当前的popupWindow是否打开状态  是就关闭&返回true
     * @return
     */
    public boolean canclePopWindow(){
        if(popupWindow != null && popupWindow.isShowing()){
            reSetTextViewColor();
            popupWindow.dismiss();
            return true ;
        }else{
            return false ;
        }
    }



    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate, so the bus no longer delivers city events to this
        // fragment.
        BusProvider.getEventBusInstance().unregister(this);
    }

    /**
     * Pull-down reloads page 1 with the current filters and keeps the rows on screen until the
     * response replaces them.
     */
    @Override
    public void onRefresh() {
        //刷新
        loadData(false, true);
    }

    /**
     * Scrolling to the end requests the next page through loadData's bounds check.
     */
    @Override
    public void onLoadMore() {
        //加载更多
        loadData(true, false);

    }


    @Override
    public void onResume() {
        super.onResume();
        // Reports resume and pause to Mofang under the page label "优惠".
        Mofang.onResume(getActivity(), "优惠");
    }
    @Override
    public void onPause() {
        super.onPause();
        Mofang.onPause(getActivity());
    }
}
