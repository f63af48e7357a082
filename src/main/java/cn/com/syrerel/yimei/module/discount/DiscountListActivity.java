/*
 * Shows a paged, pull-to-refresh list of discounts, optionally in seckill mode, taken from the
 * launching intent's extras. onCreate reads the extras, then initView wires the list and calls
 * refreshContent, which clears the shown items, fetches the city list and loads page one. loadData
 * moves pageNo forward or resets it, rebuilds url and calls getDiscountses. That request's
 * callback writes back pageNo, total and pageCount, which the next loadData checks. The city list
 * is saved to a local "city.config" file, and that file is read back when the city request fails.
 */
package cn.com.syrerel.yimei.module.discount;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import cn.com.syrerel.common.okhttp.HttpManager;
import cn.com.syrerel.widget.CustomActionBar;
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
import cn.com.syrerel.yimei.model.InterestItem;
import cn.com.syrerel.yimei.module.base.CustomActionBarActivity;
import cn.com.syrerel.yimei.utils.ImageLoaderOptionUtils;
import cn.com.syrerel.yimei.utils.ToastUtils;

import com.android.common.framework.http.client.CacheParams;
import cn.com.syrerel.yimei.utils.InternalConfigUtil;
import com.android.common.util.NetworkUtils;
import com.velrelin.android.basic.Mofang;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class DiscountListActivity extends CustomActionBarActivity implements PullToRefreshListView.PullAndRefreshListViewListener {

    private RelativeLayout mTitle;

    private PullToRefreshListView mListView;
    /**
     * Shared with the adapter: null until the first successful page, then filled and cleared in
     * place so the adapter keeps pointing at the same list.
     */
    private ArrayList<Discounts> discountses;

    private DisCountAdapter discountAdapter;
    private String url;
    //是否加载更多
    private boolean isLoadMore = false;
    protected DisplayImageOptions displayImageOptions;
    protected ImageLoaderOptionUtils.BuildParams buildParams;
    /***
     * 排序
     */
    private LinearLayout chooseLayout;
    private ImageView mNodataIv;
    private ProgressBar mProgressBar;
    private LinearLayout mExceptionView;
    /**
     * City choices rebuilt by setCityValue, always starting with an "all cities" entry; the choose
     * layout that would show them is hidden in initView.
     */
    private ArrayList<DiscountChooseBean> cityVaule;
    private String currentUrl;
    public static ArrayList<InterestItem> defaultProjectList;

    private int businessID;
    private String secKill = "";
    private Boolean isSecKill= false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_dis_activity);
        getBunddleData();
        actionBar.setColorMode(CustomActionBar.COLORMODE.WHITE);
        actionBar.getTitleTV().setText("优惠列表");
        actionBar.showLeftButton();
        initView();
    }


    /**
     * Must run before initView, because the adapter is built with isSecKill. With no extras,
     * businessID stays 0 and secKill stays "". Only the exact string "1" turns seckill mode on.
     */
    private void getBunddleData(){
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            businessID = bundle.getInt("businessID");
            secKill = bundle.getString("seckill");
            if (secKill != null && secKill.equals("1")){
                isSecKill = true;
            } else {
                isSecKill = false;
            }
        }
    }

    /**
     * Order matters here: getHeadView sets mNodataIv, which refreshContent uses. The header is
     * added before setAdapter, and refreshContent runs last, once every view field is assigned.
     */
    private void initView() {
        mProgressBar = (ProgressBar) findViewById(R.id.loading_progress);
        chooseLayout = (LinearLayout) findViewById(R.id.discount_choose_layout);
        chooseLayout.setVisibility(View.GONE);
        mExceptionView = (LinearLayout) findViewById(R.id.exceptionView);
        cityVaule = new ArrayList<DiscountChooseBean>();
        // Tapping the exception view retries: it shows the spinner, hides itself and runs a full
        // refresh.
        mExceptionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mProgressBar.setVisibility(View.VISIBLE);
                mExceptionView.setVisibility(View.GONE);
                refreshContent();
            }
        });
        mListView = (PullToRefreshListView) findViewById(R.id.discount_list);
        mListView.setTimeTag("DiscountListActivity");
        mListView.setPullRefreshEnable(true);
        mListView.setPullLoadEnable(true);
        mListView.getmFooterView().setText("正在努力加载…");
        mListView.setPullAndRefreshListViewListener(this);
        mListView.addHeaderView(getHeadView());
        discountAdapter = new DisCountAdapter(this, isSecKill);
        mListView.setAdapter(discountAdapter);
        // Pauses image loading while the list scrolls or flings, so rows load images only when the
        // list settles.
        mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
        refreshContent();
    }


    private View getHeadView() {
        View view = getLayoutInflater().inflate(R.layout.fragment_dis_count_head, null);
        mNodataIv = (ImageView) view.findViewById(R.id.fragment_head_nodata);
        return view;
    }

    /**
     * On success the city names are wrapped into a JSON array string, e.g. names A and B give
     * ["A","B"]. That string is saved to city.config, then parsed and applied. An empty or null
     * list changes nothing. Both failure callbacks fall back to the saved file; if it is missing
     * or unparsable, the exception is printed and cityVaule keeps its old content.
     */
    private void getChooseData() {
        OkHttpJsonToObjectUtils.RequestT(this, Urls.CITY_LIST, CityList.class, HttpManager.RequestType.NETWORK_FIRST, null, new OkHttpJsonToObjectUtils.OkHttpCallBack<CityList>() {
            @Override
            public void onSuccess(CityList cityList) {
                super.onSuccess(cityList);
                if (cityList != null && cityList.getData() != null && cityList.getData().size() > 0) {
                    StringBuffer sb = new StringBuffer("[");
                    List<CityList.DataEntity> list = cityList.getData();
                    for (int i = 0; i < list.size(); i++) {
                        // A comma follows every name except the last, so the result stays a valid
                        // JSON array.
                        if (i != (list.size() + -1)) {
                            sb.append("\"" + list.get(i).getName() + "\",");
                        } else {
                            sb.append("\"" + list.get(i).getName() + "\"");
                        }
                    }
                    sb.append("]");
                    try {
                        String cityString = sb.toString();
                        InternalConfigUtil.saveStringToLocal(DiscountListActivity.this, cityString, "city.config");
                        JSONArray cityArray= new JSONArray(cityString);
                        setCityValue(cityArray);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(String content) {
                super.onFailure(content);
                try {
                    String  cityString = InternalConfigUtil.getStringByFile(DiscountListActivity.this,"city.config");
                    JSONArray cityArray= new JSONArray(cityString);
                    setCityValue(cityArray);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Context context, Throwable error) {
                super.onFailure(context, error);
                try {
                    String  cityString = InternalConfigUtil.getStringByFile(DiscountListActivity.this,"city.config");
                    JSONArray cityArray= new JSONArray(cityString);
                    setCityValue(cityArray);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });

    }

    /**
     * Rebuilds the choices as one leading "全部城市" entry plus one entry per array element, so
     * ["A","B"] yields three entries. If an element throws partway, the entries added before it
     * remain.
     */
    private void setCityValue(JSONArray cityArray) {

        if (cityVaule != null) {
            cityVaule.clear();
        }
        DiscountChooseBean chooseBean1 = new DiscountChooseBean();
        chooseBean1.setName("全部城市");
        cityVaule.add(chooseBean1);
        try {
            for (int i = 0; i < cityArray.length(); i++) {
                DiscountChooseBean chooseBean = new DiscountChooseBean();
                chooseBean.setName(cityArray.get(i).toString());
                cityVaule.add(chooseBean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Called only from the list request's failure path. An empty or null list swaps the list view
     * for the tappable exception view; otherwise the list stays visible.
     */
    private void showOrHideExceptionView() {
        mProgressBar.setVisibility(View.GONE);
        if (discountses == null || discountses.size() <= 0) {
            mListView.setVisibility(View.GONE);
            mExceptionView.setVisibility(View.VISIBLE);
        } else {

            mListView.setVisibility(View.VISIBLE);
            mExceptionView.setVisibility(View.GONE);
        }
    }

    /**
     * Without a network it only shows a toast and still sends both requests, so any cached
     * responses can fill the screen. The current items are cleared and pushed to the adapter
     * first, so stale rows disappear before page one arrives.
     */
    public void refreshContent() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            mProgressBar.setVisibility(View.VISIBLE);
            mExceptionView.setVisibility(View.GONE);
            mNodataIv.setVisibility(View.GONE);
        } else {
            ToastUtils.show(this, "网络不给力");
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
        loadData(false);
    }


    /**
     * An empty or null batch triggers a first-page reload; a non-empty one just stops both the
     * refresh and load-more indicators.
     */
    protected <T> void upDateUI(ArrayList<T> articles) {
        if (articles == null || articles.size() <= 0) {
            loadData(false);
        } else {
            if (articles.get(0) instanceof Discounts && articles != null) {

            }
            mListView.stopRefresh(true);
            mListView.stopLoadMore();
        }

    }

    /**
     * 1-based page index, overwritten by the page number the server returns.
     */
    private int pageNo = 1;
    /**
     * Zero until the first successful response; loadData uses it to decide whether another page
     * exists.
     */
    private int pageCount = 0;
    private int total = 0;
    private int pageSize = 10;
    private int order = 0;//优惠排序规则，默认为0
    private String city = "";
    /**
     * 项目Id
     */
    private String projectId = "";
    /**
     * 筛选参数
     */
    private String bFilter = "";

    /**
     * Pull-down always restarts from page one.
     */
    @Override
    public void onRefresh() {
        loadData(false);
    }

    /**
     * Reaching the bottom asks for the next page.
     */
    @Override
    public void onLoadMore() {
        loadData(true);
    }

    /**
     * For load-more, pageNo is bumped before checking it. Example: pageCount 3, pageNo 3 gives
     * pageNo 4, which is past the last page. With a network this marks "no more data" and returns
     * without a request; a total of 1 to 5 also hides the footer. Without a network, the check
     * falls through and the request is sent anyway. A pageCount below 1 hides the footer but still
     * requests.
     */
    public void loadData(boolean isLoadMore) {
        this.isLoadMore = isLoadMore;
        if (isLoadMore) {
            pageNo++;
            if (pageCount < 1) {
                mListView.hideFooterView();
            } else if (pageCount < pageNo) {
                if (NetworkUtils.isNetworkAvailable(this)) {
                    mListView.notMoreData();
                    if (total > 0 && total < 6) {
                        mListView.hideFooterView();
                    }
                    return;
                }
            }
        } else {
            // A refresh or first load always restarts at page 1.
            pageNo = 1;
        }
        initPageUrl();
        getDiscountses();
    }

    /**
     * Concatenates every paging and filter field as query parameters without encoding, e.g. pageNo
     * 2 gives "pageNo=2&pageSize=10&project=&city=&order=0&businessID=0&bFilter=&secKill=". Any
     * field change only takes effect the next time this runs.
     */
    private void initPageUrl() {
        url = Urls.DISCOUNT_LIST_URL + "pageNo=" + pageNo + "&pageSize=" + pageSize + "&project=" + projectId
                + "&city=" + city + "&order=" + order + "&businessID=" + businessID + "&bFilter=" + bFilter + "&secKill=" + secKill;
    }

    private void getDiscountses() {

        // Cache settings handed to the request helper along with the request.
        CacheParams cacheParams = new CacheParams(1, 60 * 60, true);
        HttpJsonToObjectUtils.RequestTList(this, url, Discounts.class, cacheParams, new HttpJsonToObjectUtils.HttpToObjectHelper<Discounts>() {
            // A null data list skips all list updates but still hides the spinner and stops the
            // indicators below.
            @Override
            public void onSuccess(int statusCode, Json2List saleListBean) {
                super.onSuccess(statusCode, saleListBean);

                if (saleListBean != null && !saleListBean.equals("")) {
                    ArrayList<Discounts> datas = (ArrayList<Discounts>) saleListBean.getData();
                    if (datas != null) {
                        mListView.setVisibility(View.VISIBLE);
                        mListView.hideFooterView();
                        mExceptionView.setVisibility(View.GONE);
                        // The server's page number replaces the locally bumped value, and total
                        // and pageCount refresh the limits loadData checks next.
                        pageNo = saleListBean.getPageNo();
                        total = saleListBean.getTotal();
                        pageCount = saleListBean.getPageTotal();
                        // Zero pages means no results: the header's no-data image shows, the
                        // spinner and indicators stop, and the current items stay untouched.
                        if (0 == pageCount) {
                            mNodataIv.setVisibility(View.VISIBLE);
                            mProgressBar.setVisibility(View.GONE);
                            mListView.stopRefresh(true);
                            mListView.stopLoadMore();
                            return;
                        } else {
                            mNodataIv.setVisibility(View.GONE);
                            // Load-more appends. A refresh replaces the contents of the existing
                            // list, or adopts the returned list on the very first success.
                            if (isLoadMore && discountses != null) {
                                discountses.addAll(datas);
                            } else {
                                if (discountses != null) {
                                    discountses.clear();
                                    discountses.addAll(datas);
                                } else {
                                    discountses = datas;
                                }

                            }
                            discountAdapter.setDiscountses(discountses);
                            discountAdapter.notifyDataSetChanged();
                        }
                    }
                }
                mProgressBar.setVisibility(View.GONE);
                mListView.stopRefresh(true);
                mListView.stopLoadMore();
            }

            // A failed load-more rolls pageNo back, e.g. 3 becomes 2, so the next attempt asks for
            // the same page again.
            @Override
            public void onFailure(Context context, Throwable error, String errorMsg) {
                super.onFailure(context, error, errorMsg);
                if (isLoadMore && pageNo > 1) {
                    pageNo--;
                }
                mListView.hideFooterView();
                // The exception view replaces the list only when nothing is shown yet; otherwise
                // the items already loaded stay visible.
                if (discountses == null || discountses.size() <= 0) {
                    mNodataIv.setVisibility(View.GONE);
                    showOrHideExceptionView();
                }

                mListView.stopRefresh(true);
                mListView.stopLoadMore();
            }
        });

    }


    /**
     * Removes this activity from the shared event bus when it is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        BusProvider.getEventBusInstance().unregister(this);

    }

    /**
     * Paired with the call in onPause, so the library gets a matching resume and pause for this
     * screen under the "优惠" label.
     */
    @Override
    public void onResume() {
        super.onResume();
        Mofang.onResume(this, "优惠");
    }

    @Override
    public void onPause() {
        super.onPause();
        Mofang.onPause(this);
    }

}
